package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Runs when the daily pre-fetch alarm that NewsPollPolicy sets fires, and hands it to the poll
 * policy as a timer event.
 */
public class PollPolicyReceiver extends BroadcastReceiver {

    private static final String TAG = "[TDV]PollPolicyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(). pre-fetch alarm");
        NewsPollPolicy.getInstance(context).handleEvent(context, NewsPollPolicy.EVENT_TIMER);
    }
}
