/*
 * Reads and writes a user's named locations, "home" and "work", in MyLocationsTable through the
 * content resolver, matching rows by user id and location name. The getters take the current user
 * from UserHelper and the application instance. They return null when there is no user or no
 * matching row, and the JSON variants pass that null through. saveLocationToDB queries for an
 * existing row, then updates it or inserts a new one. getSuggestedLocation chains a server request
 * with a JSON parser, and getDestinationLocation returns fixed values.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyLocationsTable;
import com.ixrovex.tdv.rockoftalk.httpclient.GetSuggestedLocationRequest;
import com.ixrovex.tdv.rockoftalk.json.SuggestLocationsListJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.LocationsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.Location;
import com.ixrovex.tdv.rockoftalk.model.User;

import org.json.JSONObject;

public class LocationHelper {
    private static final String TAG = "[TDV]" + LocationHelper.class.getSimpleName();

    /**
     * get home location
     * @return
     */
    public static Location getHomeLocation() {
        // Stays null when there is no current user or no matching row.
        Location home_location = null;

        Context context = NewsPlayApplication.getInstance();
        User user = UserHelper.getCurrentUser(context);

        if (user == null) {
            Log.e(TAG, "get home location error ,as user is null");
        } else {
            // get home location , then return it
            Cursor home_cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                    null,
                    MyLocationsTable.USER_ID + " = ? and " + MyLocationsTable.LOCATION_NAME + " = ?",
                    new String[]{user.userId, "home"}, null);

            // moveToFirst is false on an empty cursor. If duplicate rows exist, only the first one
            // is read.
            if (home_cursor != null && home_cursor.moveToFirst()) {
                home_location = new Location(home_cursor);
            } else {
                Log.i(TAG, "home location is null");
            }

            // The close is checked separately so the cursor is closed whether or not a row was
            // found; any exception from close is swallowed.
            if (home_cursor != null) {
                try {
                    home_cursor.close();
                } catch (Exception e) {}
            }
        }
        return home_location;
    }

    /**
     * 获取用户home location，如果值为null，返回null
     */
    public static JSONObject getHomeJsonObject() {
        // A null location gives a null result rather than an empty JSON object.
        Location home = getHomeLocation();

        return home == null ? null : home.toJsonObject();
    }

    public static JSONObject getWorkJsonObject() {
        Location work = getWorkLocation();

        return work == null ? null : work.toJsonObject();
    }

    /**
     * Same lookup as getHomeLocation with the name "work", except that nothing is logged when no
     * row is found.
     */
    public static Location getWorkLocation() {
        Location work_location = null;

        Context context = NewsPlayApplication.getInstance();
        User user = UserHelper.getCurrentUser(context);

        if (user == null) {
            Log.e(TAG, "get work location error ,as user is null");
        } else {
            // get work location , then return it
            Cursor work_cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                    null,
                    MyLocationsTable.USER_ID + " = ? and " + MyLocationsTable.LOCATION_NAME + " = ?",
                    new String[]{user.userId, "work"},
                    null);

            // Only the first matching row is turned into a Location.
            if (work_cursor != null && work_cursor.moveToFirst()) {
                work_location = new Location(work_cursor);
            }

            if (work_cursor != null) {
                try {
                    work_cursor.close();
                } catch (Exception e) {}
            }
        }
        return work_location;
    }

    /**
     * Builds a new object with constant coordinates and place fields on every call; nothing is
     * read from the database or the user.
     */
    public static Location getDestinationLocation() {
        Location home_location = new Location();
        home_location.lat = 37.26;
        home_location.lon = -122.7;
        home_location.city = "Sunnyvale";
        home_location.state = "CA";
        home_location.country = "USA";
        return home_location;
    }

    /**
     * Passes the raw content from the request helper straight to the parser. What is returned on a
     * failed request depends on those two classes.
     */
    public static SuggestLocationsListJsonObject getSuggestedLocation(String location, int count) {
    	String content = GetSuggestedLocationRequest.getSuggestedLocationFromServer(location, count);
    	return LocationsJsonParser.parseSuggestedLocations(content);
    }

    /**
     * 保存对象的位置信息到数据库中
     * @param context
     * @param user
     */
    public static void saveLocationToDB(Context context, User user, String loction_name) {
        // With no user, nothing is queried or written.
        if (user == null) {
            Log.e(TAG, "save work location error ,user is null");
        } else {
            // This query is used only for its row count, to choose between update and insert.
            Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                    null,
                    MyLocationsTable.USER_ID + " = ? and " + MyLocationsTable.LOCATION_NAME + " = ? ",
                    new String[] {user.userId, loction_name},
                    null);

            Location location;
            // Only the exact name "work" selects the work location; any other name uses
            // homeLocation. For example, "office" would store the home location under the name
            // "office".
            if ("work".equals(loction_name)) {
                location = user.workLocation.castToLocation();
            } else {
                location = user.homeLocation.castToLocation();
            }

            // The user id and name are overwritten so the stored row carries the same keys the
            // update's where clause matches on.
            location.userId = user.userId;
            location.locationName = loction_name;

            ContentValues values = location.getContentValues();

            // A count above zero updates every matching row. A null or empty cursor leads to an
            // insert.
            if (cursor != null && cursor.getCount() > 0) {
                context.getContentResolver().update(
                        UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                        values,
                        MyLocationsTable.USER_ID + " = ? and " + MyLocationsTable.LOCATION_NAME + " = ? ",
                        new String[]{user.userId, loction_name});
            } else {
                context.getContentResolver().insert(
                        UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                        values);
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
    }
}
