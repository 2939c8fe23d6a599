/*
 * Builds Apache HTTP GET and POST requests for the server API, each carrying a signed
 * Authorization header. The string to sign joins the method, a GMT date and the command path with
 * newlines, and for POST also the body. That string goes through HMacSha1Helper.hmac_sha256. The
 * same formatted date is sent in X-PFN-Date, together with the partner id.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.ixrovex.tdv.BrandPermission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpMethodHelper {
    private static final String TAG = HttpMethodHelper.class.getSimpleName();
    private static SimpleDateFormat simpleDateFormat;
    static {
        // The date is always rendered in GMT with English day and month names, whatever the
        // device's locale and zone.
        simpleDateFormat = new SimpleDateFormat("EEE, d LLL yyyy HH:mm:ss zzzz", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static String formatDate(Date time) {
        // SimpleDateFormat is not thread-safe, so every format call locks the shared instance.
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(time);
        }
    }

    
   /**
    * Path prefix that the request classes copy into their command strings, usually when their own
    * class loads.
    */
   public static String serverVersion = "/pfn/v1/";

    /**
     * Scheme, host and port. The command and any query are appended to this.
     */
    public static String baseUrl = "http://api.newsapp.example:80";

    public static HttpPost getHttpPost(String command,String body) {

        // One Date serves both the signed string and the header, so both get the same text.
        Date time = new Date();

        // For a command "/pfn/v1/x" and body "b", the signed text is "POST", the date, "/pfn/v1/x"
        // and "b", separated by newlines.
        String orginalAutonString = "POST" + "\n" + formatDate(time) + "\n" +
                command + "\n" + body;

        Log.d(TAG, "orginalAuthString = " + orginalAutonString);

        String authString = HMacSha1Helper.hmac_sha256(orginalAutonString);

        // The body is only signed here. The caller must attach the same text as the entity, or the
        // server sees a different body from the one signed.
        HttpPost httpPost = new HttpPost(baseUrl + command);

        // add header

        httpPost.addHeader("Authorization", authString);
        httpPost.addHeader("Content-Type", "text/plain; charset=utf-8");
        httpPost.addHeader("X-PFN-Date", formatDate(time));
        httpPost.addHeader("X-PFN-Partner-ID", BrandPermission.partnerId);
        return httpPost;
    }

    public static HttpGet getHttpGet(String command , String param ) {

        Date time = new Date();

        // Only the method, date and command are signed. param is added to the URL below but left
        // out of the signature.
        String orginalAutonString = "GET" + "\n" + formatDate(time) + "\n"
                + command;

        Log.d(TAG, "orginalAuthString = " + orginalAutonString);

        String authString = HMacSha1Helper.hmac_sha256(orginalAutonString);

        // param must already include its leading "?" and be URL-encoded, because it is joined
        // as-is.
        String fullCommand = (baseUrl + command + param);
        Log.d(TAG, "Request: " + fullCommand);
        HttpGet httpGet = new HttpGet(fullCommand);

        // add header

        httpGet.addHeader("Authorization", authString);
        httpGet.addHeader("Content-Type", "application/json; charset=utf-8");
        httpGet.addHeader("X-PFN-Date", formatDate(time));
        httpGet.addHeader("X-PFN-Partner-ID", BrandPermission.partnerId);
        return httpGet;
    }
}
