/*
 * Records one user action on an article or category by posting it as JSON to the app server.
 * Callers use the one shared instance. onRequest blocks on the network and returns whether the
 * reply carried status OK. onRequestOnBackground queues that same call on a single worker thread,
 * so queued actions are sent one at a time in the order they were queued. After sending, onRequest
 * hands the response to the superclass's makeResponse; onResponse parses a reply's status field
 * into the status field, and onRequest compares that field afterwards.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserActionRequest extends AbsRequest
{
    private static final String TAG = "[TDV]UserActionRequest";
    //AppServer API CONSTANTS
    private static final String API_URL = "/pfn/v2/recordUserAction";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static UserActionRequest ourInstance = new UserActionRequest();
    /**
     * Last status value parsed from a reply; it belongs to the single instance, so every call
     * reads and writes the same field.
     */
    public String status;

    /**
     * One worker thread runs background requests strictly one after another in submission order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public static UserActionRequest getInstance() {
        return ourInstance;
    }

    private UserActionRequest() {
    }

    @Override
    String getLogTag()
    {
        return TAG;
    }

    public void onRequestOnBackground(final String articleId, final ItemType itemType, final ActionType actionType) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the application's base context rather than any caller's context.
                UserActionRequest.this.onRequest(NewsPlayApplication.getInstance().getBaseContext(), articleId, itemType, actionType);
            }
        });
    }

    public boolean onRequest(final Context context, final String articleId, final ItemType itemType, final ActionType actionType) {
        boolean ret = false;
        // Clears a leftover value so a previous OK cannot make this call succeed; a null status
        // stays null, which also fails the OK check below.
        if (!TextUtils.isEmpty(status)) {
            status = "";
        }

        // A new client is made for each call, and the finally block shuts its connection manager
        // down even on the early return below.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            User currentUser = UserHelper.getCurrentUser(context);

            if (null == currentUser) {
                // With no signed-in user, nothing is sent and the call reports failure.
                return false;
            } else {

                String userId = currentUser.userId;
                Gson gson = new Gson();
                UserActionArrayBean userActionArrayBean = new UserActionArrayBean();
                ArrayList<UserActionBean> userActions = new ArrayList<UserActionBean>(1);
                UserActionBean userActionBean = new UserActionBean();
                userActionBean.userId = userId;
                userActionBean.itemId = articleId;
                userActionBean.itemType = itemType.value();
                userActionBean.actionType = actionType.value();
                // The fixed string skip is sent for every action type; the action itself travels
                // in actionType.
                userActionBean.actionValue = "skip";
                // Milliseconds since the epoch, sent as a decimal string.
                userActionBean.timeStamp = String.valueOf(System.currentTimeMillis());
                userActions.add(userActionBean);
                userActionArrayBean.userActions = userActions;
                gson.toJson(userActionArrayBean);

                HttpPost httppost = HttpMethodHelper.getHttpPost(API_URL,gson.toJson(userActionArrayBean));
                httppost.setEntity(new StringEntity(gson.toJson(userActionArrayBean), "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "statusCode : " + statusCode);
                super.makeResponse(context, response);

                // For example, a reply of {"status":"ok"} leaves "ok" here and the call returns
                // true; a missing, null or different status returns false.
                if ("OK".equalsIgnoreCase(status)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            // Any failure, network or parsing, is only logged, and ret stays false.
            Log.e(TAG, e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return ret;
    }

    @Override
    void onResponse(Reader respReader, InputStream respInpStream, String contentType, String contentEncoding, long contentLength, Header[] headers)
    {
        JsonReader jsonReader = new JsonReader(respReader);
        try {
            parse(jsonReader);
        } catch (IOException e) {
            //Do Nothing here. This exception does not cause any problem
        }
    }

    private void parse(JsonReader reader) throws IOException
    {
        // A null reader leaves status unchanged.
        if (reader == null) return;

        reader.beginObject();
        while(reader.hasNext()) {
            String paramName = reader.nextName();

            // The key is matched case-insensitively and other keys are skipped with their nested
            // content. A JSON null leaves status as it was, and a later status key overwrites an
            // earlier one.
            if (Vocabulary.STATUS.equalsIgnoreCase(paramName)
            && JsonToken.NULL != reader.peek()) {
                status = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * value() gives the string sent as itemType, written in upper case.
     */
    public static enum ItemType {
        NEWSARTICLE("NEWSARTICLE"),
        CATEGORY("CATEGORY");

        private ItemType(String typeName) {
            mTypeName = typeName;
        }

        public String value() {
            return mTypeName;
        }

        private String mTypeName;
    }

    /**
     * value() gives the string sent as actionType, for example SKIP gives "Skip".
     */
    public static enum ActionType {
        DELETE("Delete"),
        SKIP("Skip"),
        MORE("More"),
        CLICK("Click");

        private ActionType(String typeName) {
            mTypeName = typeName;
        }

        public String value() {
            return mTypeName;
        }

        private String mTypeName;
    }
}
