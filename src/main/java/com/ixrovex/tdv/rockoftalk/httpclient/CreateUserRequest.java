package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.json.DeviceInfoJsonObject;
import com.ixrovex.tdv.rockoftalk.model.DeviceInfo;
import com.ixrovex.tdv.rockoftalk.utils.DeviceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Creates a new user on the server for this device: posts {"deviceInfo": {...}} to
 * /pfn/v2/user and gets the new user's JSON back.
 */
public class CreateUserRequest {

    private static final String TAG = CreateUserRequest.class.getSimpleName();
    private static final String API = "/pfn/v2/user";

    /**
     * Returns the user JSON of a 200 response, or null on any other status or an exception, so
     * the caller can try again.
     */
    public static String createUser(Context context) {
        HttpClient client = new DefaultHttpClient();
        try {
            DeviceInfo device = DeviceHelper.getDeviceInfo();
            DeviceInfoJsonObject deviceInfoJson = new DeviceInfoJsonObject();
            deviceInfoJson.deviceId = device.deviceId;
            deviceInfoJson.osName = device.osName;
            deviceInfoJson.osVersion = device.osVersion;
            JSONObject body = new JSONObject();
            body.put("deviceInfo", deviceInfoJson.toJsonObject());

            HttpPost httpPost = HttpMethodHelper.getHttpPost(API, body.toString());
            httpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "resCode = " + statusCode);
            if (statusCode == 200) {
                return EntityUtils.toString(response.getEntity(), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "createUser() -> " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
