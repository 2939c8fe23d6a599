package com.ixrovex.tdv.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

/**
 * Receives the paid subscription change broadcast that NewsPlayApplication sends and hands it to
 * the handler of the screen that registered it, as message TDVConstants.HANDLER_MESSAGE_SUBSCRIBER
 * with arg1 1 for a paid subscriber and 0 otherwise.
 */
public class PaidSubscriberChangerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = PaidSubscriberChangerBroadcastReceiver.class.getSimpleName();

    private Handler mHandler;

    public PaidSubscriberChangerBroadcastReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TDVConstants.BOARDCAST_IS_PAID_SUBSCRIBER_CHANGE.equals(intent.getAction())) {
            return;
        }
        boolean isPaidSubscriber = intent.getBooleanExtra(TDVConstants.BOARDCAST_IS_PAID_SUBSCRIBER_CHANGE_FLAG, false);
        Log.i(TAG, "paid subscriber changed: " + isPaidSubscriber);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(TDVConstants.HANDLER_MESSAGE_SUBSCRIBER);
            msg.arg1 = isPaidSubscriber ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }
}
