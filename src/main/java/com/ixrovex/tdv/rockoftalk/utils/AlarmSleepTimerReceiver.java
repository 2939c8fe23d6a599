package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fires when the sleep timer set by AlarmSleepController runs out and tells the app through
 * ACTION_SLEEP_TIMER_EVENT; MainActivity pauses the news and clears the timer.
 */
public class AlarmSleepTimerReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmSleepTimerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(), the sleep timer ran out");
        context.sendBroadcast(new Intent(AlarmSleepController.ACTION_SLEEP_TIMER_EVENT));
    }
}
