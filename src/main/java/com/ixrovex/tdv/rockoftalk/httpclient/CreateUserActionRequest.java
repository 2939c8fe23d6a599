package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.json.UserActionJson;

import org.json.JSONArray;

/**
 * Adds one user action to the app's batch, which RecordUserActionRequest.sendToServer sends.
 */
public class CreateUserActionRequest {

    private static final String TAG = CreateUserActionRequest.class.getSimpleName();

    /**
     * Nothing is added while the app holds no batch.
     */
    public static void createActionRequest(String userId, String itemId, String itemType, String actionType, String actionValue, long timeStamp) {
        JSONArray actions = NewsPlayApplication.getInstance().getRecordUserActionArray();
        if (actions == null) {
            Log.w(TAG, "createActionRequest(), no action batch");
            return;
        }
        UserActionJson userAction = new UserActionJson(userId, itemId, itemType, actionType, actionValue, timeStamp);
        actions.put(userAction.toJson());
    }
}
