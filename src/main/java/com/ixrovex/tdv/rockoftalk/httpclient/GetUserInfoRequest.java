/*
 * Fetches a user's profile from the server and returns the raw response body as a string, or an
 * empty string on failure or any status other than 200.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetUserInfoRequest {
    public static final String TAG = "[TDV]GetUserInfoRequest";
    public static  String api;
    static {

        api =  HttpMethodHelper.serverVersion + "user/";

    }

    public static String getUserInfo(String userID){

        StringBuilder builder = new StringBuilder();


        HttpClient client = new DefaultHttpClient();

        try {
            // The user id is added to the path, so unlike query values it is covered by the
            // signature. For userID "42" the signed command is serverVersion followed by
            // "user/42".
            HttpGet req = HttpMethodHelper.getHttpGet(api+userID,"");

            HttpResponse httpResponse = client.execute(req);

            int resCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG,"resCode = " + resCode);

            // Anything but 200 leaves the result empty, which looks the same as an empty body.
            if (resCode==200) {

                HttpEntity entity = httpResponse.getEntity();
                builder.append(EntityUtils.toString(entity, "utf-8"));
            }

            Log.d(TAG, "result = " + builder.toString());
        } catch (Exception e) {

            Log.e(TAG,e.toString());

        } finally {
            // Shuts down the per-call client on every path.
            client.getConnectionManager().shutdown();
        }
        return  builder.toString();
    }
}
