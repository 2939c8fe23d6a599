/*
 * Posts the user's JSON to the user endpoint under that user's id and returns the reply body as a
 * string.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.model.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateUserInfoRequest {

    public static final String TAG = UpdateUserInfoRequest.class.getSimpleName();

    public static String api = "/pfn/v2/user";

    /**
     * Returns the body only on status 200; otherwise, or for a null user or on any exception, it
     * returns "". The path is api + "/" + userId, for example "/pfn/v2/user/42".
     */
    public static String updateUserInfo(Context context, User user) {
        StringBuilder result = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        try {
            if (user != null) {
                String userJsonStr = user.toJsonObject().toString();
                HttpPost httpPost = HttpMethodHelper.getHttpPost(api + "/" + user.userId, userJsonStr);
                Log.i(TAG, "updateUserInfo client sent userjson = " + userJsonStr);
                // The user JSON is sent as the UTF-8 request body.
                httpPost.setEntity(new StringEntity(userJsonStr, "UTF-8"));
                response = client.execute(httpPost);
                Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    result.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                }
                Log.i(TAG, "updateUserInfo server return result = " + result.toString());
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

        } finally {
            client.getConnectionManager().shutdown();
        }
        return result.toString();
    }
}
