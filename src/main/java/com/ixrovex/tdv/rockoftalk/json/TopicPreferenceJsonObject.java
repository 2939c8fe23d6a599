package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyInterestPriority;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic preference as the server sends and takes it: category, topic name and score.
 */
public class TopicPreferenceJsonObject {
    private static final String TAG = "[TDV]TopicPreferenceJsonObject";
    public String categoryName;
    public String topicName;
    public double prefScore;

    /**
     * Copies category, topic name and score, with the priority the score stands for.
     */
    public MyInterest castToMyInterest() {
        MyInterest mi = new MyInterest();
        mi.categoryName = this.categoryName;
        mi.topicName = this.topicName;
        mi.prefScore = this.prefScore;
        mi.interestPriority = turnToPriority();
        return mi;
    }

    /**
     * Score 4 and up is LARGE, 2 and up MEDIUM, above 0 LOW, else NONE.
     */
    public MyInterestPriority turnToPriority() {
        if (prefScore >= 4) {
            return MyInterestPriority.LARGE;
        } else if (prefScore >= 2) {
            return MyInterestPriority.MEDIUM;
        } else if (prefScore > 0) {
            return MyInterestPriority.LOW;
        }
        return MyInterestPriority.NONE;
    }

    public JSONObject toJson() {
        JSONObject topicJson = new JSONObject();
        try {
            topicJson.put("categoryName", categoryName);
            topicJson.put("topicName", topicName);
            topicJson.put("prefScore", prefScore);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return topicJson;
    }
}
