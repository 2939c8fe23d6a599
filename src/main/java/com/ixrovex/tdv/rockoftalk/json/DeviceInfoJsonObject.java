/*
 * Holds the device id, OS name and OS version and writes them to a JSONObject under keys of the
 * same names.
 */
package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJsonObject {
    private static final String TAG = "[TDV]DeviceInfoJsonObject";
    public String deviceId;
    public String osName;
    public String osVersion;

    public JSONObject toJsonObject() {
        JSONObject deviceInfoJson = new JSONObject();
        try {
            // A null field leaves its key out of the JSON rather than writing a JSON null.
            deviceInfoJson.put("deviceId", deviceId);
            deviceInfoJson.put("osName", osName);
            deviceInfoJson.put("osVersion", osVersion);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return deviceInfoJson;
    }
}
