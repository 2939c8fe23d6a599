/*
 * Gets a listener id for this install and stores it in the shared preferences. doInBackground
 * posts an XML request built from ListenerRequestsHelper's static tags off the main thread, and
 * postForAttribute pulls the id out of the answer through readAttribute. onPostExecute then stores
 * the id on the main thread. The two static helpers are package-visible, and ListenerStartRequest
 * uses them to read a sessionId the same way.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ixrovex.tdv.rockoftalk.httpclient.ListenerRequestsHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks Triton's listener tracking for a listener id for this install and keeps it in the shared
 * preferences, where SharedPreferenceHelper.getListenerId reads it for the start and burst
 * requests.
 */
public class CreateListenerId extends AsyncTask<Void, Void, String> {

    private static final String TAG = CreateListenerId.class.getSimpleName();
    private Context context;

    public CreateListenerId(Context context) {
        // Only the application context is kept, so the running task does not hold on to whichever
        // activity started it.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The closing lt-mobile tag is added here, so the helper's prefix is expected to leave
        // that root element open.
        String body = ListenerRequestsHelper.staticTagsBuilder() + "<create_listenerid/></lt-mobile>";
        // The same constant is the attribute name read from the answer and, in onPostExecute, the
        // preference key the id is stored under.
        return postForAttribute(TDVConstants.LISTENER_ID_URL, body, TDVConstants.LISTENER_ID);
    }

    /**
     * Posts the XML body to the Triton URL and returns the value of the first attribute of that name
     * in its answer, or null when the request fails.
     */
    static String postForAttribute(String address, String body, String attributeName) {
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(address);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "text/xml");
            // Both timeouts are 5000 ms; a server that stalls makes the call throw, and the catch
            // below turns that into null.
            urlConn.setReadTimeout(5000);
            urlConn.setConnectTimeout(5000);

            BufferedOutputStream os = new BufferedOutputStream(urlConn.getOutputStream());
            os.write(body.getBytes("UTF-8"));
            os.flush();
            os.close();

            // Any status other than 200, including other 2xx codes, counts as a failure and
            // returns null.
            int status = urlConn.getResponseCode();
            Log.d(TAG, address + " status: " + status);
            if (status != 200) {
                return null;
            }
            InputStream in = urlConn.getInputStream();
            try {
                return readAttribute(in, attributeName);
            } finally {
                // The stream is closed even when parsing throws; that exception then reaches the
                // outer catch and gives null.
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "postForAttribute() -> " + e.toString());
            return null;
        } finally {
            // Runs on every exit, including the early null return for a non-200 status.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String listenerId) {
        // Null or empty means the request failed or the attribute was missing, and any id stored
        // earlier is left as it was.
        if (TextUtils.isEmpty(listenerId)) {
            Log.e(TAG, "no listener id was created");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(TDVConstants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // commit writes synchronously before returning, here on the main thread.
        settings.edit().putString(TDVConstants.LISTENER_ID, listenerId).commit();
        Log.d(TAG, "listener id: " + listenerId);
    }

    /**
     * The value of the first attribute of that name in the XML answer, or null.
     */
    static String readAttribute(InputStream in, String attributeName) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        // Events are checked in document order, so with <a><b x="1"/><c x="2"/></a> and attribute
        // x the result is "1"; reaching the end without a match gives null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String value = parser.getAttributeValue(null, attributeName);
                if (value != null) {
                    return value;
                }
            }
            eventType = parser.next();
        }
        return null;
    }
}
