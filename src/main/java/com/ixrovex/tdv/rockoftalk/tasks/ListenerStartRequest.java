package com.ixrovex.tdv.rockoftalk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.httpclient.ListenerRequestsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

/**
 * Starts a Triton listening session for the stored listener id; the session id it gets back is
 * what ListenerBurstRequest reports the session's pings under.
 */
public class ListenerStartRequest extends AsyncTask<Void, Void, String> {

    private static final String TAG = ListenerStartRequest.class.getSimpleName();

    public static String START_URL = "http://Lt300.tritondigital.com/lt_mobile/1.0/start/";

    /**
     * The current session id; null until a session has been started.
     */
    public static StringBuilder sessionIdBuilder;

    @Override
    protected String doInBackground(Void... params) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String body = ListenerRequestsHelper.staticTagsBuilder()
                + "<start listenerId=\"" + SharedPreferenceHelper.getListenerId() + "\""
                + " timestamp=\"" + timeStamp + "\"/>"
                + "</lt-mobile>";
        return CreateListenerId.postForAttribute(START_URL + timeStamp, body, "sessionId");
    }

    @Override
    protected void onPostExecute(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            Log.e(TAG, "no session was started");
            return;
        }
        sessionIdBuilder = new StringBuilder(sessionId);
        Log.d(TAG, "session id: " + sessionId);
    }
}
