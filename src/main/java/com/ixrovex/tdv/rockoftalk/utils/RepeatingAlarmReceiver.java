/*
 * Receives the repeating polling alarm broadcast and forwards it to NewsPollPolicy as event code
 * 3, passing along the receiver's context.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RepeatingAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "[TDV]RepeatingAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive(). polling timer expired");
        // 3: polling timer event
        NewsPollPolicy.getInstance(context).handleEvent(context, 3);
    }
}
