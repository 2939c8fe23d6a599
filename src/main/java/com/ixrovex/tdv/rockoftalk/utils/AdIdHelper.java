package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id for the ad requests, from Google Play services' advertising-id
 * client. The client may block, so callers ask from a worker thread (FetchAdTask.doInBackground).
 */
public class AdIdHelper {
    private static final String TAG = "[TDV]AdIdHelper";

    /**
     * The advertising id, or "" when the device has none (no Play services, or they can't be
     * reached); callers then fall back to the hashed device id.
     */
    public static String getAdId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.d(TAG, "no advertising id: " + e);
            return "";
        }
    }
}
