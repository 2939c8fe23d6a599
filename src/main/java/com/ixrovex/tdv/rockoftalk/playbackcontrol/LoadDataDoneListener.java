/*
 * Reports a finished load with its path, or appended data with the old size.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.content.Context;

public interface LoadDataDoneListener {
    void onLoadDataDone(Context context, String path);
    void onAddMoreDataDone(int oldSize);
}
