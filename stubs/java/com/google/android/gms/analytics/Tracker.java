// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker), which no registry
// serves: logs each hit it is sent to android.util.Log, with the screen name set on it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final int configResId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i(GoogleAnalytics.TAG, "hit (tracker " + configResId + ", adid " + advertisingIdCollection + "): " + hit);
    }
}
