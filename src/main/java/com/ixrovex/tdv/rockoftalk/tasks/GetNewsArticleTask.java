/*
 * Downloads one news article by id with a signed GET and hands the result to an OnGetNewsArticle
 * listener on the main thread. doInBackground appends the id to the article path, builds the
 * request with getHttpGet and keeps the body only for status 200. onPostExecute parses the JSON
 * into News, fills in the current user's id and resources, and calls onGetNewsDone with the News,
 * or with null when parsing fails. Any network failure or non-200 status yields an empty result,
 * and the listener is then not called at all.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.HMacSha1Helper;
import com.ixrovex.tdv.rockoftalk.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetNewsArticleTask extends AsyncTask<String, Void, String> {
    private static final String TAG = GetNewsArticleTask.class.getSimpleName();
    /**
     * One formatter is shared by every call; its output goes into both the signature and the
     * X-PFN-Date header, so both carry identical text.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d LLL yyyy HH:mm:ss zzzz", Locale.US);

    private OnGetNewsArticle listener;

    private HttpGet httpGet;

    private StringBuilder responseString;

    static {
        // Fixes the zone to GMT so the date does not depend on the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Leaves the listener null, so onPostExecute only logs.
     */
    public GetNewsArticleTask() {

    }

    public GetNewsArticleTask(OnGetNewsArticle onGetNewsArticle) {
        super();
        this.listener = onGetNewsArticle;
    }

    @Override
    protected String doInBackground(String... params) {

        int responseCode;

        String newsArticle_api = "/pfn/v1/news/article/";

        // The path is signed without the base URL; getHttpGet adds the base only to the request
        // URI.
        httpGet = getHttpGet(newsArticle_api + params[0]);

        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse response = httpClient.execute(httpGet);
            responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseString = new StringBuilder();
                responseString.append(EntityUtils.toString(response.getEntity(), "utf-8"));
            }

            // A non-200 status leaves responseString null, so the task returns "".
            if (responseString == null)
                return "";
        } catch (ClientProtocolException e) {
            Log.e(TAG, "doInBackground  ClientProtocolException");
        } catch (IOException e) {
            Log.e(TAG, "doInBackground  IOException");
        } finally {
            // Runs even after the early return above, releasing the client's connections in every
            // case.
            httpClient.getConnectionManager().shutdown();
        }

        return responseString != null ? responseString.toString() : "";

    }

    @Override
    protected void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "GetNewsArticleTask->onPostExecute->result is null");
        } else {
            if (listener != null) {
                NewsJsonObject json = NewsJsonParser.parseNewsArticleJson(result);

                if (json != null) {
                    News downloadedNews = json.castToNews();
                    downloadedNews.userId = UserHelper.getCurrentUser(NewsPlayApplication.getInstance().getApplicationContext()).userId;
                    downloadedNews.initResourceList();

                    Log.d(TAG, "downloadedNews headline : " + downloadedNews.headline);

                    listener.onGetNewsDone(downloadedNews);
                } else {
                    Log.e(TAG, "NewsJsonParser.parseNewsArticleJson(result) return null!!!");
                    listener.onGetNewsDone(null);
                }
            } else {
                Log.e(TAG, "OnGetNewsArticle listener is null!!!");
            }
        }
    }

    public static HttpGet getHttpGet(String api) {

        Date date = new Date();
        String dataFormat = simpleDateFormat.format(date);

        // The signed text is the method, the formatted date and the path, each on its own line.
        String orginalAuthString = "GET" + "\n" + dataFormat + "\n" + api;

        String hmacSha1 = HMacSha1Helper.hmac_sha256(orginalAuthString);

        String uri = HttpMethodHelper.baseUrl + api;

        HttpGet httpGet = new HttpGet(uri);
        // The HMac helper's result is sent as the Authorization value as is.
        httpGet.addHeader("Authorization", hmacSha1);
        httpGet.addHeader("Content-Type", "application/json; charset=utf-8");
        httpGet.addHeader("X-PFN-Date", dataFormat);

        Log.d(TAG, "dataFormat: " + dataFormat);

        return httpGet;
    }

}
