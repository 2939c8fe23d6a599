/*
 * Schedules the sleep timer, the wake-up alarm, its snooze and a once-a-minute text refresh with
 * AlarmManager, using settings read from the settings alarm table. One eagerly created instance
 * holds the PendingIntents it has scheduled so later calls can cancel them: a queue each for the
 * sleep and alarm senders, and single fields for snooze and text refresh. Stored type codes are
 * mapped to minutes through two SparseArrays. handleSleepTimer ends by calling
 * updateSleepTimerText, and cancelAlarmTimer only acts once WAKE_UP_ALARM_STATUS is 0 in the
 * table.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class AlarmSleepController {

    private static final String TAG = AlarmSleepController.class.getSimpleName();
    public static final String ACTION_SLEEP_TIMER_EVENT = "com.ixrovex.AlarmSleepController.ACTION_SLEEP_TIMER_EVENT";
    public static final String ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT = "com.ixrovex.AlarmSleepController.ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT";
    private PendingIntent mUpdateSleepTimerTextPI;
    private PendingIntent mSnoozePI;
    /**
     * Holds the sleep-timer PendingIntent scheduled last; handleSleepTimer offers a new one and
     * trims older ones, so the head of the queue is the one handed to AlarmManager.
     */
    private Queue<PendingIntent> mSleepSenderQ = new LinkedList<PendingIntent>();
    /**
     * Same role as the sleep queue, for the broadcast that reaches AlarmDisplayReceiver.
     */
    private Queue<PendingIntent> mAlarmSenderQ = new LinkedList<PendingIntent>();

    private static AlarmSleepController ourInstance = new AlarmSleepController();

    private final int TIMEOUT_01_MIN = 1;
    private final int TIMEOUT_05_MIN = 5;
    private final int TIMEOUT_10_MIN = 10;
    private final int TIMEOUT_15_MIN = 15;
    private final int TIMEOUT_30_MIN = 30;
    private final int TIMEOUT_45_MIN = 45;
    private final int TIMEOUT_60_MIN = 60;
    /**
     * Repeat interval of the daily alarm: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an
     * int before it is widened to long.
     */
    private final long TIMEOUT_OND_DAY = 24 * 60 * 60 * 1000;
    private SparseArray<Integer> mSleepTypeSparse;
    private SparseArray<Integer> mSnoozeTypeSparse;

    public static AlarmSleepController getInstance() {
        return ourInstance;
    }

    private AlarmSleepController() {
        super();

        // Keys are stored SLEEP_TIMER_TYPE codes and values are minutes; only codes 1 to 5 have an
        // entry.
        mSleepTypeSparse =  new SparseArray<Integer>() {{
            put(1, TIMEOUT_05_MIN);
            put(2, TIMEOUT_15_MIN);
            put(3, TIMEOUT_30_MIN);
            put(4, TIMEOUT_45_MIN);
            put(5, TIMEOUT_60_MIN);
        }};

        // Keys are stored ALARM_SNOOZE_TYPE codes 1 to 4 and values are minutes, matching the
        // range checked in handleAlarmSnooze.
        mSnoozeTypeSparse =  new SparseArray<Integer>() {{
            put(1, TIMEOUT_01_MIN);
            put(2, TIMEOUT_05_MIN);
            put(3, TIMEOUT_10_MIN);
            put(4, TIMEOUT_15_MIN);
        }};
    }

    /**
     * Reads SLEEP_TIMER_TYPE, where 0 means off and clears queued senders. Any other code
     * schedules one broadcast to AlarmSleepTimerReceiver that many minutes ahead, stores that
     * minute count as SLEEP_REMAINING_TIME and restarts the per-minute text refresh.
     */
    public void handleSleepTimer(Context context) {

        Log.d(TAG, "handleSleepTimer()");

        int sleepType = AlarmHelper.getSleepType(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Sleep Timer Off
        if (sleepType == 0) {
            Log.d(TAG, "The sleep timer is off. ");

            if (mSleepSenderQ != null) {
                // Clear sleep sender queue
                for (int i = 0; i < mSleepSenderQ.size(); i++) {
                    PendingIntent oldSender = mSleepSenderQ.poll();
                    am.cancel(oldSender);
                }
            }

            return;
        }

        Intent intent = new Intent(context, AlarmSleepTimerReceiver.class);

        // Same target class, request code 0 and no flags, so this PendingIntent equals any earlier
        // one; the older entries are therefore cancelled below before am.set, so the new alarm is
        // not cancelled along with them.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        mSleepSenderQ.offer(sender);

        // In order to make sure the size of sleep sender queue is 1
        if (mSleepSenderQ.size() > 1) {
            for (int i = 0; i < mSleepSenderQ.size() - 1; i++) {
                PendingIntent oldSender = mSleepSenderQ.poll();
                am.cancel(oldSender);
            }
        }

        // Rebuilds the same map as the constructor if it is ever missing or empty.
        if (mSleepTypeSparse == null || mSleepTypeSparse.size() <= 0) {
            mSleepTypeSparse =  new SparseArray<Integer>() {{
                put(1, TIMEOUT_05_MIN);
                put(2, TIMEOUT_15_MIN);
                put(3, TIMEOUT_30_MIN);
                put(4, TIMEOUT_45_MIN);
                put(5, TIMEOUT_60_MIN);
            }};
        }

        // Sleep after 5, 15, 30, 45 and 60 minutes
        Integer minutes = mSleepTypeSparse.get(sleepType);

        Log.d(TAG, "Sleep Time: " + minutes + " minutes");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // E.g. sleep type 3 gives 30 minutes, so the broadcast fires 30 minutes from now and 30 is
        // written as the remaining time.
        calendar.add(Calendar.MINUTE, minutes);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mSleepSenderQ.peek());

        // Update remaining time to database
        ContentValues values = new ContentValues();
        values.put("SLEEP_REMAINING_TIME", minutes);

        context.getContentResolver().update(UriHelper.getUri(
                NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, null), values, null, null);

        updateSleepTimerText(context);
    }

    // Schedule a broadcast every minute to refresh the remaining time of the sleep timer
    public void updateSleepTimerText(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancels both the pending alarm and the PendingIntent itself, so getBroadcast below
        // creates a fresh one and only one refresh alarm repeats at a time.
        if (mUpdateSleepTimerTextPI != null) {
            am.cancel(mUpdateSleepTimerTextPI);
            mUpdateSleepTimerTextPI.cancel();
        }

        Intent intent = new Intent(context, AlarmUpdateSleepTimeTextReceiver.class);
        mUpdateSleepTimerTextPI = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 1);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60 * 1000, mUpdateSleepTimerTextPI);
    }

    /**
     * Stops the per-minute refresh; does nothing if it was never scheduled.
     */
    public void cancelUpdateSleepTimerText(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (mUpdateSleepTimerTextPI != null) {
            am.cancel(mUpdateSleepTimerTextPI);
            mUpdateSleepTimerTextPI.cancel();
        }
    }

    /**
     * Reads the enable flag, alarm time and repeat mask from the first settings row. A flag of 0
     * clears queued senders; otherwise it schedules the next occurrence of that hour and minute
     * for AlarmDisplayReceiver.
     */
    public void handleAlarmTimer(Context context) {

        Log.d(TAG, "handleAlarmTimer()");

        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, null);
        Cursor cursor = null;
        int wakeUpAlarmStatus = 0;
        int alarmTimeHourOfDay = 0;
        int alarmTimeMinute = 0;
        String alarmRepeat = "";

        try {
            // Fetch data (WakeUpAlarmStatus, AlarmTimeHourOfDay, AlarmTimeMinute and AlarmRepeat) from db
            cursor = context.getContentResolver().query(uri, new String[] {
                "WAKE_UP_ALARM_STATUS",
                "ALARM_TIME_HOUR_OF_DAY",
                "ALARM_TIME_MINUTE",
                "ALARM_REPEAT"}
                    , null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                wakeUpAlarmStatus = cursor.getInt(0);
                alarmTimeHourOfDay = cursor.getInt(1);
                alarmTimeMinute = cursor.getInt(2);
                alarmRepeat = cursor.getString(3);
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (wakeUpAlarmStatus == 0) {
            Log.d(TAG, "Wake Up Is Off");

            if (mAlarmSenderQ != null) {
                // Clear alarm sender queue
                for (int i = 0; i < mAlarmSenderQ.size(); i++) {
                    PendingIntent oldSender = mAlarmSenderQ.poll();
                    am.cancel(oldSender);
                }

            }

            return;
        }

        Log.d(TAG, "hourOfDay: " + alarmTimeHourOfDay + "; minute: " + alarmTimeMinute);

        Intent intent = new Intent(context, AlarmDisplayReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        mAlarmSenderQ.offer(sender);

        // In order to make sure the size of alarm sender queue is 1
        if (mAlarmSenderQ.size() > 1) {
            for (int i = 0; i < mAlarmSenderQ.size() - 1; i++) {
                PendingIntent oldSender = mAlarmSenderQ.poll();
                am.cancel(oldSender);
            }

        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmTimeHourOfDay);
        calendar.set(Calendar.MINUTE, alarmTimeMinute);
        calendar.set(Calendar.SECOND, 0);

        // A time already passed today moves to tomorrow; e.g. at 08:30 with the alarm at 07:00 it
        // is set for 07:00 the next day, while at 06:00 it stays today.
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        Log.d(TAG, calendar.getTimeInMillis() + " : " + Calendar.getInstance().getTimeInMillis());

        // "0000000" means a single alarm; any other mask repeats every day, and
        // AlarmDisplayReceiver decides per day whether to show the screen.
        if ("0000000".equals(alarmRepeat)) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmSenderQ.peek());
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), TIMEOUT_OND_DAY, mAlarmSenderQ.peek());
        }
    }

    /**
     * Cancels queued alarm senders only when the stored WAKE_UP_ALARM_STATUS is already 0, so
     * callers must write the disabled status before calling.
     */
    public void cancelAlarmTimer(Context context) {

        Log.d(TAG, "cancelAlarmTimer()");

        int wakeUpAlarmStatus = AlarmHelper.getAlarmSingleIntegerValue(context, "WAKE_UP_ALARM_STATUS");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (wakeUpAlarmStatus != 0) {
            // The alarm is still enabled, so it is kept scheduled.
            return;
        }

        if (mAlarmSenderQ != null) {
            // Clear alarm sender queue
            for (int i = 0; i < mAlarmSenderQ.size(); i++) {
                PendingIntent sender = mAlarmSenderQ.poll();
                am.cancel(sender);
            }
        }
    }

    /**
     * Schedules one snooze broadcast to AlarmSnoozeReceiver after the minutes set by
     * ALARM_SNOOZE_TYPE, replacing any earlier snooze.
     */
    public void handleAlarmSnooze(Context context) {

        int snoozeType = AlarmHelper.getSnoozeType(context);

        // disable snooze
        if (snoozeType == 0) {
            Log.d(TAG, "Disable Snooze");
            return;
        }

        // The range check lets the lookup below find an entry, since the map covers codes 1 to 4
        // only.
        if (snoozeType < 1 || snoozeType > 4) {
            Log.e(TAG, "IllegalArgumentException, Alarm Snooze Error");
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling both the alarm and the PendingIntent makes a new snooze replace the old one
        // instead of adding a second.
        if (mSnoozePI != null) {
            am.cancel(mSnoozePI);
            mSnoozePI.cancel();
        }

        // Ready to enable snooze
        Intent intent = new Intent(context, AlarmSnoozeReceiver.class);
        mSnoozePI = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (mSnoozeTypeSparse == null || mSnoozeTypeSparse.size() <= 0) {
            mSnoozeTypeSparse =  new SparseArray<Integer>() {{
                put(1, TIMEOUT_01_MIN);
                put(2, TIMEOUT_05_MIN);
                put(3, TIMEOUT_10_MIN);
                put(4, TIMEOUT_15_MIN);
            }};
        }

        // (0, off); (1, 1 min); (2, 5 minutes); (3, 10 minutes); (4, 15 minutes)
        Integer minutes = mSnoozeTypeSparse.get(snoozeType);

        Log.d(TAG, "Snooze Time: " + minutes + " minutes");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // E.g. snooze type 3 maps to 10 minutes, so AlarmSnoozeReceiver is reached 10 minutes from
        // now.
        calendar.add(Calendar.MINUTE, minutes);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mSnoozePI);
    }
}
