package com.ixrovex.tdv.rockoftalk.stations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

/**
 * Receives the station broadcast StationManager sends and hands it to the handler of the screen
 * that registered it: start to play a station, or a change of station.
 */
public class StationBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = StationBroadCastReceiver.class.getSimpleName();

    private Handler mHandler;

    public StationBroadCastReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || mHandler == null) {
            return;
        }
        String actionType = intent.getStringExtra(TDVConstants.BROADCAST_NEWS_STATION_ACTION_TYPE);
        Log.i(TAG, "station broadcast: " + actionType);
        if (TDVConstants.BROADCAST_NEWS_STATION_ACTION_START_TO_PLAY.equals(actionType)) {
            mHandler.sendEmptyMessage(TDVConstants.HANDLER_MESSAGE_NEWS_STATION_START_PLAY_STATION);
        } else if (TDVConstants.BROADCAST_NEWS_STATION_ACTION_CHANGE.equals(actionType)) {
            mHandler.sendEmptyMessage(TDVConstants.HANDLER_MESSAGE_NEWS_STATION_CHANGE_STATION);
        }
    }
}
