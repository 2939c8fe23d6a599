// Stand-in for the Tapjoy SDK (com.tapjoy.TapjoyConnect), which no registry serves: connects
// nowhere and logs the actions it is told of.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

    private static final String TAG = "TapjoyConnect";

    private static TapjoyConnect instance;

    private final String appId;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
        Log.d(TAG, "connect " + appId);
    }

    /** Null until requestTapjoyConnect has run. */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        Log.d(TAG, appId + " action complete: " + actionId);
    }
}
