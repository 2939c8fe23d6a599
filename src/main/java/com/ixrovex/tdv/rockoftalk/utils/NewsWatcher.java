/*
 * Watches a content URI and, on each change, starts a news audio download through ResourceManager
 * when it reports Wi-Fi enabled.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

public class NewsWatcher extends ContentObserver {

    private static final String TAG = "[TDV]NewsWatcher";

    public NewsWatcher(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(TAG, "onChange()");

        if (ResourceManager.getInstance().isWifiEnable()) {
            ResourceManager.getInstance().downloadNewsAudio(
                    NewsPlayApplication.getInstance().getBaseContext());
        }
    }

}
