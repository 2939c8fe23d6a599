/*
 * Asks the server's topic autocomplete for suggestions and returns the raw response body. The
 * input is URL-encoded and sent with a limit in a signed GET. Failures and any status other than
 * 200 give back an empty string.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GetSuggestedTopicsRequest: implements the topic search through a
 * static method
 *
 */
public class GetSuggestedTopicsRequest {
    public static final String TAG = "[TDV]GetSuggestedTopicsRequest";
    public static  String api;

    static {
        // Read once at class load, so a later serverVersion change has no effect on this path.
        api = HttpMethodHelper.serverVersion+"topics/autocomplete";
    }

    public static String getSuggestedTopicsFromServer(String userInput, int number){

        StringBuilder builder = new StringBuilder();

        HttpClient client = new DefaultHttpClient();

        try {

            // For input "ai" and number 3, the query is "?query=ai&l=3". URLEncoder turns spaces
            // into '+'.
            HttpGet req = HttpMethodHelper.getHttpGet(api, "?" +
                    "query=" + URLEncoder.encode(userInput, "utf-8") + "&l=" + number);

            HttpResponse httpResponse = client.execute(req);

            int resCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG,"resCode = " + resCode);

            // The body is decoded as UTF-8 only for a 200 response. Other statuses are only
            // logged.
            if (resCode==200) {

                HttpEntity entity = httpResponse.getEntity();
                builder.append(EntityUtils.toString(entity, "utf-8"));
            }

            Log.d(TAG, "result = " + builder.toString());



        } catch (Exception e) {

            Log.e(TAG,e.toString());

        } finally {
            // Frees the per-call client's connections on every path.
            client.getConnectionManager().shutdown();
        }
        return builder.toString();

    }
}
