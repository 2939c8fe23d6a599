package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Log;

/**
 * The device's advertising id for the ad requests. This build has no advertising-id service
 * (Google Play services), so there is no id and callers fall back to the hashed device id.
 */
public class AdIdHelper {
    private static final String TAG = "[TDV]AdIdHelper";

    /**
     * The advertising id, or "" when the device has none.
     */
    public static String getAdId(Context context) {
        Log.d(TAG, "no advertising id service on this device");
        return "";
    }
}
