/*
 * Adds the owning userId to a category score and maps all four values to the category table's
 * columns through getContentValues.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.CategoryTable;
import com.ixrovex.tdv.rockoftalk.json.CategoryPreferenceJsonObject;

/**
 * A category score of the user as the category table holds it.
 */
public class CategoryPreference extends CategoryPreferenceJsonObject {

    public String userId;

    /**
     * The score is put as a double, and a null id or name is stored as SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CategoryTable.CATEGORY_ID, categoryId);
        cv.put(CategoryTable.USER_ID, userId);
        cv.put(CategoryTable.CATEGORY_NAME, categoryName);
        cv.put(CategoryTable.CATEGORY_SCORE, categoryScore);
        return cv;
    }
}
