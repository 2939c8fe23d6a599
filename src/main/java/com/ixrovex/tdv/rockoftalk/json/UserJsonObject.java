/*
 * Builds the JSON that sends the user's profile to the server, and UserJsonParser reads the same
 * keys on the way back. Scalar fields are put unconditionally, while locations and lists are put
 * only when set, each element through its own toJson. When no category list was given, the
 * category scores are taken from the category table instead. That fallback needs the application
 * instance, so with no running app the categoryPreferences key is left out.
 */
package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.utils.CategoryHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The user as the server sends and takes it. UserJsonParser reads the keys toJsonObject writes.
 * A list left null is not sent, so the server keeps what it has; the category scores are then
 * read from the category table.
 */
public class UserJsonObject {
    private static final String TAG = "[TDV]UserJsonObject";

    public String userId;
    public String userName;
    public String externalId;
    public String loginEmail;
    public boolean paidSubscriber;
    public String subscriptionLevel;
    public LocationJsonObject homeLocation;
    public LocationJsonObject workLocation;
    public List<TopicPreferenceJsonObject> topicPreferenceJsonObjectList;
    public List<SubscriptionJsonObject> subscriptionJsonObjectList;
    public List<CategoryPreferenceJsonObject> categoryPreferencesJsonObjectList;
    public JSONObject notificationPreference;
    public JSONObject pushNotificationPreference;
    public Boolean isHumanNarration;
    public Boolean fullBodyNarrationOnly;

    public JSONObject toJsonObject() {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("userId", userId);
            userJson.put("userName", userName);
            userJson.put("externalId", externalId);
            userJson.put("loginEmail", loginEmail);
            userJson.put("paidSubscriber", paidSubscriber);
            userJson.put("subscriptionLevel", subscriptionLevel);
            if (homeLocation != null) {
                userJson.put("homeLocation", homeLocation.toJsonObject());
            }
            if (workLocation != null) {
                userJson.put("workLocation", workLocation.toJsonObject());
            }
            // An empty list still writes an empty array, which differs from a null list that
            // leaves the key out.
            if (topicPreferenceJsonObjectList != null) {
                JSONArray topics = new JSONArray();
                for (TopicPreferenceJsonObject topic : topicPreferenceJsonObjectList) {
                    topics.put(topic.toJson());
                }
                userJson.put("topicPreferences", topics);
            }
            if (subscriptionJsonObjectList != null) {
                JSONArray subscriptions = new JSONArray();
                for (SubscriptionJsonObject subscription : subscriptionJsonObjectList) {
                    subscriptions.put(subscription.toJson());
                }
                userJson.put("subscriptions", subscriptions);
            }
            // The order is the explicit list first, then the category table rows for this userId,
            // and otherwise no key at all.
            if (categoryPreferencesJsonObjectList != null) {
                JSONArray categories = new JSONArray();
                for (CategoryPreferenceJsonObject category : categoryPreferencesJsonObjectList) {
                    categories.put(category.toJson());
                }
                userJson.put("categoryPreferences", categories);
            } else if (NewsPlayApplication.getInstance() != null) {
                // the scores the sections screen keeps in the category table
                userJson.put("categoryPreferences", CategoryHelper.getCategoryByUser(userId));
            }
            // With Android's org.json, putting a null value removes the key, so an unset
            // preference or a null Boolean narration flag is not sent at all rather than sent as
            // JSON null.
            userJson.put("notificationPreference", notificationPreference);
            userJson.put("pushNotificationPreference", pushNotificationPreference);
            userJson.put("isHumanNarration", isHumanNarration);
            userJson.put("fullBodyNarrationOnly", fullBodyNarrationOnly);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return userJson;
    }
}
