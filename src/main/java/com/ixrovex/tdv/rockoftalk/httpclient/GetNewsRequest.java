package com.ixrovex.tdv.rockoftalk.httpclient;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a page of the user's news, for the user's own feed, for one channel (its affiliate
 * code) or for a list of publisher codes joined by commas.
 */
public class GetNewsRequest {

    private static final String TAG = GetNewsRequest.class.getSimpleName();
    private static final String API_URL = "/pfn/v3/news/%1$s";
    private static final int ONEMINUTE = 1000 * 60;

    /**
     * The affiliate code of the last channel fetched; the share text puts it in place of "www"
     * in a story's link. "www" until a channel is fetched, so the link stays as it is.
     */
    public static String LAST_AFFI = "www";

    public static TDVApiResult getNews(String userId, String sequenceToken) {
        return getNews(userId, sequenceToken, null);
    }

    /**
     * SUCCESS carries the body of a 200 response; any other status or an exception gives FAIL with
     * the body or the error message.
     */
    public static TDVApiResult getNews(String userId, String sequenceToken, String affiliate) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            StringBuilder query = new StringBuilder("?location=");
            String currLocation = new CurrentLocationHelper().getCurrLocation(NewsPlayApplication.getInstance().getBaseContext());
            if (!TextUtils.isEmpty(currLocation)) {
                query.append(URLEncoder.encode(currLocation, "UTF-8"));
            }
            if (!TextUtils.isEmpty(sequenceToken)) {
                query.append("&sequenceToken=").append(URLEncoder.encode(sequenceToken, "UTF-8"));
            }
            long driveTime = calculateDriveTime();
            if (driveTime > 0) {
                query.append("&driveTime=").append(driveTime);
            }
            query.append("&timezoneOffset=").append(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
            if (!TextUtils.isEmpty(affiliate)) {
                query.append("&affiliate=").append(URLEncoder.encode(affiliate, "UTF-8"));
                LAST_AFFI = affiliate;
            }

            HttpGet httpGet = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userId), query.toString());
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "utf-8") : "";
            Log.d(TAG, "statusCode : " + statusCode);
            if (statusCode == 200) {
                return new TDVApiResult(body, TDVApiResult.EnumResult.SUCCESS);
            }
            return new TDVApiResult(body, TDVApiResult.EnumResult.FAIL);
        } catch (Exception e) {
            Log.e(TAG, "getNews() -> " + e.toString());
            return new TDVApiResult(e.toString(), TDVApiResult.EnumResult.FAIL);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Minutes of the drive the feed is cut to. Nothing in the app sets a drive, so this is 0 and
     * no driveTime is sent.
     */
    public static long calculateDriveTime() {
        return 0;
    }
}
