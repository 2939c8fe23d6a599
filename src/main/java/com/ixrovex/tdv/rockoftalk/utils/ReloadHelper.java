/*
 * Decides, from timestamps kept in the NEWS_RELOAD_TIME_TABLE content provider, whether news
 * should be reloaded and whether geo-traffic may play, and records geo-traffic play and prepare
 * times there. The two checks read only the first row returned, and the two update methods stamp
 * the current time into the column they name. Times are milliseconds from
 * System.currentTimeMillis.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ReloadHelper {

    private static final long TIMEOUT_30_SEC = 30 * 1000;
    private static final long TIMEOUT_60_MIN = 60 * 60 * 1000;

    public static boolean needReload(Context context) {

        // Stays 0 when the query returns no row, so the check below then reports that a reload is
        // needed.
        long tlastpoll = 0;
        long tc = System.currentTimeMillis();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UriHelper.getUri(
                            "NEWS_RELOAD_TIME_TABLE", null),
                    new String[]{"RELOAD_TIME"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                tlastpoll = cursor.getLong(0);
            }
        } finally {
            // Errors while closing are swallowed, so they cannot replace the result or an
            // exception thrown by the query.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        // True when the clock is behind the stored time or more than an hour has passed; e.g.
        // stored 1,000,000 and now 4,600,000 gives a difference of exactly 3,600,000, which is
        // false, while 4,600,001 gives true.
        return tc < tlastpoll || tc - tlastpoll > TIMEOUT_60_MIN;
    }

    public static boolean trafficCanPlay(Context context) {

        long tlasttime = 0;
        long tlastprepare = 0;

        long tc = System.currentTimeMillis();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UriHelper.getUri(
                            "NEWS_RELOAD_TIME_TABLE", null),
                    new String[]{"GEO_TRAFFIC_PLAY_TIME",
                            "GEO_TRAFFIC_PREPARE_TIME"},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                tlasttime = cursor.getLong(0);
                tlastprepare = cursor.getLong(1);
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        // Both the last play and the last prepare must be over 30 seconds old, or lie in the
        // future; a prepare stamped 10 seconds ago blocks playback even if the last play was hours
        // ago.
        return (tc < tlasttime || tc - tlasttime > TIMEOUT_30_SEC) &&
                (tc < tlastprepare || tc - tlastprepare > TIMEOUT_30_SEC);
    }

    /**
     * Stamping this time makes trafficCanPlay return false for the next 30 seconds.
     */
    public static void updateGeoTrafficPlayTime(Context context) {
        Uri uri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
        ContentValues values = new ContentValues();
        values.put("GEO_TRAFFIC_PLAY_TIME", System.currentTimeMillis());
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void updateGeoTrafficPrepareTime(Context context) {
        Uri uri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
        ContentValues values = new ContentValues();
        values.put("GEO_TRAFFIC_PREPARE_TIME", System.currentTimeMillis());
        context.getContentResolver().update(uri, values, null, null);

    }
}
