/*
 * Relays Parse push broadcasts to GcmIntentService only while breaking-news notifications are
 * enabled, and drops them otherwise. onReceive does not call the superclass, so Parse's own
 * handling of the broadcast does not run here.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.ixrovex.tdv.rockoftalk.services.GcmIntentService;

/**
 * to handle broadcast from parse sdk
 */
public class GcmBroadcastReceiver extends ParsePushBroadcastReceiver {

    private final static String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "onReceive()...");

        boolean isBreakingNewsNotificationNo = MyNotificationHelper.isBreakingNewsNotificationOn(context);
        Log.d(TAG, "isBreakingNewsNotificationNo: " + isBreakingNewsNotificationNo);

        if (isBreakingNewsNotificationNo) {

            if (intent != null) {
                Log.d(TAG, "intent(com.parse.Data) : " + intent.getStringExtra("com.parse.Data"));
            }

            ComponentName comp = new ComponentName(context.getPackageName(),
                    GcmIntentService.class.getName());

            // Retargets the received intent itself, extras included, at the service in this
            // package.
            intent.setComponent(comp);

            context.startService(intent);
        }
    }
}
