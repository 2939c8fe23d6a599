/*
 * Maps table-name keys to content URIs under a single provider authority, and builds the URI for a
 * table, optionally narrowed to a single item. The static block fills URI_MAP once, when the class
 * loads. getUri then looks up the base string by key and, when an item id is given, appends it as
 * one more path segment before parsing. A lookup succeeds only when the key matches a map entry
 * exactly.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.net.Uri;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;

import java.util.HashMap;

public class UriHelper {
    /**
     * Public and mutable, so an entry added or replaced by any caller changes what getUri returns
     * for everyone. Each value is the provider prefix followed by the key itself as the path; for
     * example, "RESOURCE_CACHE_TABLE" maps to ".../NewsPlayProvider/RESOURCE_CACHE_TABLE".
     */
    public static final HashMap<String, String> URI_MAP = new HashMap<String, String>();

    static {
        URI_MAP.put(NewsPlayDBStore.WeatherTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.WeatherTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.NewsTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.CategoryTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.CategoryTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.MyInterestTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.MyInterestTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.MyPublicationTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.MyPublicationTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingNotificationTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.UserTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.UserTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.MyLocationsTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.MyLocationsTable.TABLE_NAME);
        // These three keys are literal strings rather than table-name constants, so callers must
        // pass exactly these spellings.
        URI_MAP.put("RESOURCE_CACHE_TABLE", "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/RESOURCE_CACHE_TABLE");
        URI_MAP.put("SEQUENCE_TOKEN_TABLE", "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/SEQUENCE_TOKEN_TABLE");
        URI_MAP.put("NEWS_RELOAD_TIME_TABLE", "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/NEWS_RELOAD_TIME_TABLE");
        URI_MAP.put(TDVConstants.UPDATE_NEWS_FOR_CACHE, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + TDVConstants.UPDATE_NEWS_FOR_CACHE);
        URI_MAP.put(NewsPlayDBStore.SettingsHumanNarrationTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingsHumanNarrationTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME);
        URI_MAP.put(NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME, "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME);
        URI_MAP.put("TB_DEVICE_ATTRIB", "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/TB_DEVICE_ATTRIB");
    }

    /**
     * For an unknown key, HashMap.get yields null, which goes through the same emptiness check as
     * an empty value and makes the method return null. With a non-empty id,
     * getUri(TDVConstants.UPDATE_NEWS_FOR_CACHE, "42") parses
     * ".../NewsPlayProvider/UPDATE_NEWS_FOR_CACHE/42". An id the check reports as empty gives the
     * plain table URI.
     */
    public static final Uri getUri(final String qUri, final String matchByItemId) {
        String baseUri = URI_MAP.get(qUri);
        if (StringUtils.isEmpty(baseUri)) {
            return null;
        }

        if (!StringUtils.isEmpty(matchByItemId)) {
            // Only the local string changes; the value stored in URI_MAP is untouched, so later
            // calls still start from the bare table URI.
            baseUri += "/" + matchByItemId;
            return Uri.parse(baseUri);
        }

        return Uri.parse(baseUri);
    }

}
