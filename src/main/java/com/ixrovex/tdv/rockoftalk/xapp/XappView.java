package com.ixrovex.tdv.rockoftalk.xapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * The view an XappActivity shows a voice ad in: the ad's image and the microphone level while
 * the user answers. Its clicks go to the Controller set on it.
 */
public interface XappView {
    /** Builds the view; the other methods need it built. */
    View createView(Context context);

    void setController(Controller controller);

    /** Shows the ad's image once the ad has loaded. */
    void setAdImage(Bitmap adImage);

    void adComplete();

    void terminated();

    /** The user may answer now. */
    void startListening();

    /** The microphone level, in percent. */
    void updateVol(float newVol);

    void stopListening();

    void destroy();
}
