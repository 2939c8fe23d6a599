/*
 * Carries one category preference from JSON and can turn into the model's CategoryPreference,
 * copying all three fields, or into a JSONObject.
 */
package com.ixrovex.tdv.rockoftalk.json;

import android.util.Log;

import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPreferenceJsonObject {
    private static final String TAG = "[TDV]CategoryPreferenceJsonObject";
    public String categoryId;
    public String categoryName;
    public double categoryScore;

    public CategoryPreference castToCategoryPreference() {
        CategoryPreference cp = new CategoryPreference();
        cp.categoryId = this.categoryId;
        cp.categoryName = this.categoryName;
        cp.categoryScore = this.categoryScore;
        return cp;
    }

    public JSONObject toJson() {
        // Only the name and score are written, not categoryId. A null name leaves the key out. A
        // NaN or infinite score makes put throw, which is logged, and the object is returned
        // without the score.
        JSONObject categoryJson = new JSONObject();
        try {
            categoryJson.put("categoryName", categoryName);
            categoryJson.put("categoryScore", categoryScore);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return categoryJson;
    }
}
