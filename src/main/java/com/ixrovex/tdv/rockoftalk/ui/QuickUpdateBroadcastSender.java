/*
 * Static helpers that send the quick-update action as a broadcast through the given context,
 * tagged either as a general update with an index or as a traffic update without one.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.content.Intent;

public class QuickUpdateBroadcastSender {
	public static final String QUICK_UPDATE_ACTION = "com.ixrovex.tdv.rockoftalk.quick.update.action";
	public static final String QUICK_UPDATE_TYPE = "QUICK_UPDATE_TYPE";
	public static final String QUICK_UPDATE_TYPE_GENERAL = "QUICK_UPDATE_TYPE_GENERAL";
	public static final String QUICK_UPDATE_TYPE_TRAFFIC = "QUICK_UPDATE_TYPE_TRAFFIC";
	public static final String QUICK_UPDATE_INDEX = "QUICK_UPDATE_INDEX";

    /**
     * Receivers tell the two kinds apart by QUICK_UPDATE_TYPE; only this general kind carries
     * QUICK_UPDATE_INDEX.
     */
    public static void sendQuickUpdateBroadcast(Context context, int index) {
        Intent quickUpdateIntent = new Intent();
        quickUpdateIntent.setAction(QUICK_UPDATE_ACTION);
        quickUpdateIntent.putExtra(QUICK_UPDATE_TYPE, QUICK_UPDATE_TYPE_GENERAL);
        quickUpdateIntent.putExtra(QUICK_UPDATE_INDEX, index);
        context.sendBroadcast(quickUpdateIntent);
    }

    /**
     * Sends the same action with the traffic type and no index extra.
     */
    public static void sendTrafficBroadcast(Context context) {
        Intent quickUpdateIntent = new Intent();
        quickUpdateIntent.setAction(QUICK_UPDATE_ACTION);
        quickUpdateIntent.putExtra(QUICK_UPDATE_TYPE, QUICK_UPDATE_TYPE_TRAFFIC);
        context.sendBroadcast(quickUpdateIntent);
    }
}
