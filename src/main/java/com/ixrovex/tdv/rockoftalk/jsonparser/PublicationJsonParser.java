/*
 * Reads the suggested-publications response into a list of SubscriptionJsonObject.
 * parsePublication is also what UserJsonParser uses for each entry of the user's subscriptions
 * array.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Json parser for the publications the server suggests: {"result":[{publisherName, publisherCode, paid}]}.
 */
public class PublicationJsonParser {
    private static final String TAG = PublicationJsonParser.class.getSimpleName();

    /**
     * Returns null for an empty or malformed string.
     */
    public static List<SubscriptionJsonObject> parseSuggestedPublication(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse suggested publications error, string is empty!");
            return null;
        }
        try {
            // An absent result gives an empty list. Null is returned only for empty input,
            // unparsable JSON or a result element that is not an object, and the caller must check
            // for it.
            JSONArray result = new JSONObject(jsonString).optJSONArray("result");
            List<SubscriptionJsonObject> publications = new ArrayList<SubscriptionJsonObject>();
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    publications.add(parsePublication(result.getJSONObject(i)));
                }
            }
            return publications;
        } catch (JSONException e) {
            Log.e(TAG, "parse suggested publications error: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Unlike LocationsJsonParser.parseLocation there is no null check, so json must not be null.
     * paid defaults to false when absent, and optBoolean also accepts the strings "true" and
     * "false".
     */
    static SubscriptionJsonObject parsePublication(JSONObject json) {
        SubscriptionJsonObject publication = new SubscriptionJsonObject();
        publication.publisherName = optString(json, "publisherName");
        publication.publisherCode = optString(json, "publisherCode");
        publication.paid = json.optBoolean("paid", false);
        return publication;
    }

    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
