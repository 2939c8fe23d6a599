/*
 * Stores a user location in the my_locations table. The Cursor constructor reads one row back by
 * column name, and getContentValues writes one. Both directions share the coordinate and address
 * fields inherited from LocationJsonObject, so a location parsed from the server can be saved with
 * the same fields.
 */
package com.ixrovex.tdv.rockoftalk.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyLocationsTable;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;

/**
 * A location of the user as the my_locations table holds it ("home" or "work").
 */
public class Location extends LocationJsonObject {

    public String _id;
    public String userId;
    public String locationName;

    public Location() {
        super();
    }

    /**
     * The cursor must be positioned on a row and hold every listed column. getColumnIndex returns
     * -1 for a missing column, and reading index -1 throws.
     */
    public Location(Cursor cursor) {
        _id = cursor.getString(cursor.getColumnIndex(MyLocationsTable._ID));
        userId = cursor.getString(cursor.getColumnIndex(MyLocationsTable.USER_ID));
        locationName = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_NAME));
        lat = cursor.getDouble(cursor.getColumnIndex(MyLocationsTable.LOCATION_LAT));
        lon = cursor.getDouble(cursor.getColumnIndex(MyLocationsTable.LOCATION_LONG));
        street = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_STREET));
        city = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_CITY));
        state = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_STATE));
        country = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_COUNTRY));
        zipCode = cursor.getString(cursor.getColumnIndex(MyLocationsTable.LOCATION_ZIPCODE));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(MyLocationsTable.USER_ID, userId);
        cv.put(MyLocationsTable.LOCATION_NAME, locationName);
        // The pair is also stored joined, besides the two separate columns that the Cursor
        // constructor reads. For example, lat 48.5 and lon 2.25 give "48.5,2.25".
        cv.put(MyLocationsTable.LOCATION_LAT_LONG, lat + "," + lon);
        cv.put(MyLocationsTable.LOCATION_LAT, String.valueOf(lat));
        cv.put(MyLocationsTable.LOCATION_LONG, String.valueOf(lon));
        cv.put(MyLocationsTable.LOCATION_STREET, street);
        cv.put(MyLocationsTable.LOCATION_CITY, city);
        cv.put(MyLocationsTable.LOCATION_STATE, state);
        cv.put(MyLocationsTable.LOCATION_COUNTRY, country);
        cv.put(MyLocationsTable.LOCATION_ZIPCODE, zipCode);
        // The timestamp is taken at every call, so each write records when the row was last saved;
        // the Cursor constructor does not read it back.
        cv.put(MyLocationsTable.LOCATION_TIME, System.currentTimeMillis());
        return cv;
    }
}
