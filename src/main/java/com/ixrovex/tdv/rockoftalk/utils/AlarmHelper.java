/*
 * Reads and writes the alarm and sleep-timer settings kept in the settings alarm table behind a
 * content provider. Each query reads the requested columns from the first row by position and then
 * closes the cursor. When the provider returns no cursor or no rows, the result falls back to 0 or
 * to an unfilled settings object. The snooze, sleep and remaining-time getters are thin wrappers
 * over getAlarmSingleIntegerValue.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.SettingsAlarmPO;

public class AlarmHelper {

    private static final String TAG = AlarmHelper.class.getSimpleName();

    public static int getSnoozeType(Context context) {

        return getAlarmSingleIntegerValue(context, "ALARM_SNOOZE_TYPE");
    }

    public static int getSleepType(Context context) {

        return getAlarmSingleIntegerValue(context, "SLEEP_TIMER_TYPE");
    }

    public static int getSleepRemainingTime(Context context) {

        return getAlarmSingleIntegerValue(context, "SLEEP_REMAINING_TIME");
    }

    /**
     * The projection order fixes the indexes read below: 0 is the enable flag and 1 is the repeat
     * mask. With no row, the returned object keeps its fields as constructed.
     */
    public static SettingsAlarmPO getAlarmStatusAndRepeat(Context context) {

        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, null);
        Cursor cursor = null;
        SettingsAlarmPO settingsAlarmPO = new SettingsAlarmPO();

        // Fetch "WAKE_UP_ALARM_STATUS" and "ALARM_REPEAT" data from db
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                            "WAKE_UP_ALARM_STATUS",
                            "ALARM_REPEAT"}
                    , null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                settingsAlarmPO.alarmEnable = cursor.getInt(0);
                settingsAlarmPO.repeatType = cursor.getString(1);
            }
        } finally {
            // Errors while closing are swallowed so they cannot replace the query's own exception
            // or the result.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return settingsAlarmPO;
    }

    /**
     * Decrements the stored sleep minutes by one as a read followed by a write; e.g. a stored 5
     * becomes 4, and with no row the read value stays 0, so -1 is written. The update has no
     * selection, so it applies to every row of the table.
     */
    public static void updateSleepRemainingTime(Context context) {

        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, null);
        Cursor cursor = null;
        int sleepRemainingTime = 0;

        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {"SLEEP_REMAINING_TIME"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                sleepRemainingTime = cursor.getInt(0);
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        Log.d(TAG, "sleepRemainingTime: " + sleepRemainingTime);

        ContentValues values = new ContentValues();
        values.put("SLEEP_REMAINING_TIME", --sleepRemainingTime);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static int getAlarmSingleIntegerValue(Context context, String column) {

        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, null);
        Cursor cursor = null;
        int value = 0;

        try {
            cursor = context.getContentResolver().query(uri, new String[] {column},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return value;
    }
}
