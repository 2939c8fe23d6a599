/*
 * Carries one publication's name, code and paid flag between the server and the app:
 * PublicationJsonParser fills it from JSON, castToSubscription copies the three values into a
 * MyPublication, and toJson writes them back under the same keys that parser reads.
 */
package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.model.MyPublication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A publication (news source) as the server sends and takes it.
 */
public class SubscriptionJsonObject {
    private static final String TAG = "[TDV]SubscriptionJsonObject";
    public String publisherName;
    public String publisherCode;
    public boolean paid;

    public MyPublication castToSubscription() {
        MyPublication publication = new MyPublication();
        publication.publisherName = this.publisherName;
        publication.publisherCode = this.publisherCode;
        publication.paid = this.paid;
        return publication;
    }

    /**
     * A JSONException is only logged, so the caller always gets an object, holding whatever keys
     * were put before the failure.
     */
    public JSONObject toJson() {
        JSONObject subscriptionJson = new JSONObject();
        try {
            subscriptionJson.put("publisherName", publisherName);
            subscriptionJson.put("publisherCode", publisherCode);
            subscriptionJson.put("paid", paid);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return subscriptionJson;
    }
}
