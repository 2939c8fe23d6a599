/*
 * Runs one blocking GET against the GeoTraffic service and turns its JSON answer into a
 * GeoTrafficResponse. getInstance hands out one shared instance, which keeps no state between
 * calls. Each onRequest opens its own HttpClient and shuts it down before returning. Since the
 * call waits for the network, callers should keep it off the main thread.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.google.gson.Gson;
import com.ixrovex.tdv.rockoftalk.json.GeoTraffic;
import com.ixrovex.tdv.rockoftalk.json.GeoTrafficAudio;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the GeoTraffic service for the traffic report around a point ("lat,lon").
 */
public class GeoTrafficRequest {

    private static final String TAG = GeoTrafficRequest.class.getSimpleName();
    private static final String RADIUS = "25";
    private static final int META_CODE_OK = 200;

    private static GeoTrafficRequest ourInstance = new GeoTrafficRequest();

    public static GeoTrafficRequest getInstance() {
        return ourInstance;
    }

    private GeoTrafficRequest() {
    }

    /**
     * Returns null when the service can't be reached or answers with a status other than 200.
     * isSuccess follows the answer's meta code; mp3Url is the first audio that has one.
     */
    public GeoTrafficResponse onRequest(String latLon) {
        HttpClient client = new DefaultHttpClient();
        try {
            // TDVConstants.GEO_TRAFFIC_API is filled with the key, the point and RADIUS, in that
            // order. Locale.US keeps the formatting independent of the device's locale.
            String url = String.format(Locale.US, TDVConstants.GEO_TRAFFIC_API, TDVConstants.GEO_TRAFFIC_API_KEY, latLon, RADIUS);
            Log.d(TAG, "url = " + url);
            HttpResponse response = client.execute(new HttpGet(url));
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "statusCode : " + statusCode);
            if (statusCode != 200) {
                return null;
            }
            String body = EntityUtils.toString(response.getEntity(), "utf-8");
            // Gson gives null for an empty body, which is why every later step checks geoTraffic
            // for null.
            GeoTraffic geoTraffic = new Gson().fromJson(body, GeoTraffic.class);

            GeoTrafficResponse result = new GeoTrafficResponse();
            result.geoTraffic = geoTraffic;
            // An HTTP 200 whose meta code is not 200, or which has no meta at all, still returns a
            // result, just with isSuccess false.
            result.isSuccess = geoTraffic != null && geoTraffic.meta != null && geoTraffic.meta.code == META_CODE_OK;
            if (geoTraffic != null && geoTraffic.results != null && geoTraffic.results.audio != null) {
                // With audio entries whose mp3Url is "" and then "b.mp3" (imgUrl "b.jpg"), the
                // result gets "b.mp3" and "b.jpg". With no usable entry, both stay null.
                for (GeoTrafficAudio audio : geoTraffic.results.audio) {
                    if (audio.mp3Url != null && audio.mp3Url.length() > 0) {
                        result.mp3Url = audio.mp3Url;
                        result.imgUrl = audio.imgUrl;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "onRequest() -> " + e.toString());
            return null;
        } finally {
            // Runs after every return, the null ones included, so no call leaves its client open.
            client.getConnectionManager().shutdown();
        }
    }
}
