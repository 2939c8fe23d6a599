/*
 * Reads the suggested-topics response into a TopicPreferenceListJsonObject. parseTopic also reads
 * each entry of the user's topicPreferences array in UserJsonParser.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceListJsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json parser for the topics the server suggests: {"result":[{categoryName, topicName, prefScore}]}.
 */
public class TopicsJsonParser {
    private static final String TAG = TopicsJsonParser.class.getSimpleName();

    /**
     * Returns null for an empty or malformed string.
     */
    public static TopicPreferenceListJsonObject parseSuggestedTopics(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse suggested topics error, string is empty!");
            return null;
        }
        try {
            // This follows the same contract as the other suggestion parsers: a missing result
            // gives an empty list, and null means empty input or JSON that failed to parse,
            // including any element that is not an object.
            JSONArray result = new JSONObject(jsonString).optJSONArray("result");
            TopicPreferenceListJsonObject topics = new TopicPreferenceListJsonObject();
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    topics.topicsList.add(parseTopic(result.getJSONObject(i)));
                }
            }
            return topics;
        } catch (JSONException e) {
            Log.e(TAG, "parse suggested topics error: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * json is used without a check, so it must not be null.
     */
    static TopicPreferenceJsonObject parseTopic(JSONObject json) {
        TopicPreferenceJsonObject topic = new TopicPreferenceJsonObject();
        topic.categoryName = optString(json, "categoryName");
        topic.topicName = optString(json, "topicName");
        // A missing score reads as 0, which TopicPreferenceJsonObject.turnToPriority maps to NONE.
        // A score of 2.5, for example, maps to MEDIUM because it is at least 2 and below 4.
        topic.prefScore = json.optDouble("prefScore", 0);
        return topic;
    }

    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
