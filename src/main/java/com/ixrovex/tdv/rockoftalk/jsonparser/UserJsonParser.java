/*
 * Rebuilds a User from the server's user JSON, the reverse of UserJsonObject.toJsonObject. Scalars
 * are read directly and the two locations go through LocationsJsonParser.parseLocation. Topic and
 * subscription entries go through the topic and publication parsers, while category entries are
 * built in place. Absent or null keys leave fields at their defaults, so for lists and narration
 * flags "not sent" stays distinct from "sent empty".
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.json.CategoryPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Json parser for the user the server sends: the keys UserJsonObject.toJsonObject writes.
 */
public class UserJsonParser {
    private static final String TAG = UserJsonParser.class.getSimpleName();

    /**
     * Returns null for an empty string or one that is not a user JSON object; a key that is
     * missing or null leaves its field unset (a list stays null).
     */
    public static User parseUserJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse user json error, string is empty!");
            return null;
        }
        try {
            // A string that is not a JSON object makes the constructor throw, which is caught
            // below and turned into null.
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.userId = optString(json, "userId");
            user.userName = optString(json, "userName");
            user.externalId = optString(json, "externalId");
            user.loginEmail = optString(json, "loginEmail");
            user.paidSubscriber = json.optBoolean("paidSubscriber", false);
            user.subscriptionLevel = optString(json, "subscriptionLevel");
            // optJSONObject returns null for a missing or non-object value, and parseLocation
            // passes that null through, so the location stays null.
            user.homeLocation = LocationsJsonParser.parseLocation(json.optJSONObject("homeLocation"));
            user.workLocation = LocationsJsonParser.parseLocation(json.optJSONObject("workLocation"));

            JSONArray topics = json.optJSONArray("topicPreferences");
            // The list is created only when the key holds an array. An absent key leaves it null
            // and an empty array gives an empty list, and UserJsonObject.toJsonObject sends back
            // the same difference. Any element that is not an object throws, and the whole user
            // parse returns null.
            if (topics != null) {
                user.topicPreferenceJsonObjectList = new ArrayList<TopicPreferenceJsonObject>();
                for (int i = 0; i < topics.length(); i++) {
                    user.topicPreferenceJsonObjectList.add(TopicsJsonParser.parseTopic(topics.getJSONObject(i)));
                }
            }
            JSONArray subscriptions = json.optJSONArray("subscriptions");
            if (subscriptions != null) {
                user.subscriptionJsonObjectList = new ArrayList<SubscriptionJsonObject>();
                for (int i = 0; i < subscriptions.length(); i++) {
                    user.subscriptionJsonObjectList.add(PublicationJsonParser.parsePublication(subscriptions.getJSONObject(i)));
                }
            }
            JSONArray categories = json.optJSONArray("categoryPreferences");
            if (categories != null) {
                user.categoryPreferencesJsonObjectList = new ArrayList<CategoryPreferenceJsonObject>();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);
                    CategoryPreferenceJsonObject category = new CategoryPreferenceJsonObject();
                    category.categoryId = optString(c, "categoryId");
                    category.categoryName = optString(c, "categoryName");
                    // Category entries are read here rather than by a shared parser, and a missing
                    // score becomes 0.
                    category.categoryScore = c.optDouble("categoryScore", 0);
                    user.categoryPreferencesJsonObjectList.add(category);
                }
            }
            user.notificationPreference = json.optJSONObject("notificationPreference");
            user.pushNotificationPreference = json.optJSONObject("pushNotificationPreference");
            // The flags are Boolean, not boolean, so they stay null unless a value is present.
            // getBoolean also accepts the strings "true" and "false" but throws on any other
            // value, which fails the whole parse.
            if (json.has("isHumanNarration") && !json.isNull("isHumanNarration")) {
                user.isHumanNarration = json.getBoolean("isHumanNarration");
            }
            if (json.has("fullBodyNarrationOnly") && !json.isNull("fullBodyNarrationOnly")) {
                user.fullBodyNarrationOnly = json.getBoolean("fullBodyNarrationOnly");
            }
            return user;
        } catch (JSONException e) {
            Log.e(TAG, "parse user json error: " + e.getLocalizedMessage());
            return null;
        }
    }

    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
