// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk.Ad), which no registry serves: a video
// ad whose fetch always answers that no ad is filled (adFetchFailed on the main thread).
package com.brightroll.androidsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Ad {

    private static final String TAG = "BrightRollAd";

    private final RTB rtb = new RTB();
    private AdDelegate delegate;
    private int sitePlacementId;

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSitePlacementId(int sitePlacementId) {
        this.sitePlacementId = sitePlacementId;
    }

    public RTB getRTB() {
        return rtb;
    }

    public void fetch() {
        Log.d(TAG, "fetch placement " + sitePlacementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.adFetchFailed(Ad.this);
                }
            }
        });
    }
}
