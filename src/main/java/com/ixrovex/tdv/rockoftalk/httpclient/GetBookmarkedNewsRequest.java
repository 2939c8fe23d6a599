/*
 * Makes one blocking GET of the user's bookmarked stories from the app's server and hands back the
 * raw body in a TDVApiResult, leaving parsing to the caller. Each call creates a new HttpClient
 * and shuts it down when done.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the stories the user bookmarked (the "My Bookmarks" channel), in the form
 * NewsJsonParser.parseBookmarkedNewsJson reads.
 */
public class GetBookmarkedNewsRequest {

    private static final String TAG = GetBookmarkedNewsRequest.class.getSimpleName();
    /**
     * Built once, when the class loads, from HttpMethodHelper.serverVersion; the userId is
     * appended as the last path segment.
     */
    private static final String API_URL = HttpMethodHelper.serverVersion + "news/bookmarks/";

    /**
     * SUCCESS carries the body of a 200 response; any other status or an exception gives FAIL.
     */
    public static TDVApiResult getBookmarkedNews(String userId) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The empty string means no query parameters are sent.
            HttpGet httpGet = HttpMethodHelper.getHttpGet(API_URL + userId, "");
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status is checked, so a FAIL from an error status still
            // carries the server's text. A response without an entity gives "".
            String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "utf-8") : "";
            Log.d(TAG, "statusCode : " + statusCode);
            if (statusCode == 200) {
                return new TDVApiResult(body, TDVApiResult.EnumResult.SUCCESS);
            }
            return new TDVApiResult(body, TDVApiResult.EnumResult.FAIL);
        } catch (Exception e) {
            Log.e(TAG, "getBookmarkedNews() -> " + e.toString());
            return new TDVApiResult(e.toString(), TDVApiResult.EnumResult.FAIL);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
