/*
 * Shows the alarm screen again when the snooze broadcast arrives: it takes a 30-second screen wake
 * lock, closes system dialogs and starts ShowAlarmActivity in a new task. Unlike
 * AlarmDisplayReceiver, it checks neither the enable flag nor the repeat mask, so every snooze
 * that fires shows the screen.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.activities.ShowAlarmActivity;

public class AlarmSnoozeReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmSnoozeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive(), Alarm Snooze");

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE,
                "NewsBeat.AlarmWakeLock");
        wl.acquire(30 * 1000L);

        Intent theide = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(theide);

        Intent alarmIntent = new Intent(context, ShowAlarmActivity.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
