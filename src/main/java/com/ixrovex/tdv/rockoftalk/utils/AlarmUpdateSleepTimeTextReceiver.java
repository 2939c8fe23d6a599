package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fires every minute while the sleep timer runs (AlarmSleepController.updateSleepTimerText): one
 * minute less remains, and the screens showing the remaining time are told through
 * ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT.
 */
public class AlarmUpdateSleepTimeTextReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmUpdateSleepTimeTextReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(), one minute of the sleep timer passed");
        AlarmHelper.updateSleepRemainingTime(context);
        context.sendBroadcast(new Intent(AlarmSleepController.ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT));
    }
}
