/*
 * Posts user-action records to the recordUserAction endpoint as a JSON object whose single
 * "userActions" key holds an array. sendToServer sends the whole array kept by the application,
 * and only when it is non-empty. sendSingleRequest wraps one action built from its arguments into
 * a one-element array. Both use a fresh HTTP client per call, shut it down in finally, and log
 * rather than rethrow any failure. Neither returns the server's reply.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.json.UserActionJson;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordUserActionRequest {

    private static final String TAG = RecordUserActionRequest.class.getSimpleName();
    private static String api = "/pfn/v2/recordUserAction";

    /**
     * Sends nothing when the application's action array is null or has length 0. The array is read
     * again at each use rather than kept in a local variable.
     */
    public static void sendToServer() {
        StringBuilder result = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        HttpResponse response;

        try {

            if ((NewsPlayApplication.getInstance().getRecordUserActionArray() != null) && (NewsPlayApplication.getInstance().getRecordUserActionArray().length() > 0)) {


                JSONObject finalActionObject = new JSONObject();

                // The stored array is nested as-is, giving a body such as
                // {"userActions":[{...},{...}]}.
                finalActionObject.put("userActions", NewsPlayApplication.getInstance().getRecordUserActionArray());
                Log.d(TAG, "Data to send: " + finalActionObject.toString());
                HttpPost httpPost = HttpMethodHelper.getHttpPost(api, finalActionObject.toString());

                // The body is sent as UTF-8 JSON text.
                httpPost.setEntity(new StringEntity(finalActionObject.toString(), "UTF-8"));
                response = client.execute(httpPost);

                Log.d(TAG, "resCode = " + response.getStatusLine().getStatusCode());
                Log.d(TAG, "result = " + response.getStatusLine().getReasonPhrase());

                // The 200 body is read only so that it can be logged; on other statuses result
                // stays empty.
                if (response.getStatusLine().getStatusCode() == 200) {
                    result.append(EntityUtils.toString(response.getEntity(), "utf-8"));

                } else
                    Log.e(TAG, "Error in the response from the server");
                Log.d(TAG, "result = " + result.toString());

            }
        } catch (Exception e) {
            Log.e(TAG, "Error in sending data to server");
        } finally {
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * Records one action right away instead of adding it to the shared array. A null userId skips
     * the whole request. The timestamp is passed unchanged into UserActionJson.
     */
    public static void sendSingleRequest(String userId, String itemId, String itemType, String actionType, String actionValue, long timeStamp) {

        StringBuilder result = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        Log.i("sendUserActionForNotif", "sendSingleRequest()");

        if (userId != null) {

            HttpResponse response;

            try {

                // Push-notification actions get an extra log trail under the
                // "sendUserActionForNotif" tag, before sending and after the reply.
                if ("PUSHNOTIFICATION".equalsIgnoreCase(actionType)) {
                    Log.i("sendUserActionForNotif", "sendSingleRequest \n" +
                            "userId=" + userId + "\n" +
                            "itemId=" + itemId + "\n" +
                            "itemType=" + itemType + "\n" +
                            "actionType=" + actionType + "\n" +
                            "actionValue=" + actionValue + "\n" +
                            "timeStamp=" + timeStamp);
                }
                UserActionJson useractionObject = new UserActionJson(userId, itemId, itemType, actionType, actionValue, timeStamp);

                JSONObject finalActionObject = new JSONObject();
                JSONArray quickSendArray = new JSONArray();

                // A one-element array keeps the same "userActions" body shape that sendToServer
                // uses.
                quickSendArray.put(useractionObject.toJson());
                finalActionObject.put("userActions", quickSendArray);
                Log.d(TAG, "Data to send: " + finalActionObject.toString());
                HttpPost httpPost = HttpMethodHelper.getHttpPost(api, finalActionObject.toString());

                httpPost.setEntity(new StringEntity(finalActionObject.toString(), "UTF-8"));
                response = client.execute(httpPost);

                Log.d(TAG, "resCode = " + response.getStatusLine().getStatusCode());
                Log.d(TAG, "result = " + response.getStatusLine().getReasonPhrase());
                if ("PUSHNOTIFICATION".equalsIgnoreCase(actionType)) {
                    Log.i("sendUserActionForNotif", "result \n" +
                            "resCode= " + response.getStatusLine().getStatusCode() + "\n" +
                            "result=" + response.getStatusLine().getReasonPhrase());
                }

                if (response.getStatusLine().getStatusCode() == 200) {
                    result.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                    Log.d(TAG, "response = " + result.toString());
                } else {
                    Log.e(TAG, "Error in the response from the server");
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Send single request error");

            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

}
