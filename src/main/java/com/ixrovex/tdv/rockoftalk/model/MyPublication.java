/*
 * Maps a row of the publication table to an object and back: the cursor constructor reads a row,
 * getContentValues gives the values to insert or update, and equals and hashCode compare by
 * publisher code and name. Two rows that differ only in id, user or flags therefore count as one
 * publication, for example in a set or in a list's contains.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyPublicationTable;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;

/**
 * A news source of the user, as the my_publication table holds it. Two publications are the same
 * when their code and name are.
 */
public class MyPublication extends SubscriptionJsonObject {

    public String _id;
    public String userId;
    public boolean isSelect;

    public MyPublication() {
        super();
    }

    /**
     * Any positive value in the select and paid columns reads as true.
     */
    public MyPublication(Cursor cursor) {
        _id = cursor.getString(cursor.getColumnIndex(MyPublicationTable._ID));
        userId = cursor.getString(cursor.getColumnIndex(MyPublicationTable.USER_ID));
        publisherCode = cursor.getString(cursor.getColumnIndex(MyPublicationTable.PUBLICATION_CODE));
        publisherName = cursor.getString(cursor.getColumnIndex(MyPublicationTable.PUBLICATION_NAME));
        isSelect = cursor.getInt(cursor.getColumnIndex(MyPublicationTable.IS_SELECT)) > 0;
        paid = cursor.getInt(cursor.getColumnIndex(MyPublicationTable.PUBLICATION_PAID)) > 0;
    }

    /**
     * _id is left out, so an insert lets the database pick the row id.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(MyPublicationTable.USER_ID, userId);
        cv.put(MyPublicationTable.PUBLICATION_CODE, publisherCode);
        cv.put(MyPublicationTable.PUBLICATION_NAME, publisherName);
        cv.put(MyPublicationTable.IS_SELECT, isSelect ? 1 : 0);
        cv.put(MyPublicationTable.PUBLICATION_PAID, paid ? 1 : 0);
        return cv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyPublication)) return false;
        MyPublication that = (MyPublication) o;
        if (publisherCode != null ? !publisherCode.equals(that.publisherCode) : that.publisherCode != null)
            return false;
        return publisherName != null ? publisherName.equals(that.publisherName) : that.publisherName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0: name "a" and code null give
        // 31 * 97 + 0 = 3007.
        int result = publisherName != null ? publisherName.hashCode() : 0;
        result = 31 * result + (publisherCode != null ? publisherCode.hashCode() : 0);
        return result;
    }
}
