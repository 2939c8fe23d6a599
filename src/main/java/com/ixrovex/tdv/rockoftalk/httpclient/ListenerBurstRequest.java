/*
 * Posts a batch of listener ping timestamps as an XML document to a fixed burst endpoint.
 * sendBurstRequest runs only when ListenerStartRequest has a session id. It stamps the current
 * time, builds the body from the queued timestamps and this ping, and POSTs it to BURST_URL
 * followed by that time. A 200 reply clears the application's queue. Both builders only grow, so a
 * second send on one instance appends to the URL and body from the first.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.tasks.ListenerStartRequest;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ListenerBurstRequest {
    private StringBuilder burstUrlBuilder;
    private StringBuilder burstBodyBuilder;
    private String timeStamp;
    private static final String TAG = ListenerBurstRequest.class
            .getSimpleName();
    /**
     * A reference to the application's queued timestamps, taken once in the constructor.
     */
    private ArrayList<String> burstArray;
    /**
     * Starts at 0 and is set only once a response code arrives. A failed connection therefore
     * leaves it non-200 on the first send, and the queue is kept.
     */
    private int status;
    public static String BURST_URL = "http://Lt300.tritondigital.com/lt_mobile/1.0/burst/";

    public ListenerBurstRequest() {
        burstUrlBuilder = new StringBuilder(BURST_URL);
        burstBodyBuilder = new StringBuilder();
        burstArray = NewsPlayApplication.getInstance()
                .getListenerBurstArray();
    }

    /*
     * Sends burst request to server
     */
    public void sendBurstRequest() {
        // Without a session id nothing is built or sent, and queued pings stay queued.
        if (ListenerStartRequest.sessionIdBuilder != null) {
            // This one millisecond value ends both the URL and the last ping, so the two match.
            timeStamp = String.valueOf(System.currentTimeMillis());

            buildPostBody(timeStamp);

            BufferedOutputStream os = null;
            HttpURLConnection urlConn = null;

            try {
                // The URL is BURST_URL with the millisecond timestamp appended as its last path
                // segment.
                URL url = new URL(burstUrlBuilder.append(timeStamp).toString());
                Log.d(TAG, "burst Url is:" + url);
                try {
                    urlConn = (HttpURLConnection) url.openConnection();
                    // setDoOutput alone switches HttpURLConnection to POST. setRequestMethod below
                    // makes it explicit.
                    urlConn.setDoOutput(true); // Triggers POST.
                    urlConn.setDoInput(true);
                    // A chunk length of 0 uses the default chunk size. The body is streamed
                    // without a Content-Length.
                    urlConn.setChunkedStreamingMode(0);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Content-Type", "text/xml");
                    // Read and connect each time out after 5000 ms, and the timeout surfaces as an
                    // IOException caught below.
                    urlConn
                            .setReadTimeout(5000);
                    urlConn
                            .setConnectTimeout(5000);

                    Log.d(TAG, "Body for post: " + burstBodyBuilder.toString());

                    os = new BufferedOutputStream(urlConn.getOutputStream());
                    os.write(burstBodyBuilder.toString().getBytes("UTF-8"));
                    os.flush();

                    // Reading the response code completes the exchange after the body has been
                    // flushed.
                    status = urlConn.getResponseCode();
                    Log.d(TAG, "Burst Status is :" + status);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Only a 200 reply clears the queue. On any other result the queued pings are sent
            // again next time, but the current ping is not added to the queue.
            if (status == 200) {
                NewsPlayApplication.getInstance().resetListenerBurstArray();
            }
        }
    }

    /*
     * build post body for the http request
     */
    private void buildPostBody(String timeStamp) {
        // The constructor always sets this builder, so this only matters if that ever changes.
        if (burstBodyBuilder == null) {
            burstBodyBuilder = new StringBuilder();
        }

        // The layout is the XML header with the open lt-mobile root, a burst element with
        // listenerId and sessionId, one ping per queued timestamp, this send's ping, and then the
        // closing tags.
        burstBodyBuilder.append(ListenerRequestsHelper.staticTagsBuilder());
        burstBodyBuilder.append("<burst listenerId=");
        burstBodyBuilder.append("\"");
        burstBodyBuilder.append(SharedPreferenceHelper.getListenerId());
        burstBodyBuilder.append("\"");
        burstBodyBuilder.append(" sessionId=");
        burstBodyBuilder.append("\"");
        burstBodyBuilder
                .append(ListenerStartRequest.sessionIdBuilder.toString());
        burstBodyBuilder.append("\"");
        burstBodyBuilder.append(">");
        // A null queue still produces a valid burst, with only the current ping.
        if (burstArray != null) {
            for (int bur = 0; bur < burstArray.size(); bur++) {
                burstBodyBuilder.append("<ping timestamp=");
                burstBodyBuilder.append("\"");
                burstBodyBuilder.append(burstArray.get(bur));
                burstBodyBuilder.append("\"");
                burstBodyBuilder.append("/>");
            }
        }
        burstBodyBuilder.append("<ping timestamp=");
        burstBodyBuilder.append("\"");
        burstBodyBuilder.append(timeStamp);
        burstBodyBuilder.append("\"");
        burstBodyBuilder.append("/>");

        burstBodyBuilder.append("</burst>");
        // Closes the root element that staticTagsBuilder leaves open.
        burstBodyBuilder.append("</lt-mobile>");
    }
}
