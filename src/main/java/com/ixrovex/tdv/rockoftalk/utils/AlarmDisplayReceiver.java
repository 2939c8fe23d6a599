/*
 * Receives the scheduled wake-up broadcast and decides whether the alarm screen should show today.
 * It reads the enable flag and the seven-character repeat mask from the settings table through
 * AlarmHelper. It then matches today's day of week against the mask and, on a match, wakes the
 * screen and starts ShowAlarmActivity.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.activities.ShowAlarmActivity;
import com.ixrovex.tdv.rockoftalk.model.SettingsAlarmPO;

import java.util.Calendar;

public class AlarmDisplayReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmDisplayReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive(), Show Alarm Screen");

        SettingsAlarmPO settingsAlarmPO = AlarmHelper.getAlarmStatusAndRepeat(context);

        if (settingsAlarmPO.alarmEnable == 0) {
            Log.d(TAG, "Alarm Disable");
            return;
        }

        // A mask of any other length cannot be indexed by day, so the broadcast is dropped.
        if (TextUtils.isEmpty(settingsAlarmPO.repeatType) || settingsAlarmPO.repeatType.length() != 7) {
            Log.e(TAG, "IllegalArgumentException, Alarm Repeat Error");
            return;
        }

        char[] repeatArray = settingsAlarmPO.repeatType.toCharArray();

        // e.g. Calendar.MONDAY(2)
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        Log.d(TAG, "dayOfWeek: " + dayOfWeek + "; alarmRepeat: " + settingsAlarmPO.repeatType);

        /**
         * Once - > "0000000"
         * Otherwise each char marks one day, Sunday first, '1' meaning the alarm fires that day.
         */

        if ("0000000".equals(settingsAlarmPO.repeatType)) {
            displayAlarmScreen(context);
        }
        // Check is the alarm need to repeat in specific day
        else if (repeatArray != null && repeatArray.length >= dayOfWeek && repeatArray[dayOfWeek - 1] == '1') {
            displayAlarmScreen(context);
        }
    }

    private void displayAlarmScreen(Context context) {

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                "NewsBeat.AlarmWakeLock");
        // Acquired with a 30-second timeout, so the lock is released by itself after the activity
        // has had time to come up.
        wl.acquire(30 * 1000L);

        // Closing open system dialogs and the notification shade lets the alarm activity appear on
        // top.
        Intent theide = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(theide);

        Intent alarmIntent = new Intent(context, ShowAlarmActivity.class);
        // Needed because the activity is started from a receiver's context, which has no task of
        // its own.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
