/*
 * Reads one user's category rows from the content provider and turns each into CategoryPreference
 * JSON, collected in an array.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.CategoryTable;
import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;

import org.json.JSONArray;

public class CategoryHelper {
	private static final String TAG = CategoryHelper.class.getSimpleName();

    /**
     * A null or empty userId, a null cursor or no matching rows each give an empty JSONArray,
     * never null.
     */
    public static JSONArray getCategoryByUser(String userId)
    {
        Context context = NewsPlayApplication.getInstance();
        JSONArray categoryJsonArray = new JSONArray();
        if (!StringUtils.isEmpty(userId))
        {
            Cursor c = context.getContentResolver().query(UriHelper.getUri(CategoryTable.TABLE_NAME, ""),
                    null,
                    CategoryTable.USER_ID + " = ? ",
                    new String[] {userId},
                    null);
            // moveToFirst is false for an empty result, so the do-while body runs only when at
            // least one row exists.
            if (c!=null && c.moveToFirst())
            {
                do
                {
                    CategoryPreference cp = new CategoryPreference();
                    cp.categoryName = c.getString(c.getColumnIndex(CategoryTable.CATEGORY_NAME));
                    cp.categoryScore = c.getDouble(c.getColumnIndex(CategoryTable.CATEGORY_SCORE));
                    Log.d(TAG, "categoryName: " + cp.categoryName + "; categoryScore: " + cp.categoryScore);
                    // a stored score of 99 is reported as 0
                    if (cp.categoryScore == 99)
                        cp.categoryScore = 0;
                    categoryJsonArray.put(cp.toJson());
                } while (c.moveToNext());
            }
            // The cursor is closed whether or not it had rows, once reading is done.
            if (c!=null && !c.isClosed())
                c.close();
        }
        return categoryJsonArray;
    }
}
