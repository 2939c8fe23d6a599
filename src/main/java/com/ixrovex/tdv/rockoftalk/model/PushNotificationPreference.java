package com.ixrovex.tdv.rockoftalk.model;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's breaking-news push setting and push id as stored in the preferences, as sent to the
 * server in the user's pushNotificationPreference.
 */
public class PushNotificationPreference {
    private static final String TAG = "[TDV]PushNotificationPreference";

    public boolean breakingNews;
    public String pushNotificationId;

    public PushNotificationPreference(Context context) {
        breakingNews = SharedPreferenceHelper.getPushNotificationPreference(context);
        pushNotificationId = SharedPreferenceHelper.getPushNotificationId(context);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("breakingNews", breakingNews);
            json.put("pushNotificationId", pushNotificationId);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return json;
    }
}
