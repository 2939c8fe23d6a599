/*
 * Holds one user action as six values, all set once by the constructor, and serializes them to a
 * flat JSON object with toJson.
 */
package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action (listen, skip, like, push...) as recordUserAction takes it.
 */
public class UserActionJson {
    private static final String TAG = "[TDV]UserActionJson";
    public String userId;
    public String itemId;
    public String itemType;
    public String actionType;
    public String actionValue;
    public long timeStamp;

    public UserActionJson(String userId, String itemId, String itemType, String actionType, String actionValue, long timeStamp) {
        this.userId = userId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.actionType = actionType;
        this.actionValue = actionValue;
        this.timeStamp = timeStamp;
    }

    /**
     * Each field goes under a key of the same name, and timeStamp stays a long number. On a
     * JSONException the error is only logged and the partly filled object is returned, so callers
     * never see an exception.
     */
    public JSONObject toJson() {
        JSONObject actionJson = new JSONObject();
        try {
            actionJson.put("userId", userId);
            actionJson.put("itemId", itemId);
            actionJson.put("itemType", itemType);
            actionJson.put("actionType", actionType);
            actionJson.put("actionValue", actionValue);
            actionJson.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return actionJson;
    }
}
