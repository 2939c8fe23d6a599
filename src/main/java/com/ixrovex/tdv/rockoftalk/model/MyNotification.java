/*
 * Holds one row of the e-mail notification settings and turns it into the JSON object the server
 * receives: the constructor copies five columns from the cursor's current row, and toJSONObject
 * writes seven keys (userId is not among them), turning the two int flags into booleans.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.SettingNotificationTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-mail notification settings of the user (SETTING_NOTIFICATION_TABLE), as sent to the server
 * in the user's notificationPreference.
 */
public class MyNotification {
    private static final String TAG = "[TDV]MyNotification";

    public String userId;
    public int getNewsInYourEmail;
    public int getBreakingEmail;
    public String emailAddress;
    public int frequency;
    public boolean dailyEmail;
    public boolean weekdayEmail;
    public boolean weekendEmail;

    /**
     * Reads the row the cursor points at; the three day flags are not columns here and stay false
     * until a caller sets them.
     */
    public MyNotification(Cursor cursor) {
        userId = cursor.getString(cursor.getColumnIndex(SettingNotificationTable.USER_ID));
        getNewsInYourEmail = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL));
        getBreakingEmail = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.GET_BREAKING_EMAIL));
        emailAddress = cursor.getString(cursor.getColumnIndex(SettingNotificationTable.EMAIL_ADDRESS));
        frequency = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.FREQUENCY));
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Only the stored value 1 becomes true; 0 or any other number becomes false.
            json.put("getNewsInYourEmail", getNewsInYourEmail == 1);
            json.put("getBreakingEmail", getBreakingEmail == 1);
            json.put("emailAddress", emailAddress);
            json.put("frequency", frequency);
            json.put("dailyEmail", dailyEmail);
            json.put("weekdayEmail", weekdayEmail);
            json.put("weekendEmail", weekendEmail);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return json;
    }
}
