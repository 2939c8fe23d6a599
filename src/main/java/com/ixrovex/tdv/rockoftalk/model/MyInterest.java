/*
 * Keeps a followed topic, with its priority and selection, in the my_interest table and converts
 * it back to the server's score form. The Cursor constructor reads a row and derives prefScore
 * from the stored priority, getContentValues writes the priority by enum name, and
 * getBackgroundResource picks a tag colour. Equality and hashing use only category and topic name,
 * so lookups in a set or list treat one topic with different priorities or rows as the same
 * interest.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyInterestTable;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;

/**
 * A topic the user follows, as the my_interest table holds it. Two interests are the same when
 * their category and topic name are.
 */
public class MyInterest extends TopicPreferenceJsonObject {

    public String _id;
    public String userId;
    public String interestType;
    /**
     * The default is NONE, so the score and colour code work without a priority. A caller can
     * still set it to null, which getContentValues and getBackgroundResource both handle.
     */
    public MyInterestPriority interestPriority = MyInterestPriority.NONE;
    public boolean isSelect;

    public MyInterest() {
        super();
    }

    public MyInterest(Cursor cursor) {
        _id = cursor.getString(cursor.getColumnIndex(MyInterestTable._ID));
        userId = cursor.getString(cursor.getColumnIndex(MyInterestTable.USER_ID));
        categoryName = cursor.getString(cursor.getColumnIndex(MyInterestTable.INTEREST_CATEGORY));
        topicName = cursor.getString(cursor.getColumnIndex(MyInterestTable.INTEREST_NAME));
        interestType = cursor.getString(cursor.getColumnIndex(MyInterestTable.INTEREST_TYPE));
        // An unknown or missing name falls back to NONE instead of failing the row read, because
        // valueOf throws on names outside the enum.
        String priority = cursor.getString(cursor.getColumnIndex(MyInterestTable.INTEREST_PRIORITY));
        interestPriority = MyInterestPriority.NONE;
        if (priority != null) {
            try {
                interestPriority = MyInterestPriority.valueOf(priority);
            } catch (IllegalArgumentException e) {
                interestPriority = MyInterestPriority.NONE;
            }
        }
        isSelect = cursor.getInt(cursor.getColumnIndex(MyInterestTable.IS_SELECT)) > 0;
        // The score is derived, not stored, and each priority maps to a value inside its own band
        // in turnToPriority. For example, MEDIUM gives 3, which is at least 2 and below 4, so it
        // reads back as MEDIUM.
        prefScore = turnToScore(interestPriority);
    }

    /**
     * The score sent to the server for a priority; TopicPreferenceJsonObject.turnToPriority reads it
     * back.
     */
    private static double turnToScore(MyInterestPriority priority) {
        switch (priority) {
            case LARGE:
                return 5;
            case MEDIUM:
                return 3;
            case LOW:
                return 1;
            default:
                return 0;
        }
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(MyInterestTable.USER_ID, userId);
        cv.put(MyInterestTable.INTEREST_CATEGORY, categoryName);
        cv.put(MyInterestTable.INTEREST_NAME, topicName);
        cv.put(MyInterestTable.INTEREST_TYPE, interestType);
        // The priority is stored as its enum name, the same text the Cursor constructor passes to
        // valueOf.
        cv.put(MyInterestTable.INTEREST_PRIORITY, interestPriority == null ? null : interestPriority.name());
        cv.put(MyInterestTable.IS_SELECT, isSelect ? 1 : 0);
        return cv;
    }

    /**
     * The background of the interest's tag: one colour per priority, grey when not selected.
     */
    public int getBackgroundResource() {
        if (!isSelect || interestPriority == null) {
            return R.color.data_interest_unselected;
        }
        switch (interestPriority) {
            case LARGE:
                return R.color.data_interest_large;
            case MEDIUM:
                return R.color.data_interest_medium;
            case LOW:
                return R.color.data_interest_low;
            default:
                return R.color.data_interest_unselected;
        }
    }

    @Override
    public boolean equals(Object o) {
        // isSelect, the priority, userId and the row id are ignored here and in hashCode, which
        // must stay in step with equals.
        if (this == o) return true;
        if (!(o instanceof MyInterest)) return false;
        MyInterest that = (MyInterest) o;
        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;
        return topicName != null ? topicName.equals(that.topicName) : that.topicName == null;
    }

    @Override
    public int hashCode() {
        int result = categoryName != null ? categoryName.hashCode() : 0;
        result = 31 * result + (topicName != null ? topicName.hashCode() : 0);
        return result;
    }
}
