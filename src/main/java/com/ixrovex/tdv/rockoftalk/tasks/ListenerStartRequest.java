package com.ixrovex.tdv.rockoftalk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.httpclient.ListenerRequestsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        HttpURLConnection urlConn = null;
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            URL url = new URL(START_URL + timeStamp);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "text/xml");
            urlConn.setReadTimeout(5000);
            urlConn.setConnectTimeout(5000);

            String body = ListenerRequestsHelper.staticTagsBuilder()
                    + "<start listenerId=\"" + SharedPreferenceHelper.getListenerId() + "\""
                    + " timestamp=\"" + timeStamp + "\"/>"
                    + "</lt-mobile>";
            BufferedOutputStream os = new BufferedOutputStream(urlConn.getOutputStream());
            os.write(body.getBytes("UTF-8"));
            os.flush();
            os.close();

            int status = urlConn.getResponseCode();
            Log.d(TAG, "start status: " + status);
            if (status != 200) {
                return null;
            }
            InputStream in = urlConn.getInputStream();
            try {
                return CreateListenerId.readAttribute(in, "sessionId");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground() -> " + e.toString());
            return null;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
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
