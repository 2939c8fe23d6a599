// Stand-in for the Facebook SDK (com.facebook.GraphRequest), which no registry serves: the "me"
// request answers, on the main thread, the signed-in account's fields that were asked for
// (id, name, first_name, last_name, email), or null when the token is not the current one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Facebook SDK, whose executeAsync sends the request to the Graph API and returns a
 * GraphRequestAsyncTask, this one makes no network call and returns nothing. It derives first_name
 * and last_name by splitting the set name at its last space, so "Mary Ann Smith" gives "Mary Ann"
 * and "Smith".
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                String name = FacebookSdk.getAccountName();
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()
                        || accessToken.isExpired() || name == null) {
                    error = "An active access token must be used to query information about the current user.";
                } else {
                    try {
                        me = answer(name, FacebookSdk.getAccountEmail());
                    } catch (JSONException e) {
                        error = e.toString();
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me, error));
                }
            }
        });
    }

    private JSONObject answer(String name, String email) throws JSONException {
        String trimmed = name.trim();
        int space = trimmed.lastIndexOf(' ');
        String firstName = space > 0 ? trimmed.substring(0, space) : trimmed;
        String lastName = space > 0 ? trimmed.substring(space + 1) : "";
        JSONObject all = new JSONObject();
        all.put("id", accessToken.getUserId());
        all.put("name", trimmed);
        all.put("first_name", firstName);
        all.put("last_name", lastName);
        if (email != null) {
            all.put("email", email);
        }
        String fields = parameters != null ? parameters.getString("fields") : null;
        if (fields == null) {
            JSONObject me = new JSONObject();
            me.put("id", all.get("id"));
            me.put("name", all.get("name"));
            return me;
        }
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            String key = field.trim();
            if (all.has(key)) {
                me.put(key, all.get(key));
            }
        }
        return me;
    }
}
