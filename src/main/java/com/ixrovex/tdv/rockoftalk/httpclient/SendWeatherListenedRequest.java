/*
 * Reports that the current "Weather" quick update was listened to. When the network is connected,
 * it reads the stored id and sends one QUICKUPDATE "Listen" action with value "100" on a
 * background thread. It then deletes the "Weather" entry. When offline, it sends nothing and keeps
 * the entry.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SendWeatherListenedRequest {

    /**
     * Defaults to "" and keeps that value if the QuickUpdateManager is null, in which case the
     * action carries an empty item id.
     */
    String quickUpdateId = "";
    Context context;
    QuickUpdateManager quickUpdateManager;

    public SendWeatherListenedRequest(Context c) {
        context = c;
    }

    public void createAndSendRequest() {
        if (NewsPlayNetworkManager.isConnected(context)) {
            quickUpdateManager = NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager();
            if (quickUpdateManager != null)
                quickUpdateId = quickUpdateManager.getEntryFromMap("Weather");
        } else {
            return;
        }

        // The request runs on a new thread, so createAndSendRequest returns before the send
        // completes, and failures are only logged inside sendSingleRequest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User currentUser = UserHelper.getCurrentUser(context);
                if (currentUser != null)
                    RecordUserActionRequest.sendSingleRequest(currentUser.userId, quickUpdateId, "QUICKUPDATE", "Listen", "100", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
                // Removal happens after the send attempt on the same thread, whatever its result,
                // and even if no current user was found.
                if (quickUpdateManager != null)
                    quickUpdateManager.removeEntryFromMap("Weather");

            }
        }).start();
    }
}
