/*
 * Serves the app's SQLite tables through a content provider. Each URI becomes a match code, and
 * the code gives the table name and whether a single row is meant. For a row URI, the last path
 * segment is bound as a parameter ahead of the caller's arguments. Each write that changes at
 * least one row notifies the URI it was called with, and query registers its cursor on its own
 * URI, so a cursor hears the writes made through that URI.
 */
package com.ixrovex.tdv.rockoftalk.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBHelper;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database as content: content://AUTHORITY/{table} for the rows of a NewsPlayDBStore
 * table and content://AUTHORITY/{table}/{_id} for one row. UPDATE_NEWS_FOR_CACHE writes the NEWS
 * table under a URI of its own, so storing audio cache paths does not tell the observers of NEWS
 * (which would start the download again).
 */
public class NewsPlayProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider";

    /**
     * The index of each table fixes its match codes, e.g. NEWS at index 1 gets 2 for the table and
     * 3 for a row; with 16 entries the codes run 0 to 31 and stay clear of 1000.
     */
    private static final String[] TABLES = {
            NewsPlayDBStore.WeatherTable.TABLE_NAME,
            NewsPlayDBStore.NewsTable.TABLE_NAME,
            NewsPlayDBStore.SequenceTokenTable.TABLE_NAME,
            NewsPlayDBStore.NewsReloadTimeTable.TABLE_NAME,
            NewsPlayDBStore.ResourceCacheTable.TABLE_NAME,
            NewsPlayDBStore.CategoryTable.TABLE_NAME,
            NewsPlayDBStore.MyInterestTable.TABLE_NAME,
            NewsPlayDBStore.MyPublicationTable.TABLE_NAME,
            NewsPlayDBStore.SettingNotificationTable.TABLE_NAME,
            NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME,
            NewsPlayDBStore.UserTable.TABLE_NAME,
            NewsPlayDBStore.MyLocationsTable.TABLE_NAME,
            NewsPlayDBStore.SettingsHumanNarrationTable.TABLE_NAME,
            NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME,
            NewsPlayDBStore.ThirdPartyUserTable.TABLE_NAME,
            NewsPlayDBStore.DeviceAttribTable.TABLE_NAME
    };

    /** The path of TDVConstants.UPDATE_NEWS_FOR_CACHE. */
    private static final String UPDATE_NEWS_FOR_CACHE_PATH = "UPDATE_NEWS_FOR_CACHE";

    /** Match codes: 2 * i for table i, 2 * i + 1 for one of its rows. */
    private static final int UPDATE_NEWS_FOR_CACHE = 1000;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            sUriMatcher.addURI(AUTHORITY, TABLES[i], 2 * i);
            sUriMatcher.addURI(AUTHORITY, TABLES[i] + "/*", 2 * i + 1);
        }
        // This path gets no row form, so UPDATE_NEWS_FOR_CACHE/5 is an unknown URI.
        sUriMatcher.addURI(AUTHORITY, UPDATE_NEWS_FOR_CACHE_PATH, UPDATE_NEWS_FOR_CACHE);
    }

    private NewsPlayDBHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new NewsPlayDBHelper(getContext());
        return true;
    }

    /**
     * Every public method calls this first, so an unmatched URI fails with
     * IllegalArgumentException before the database is opened.
     */
    private static int match(Uri uri) {
        int code = sUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String tableOf(int code) {
        if (code == UPDATE_NEWS_FOR_CACHE) {
            return NewsPlayDBStore.NewsTable.TABLE_NAME;
        }
        // Integer division undoes the code: 2 and 3 both give index 1.
        return TABLES[code / 2];
    }

    private static boolean isItem(int code) {
        return code != UPDATE_NEWS_FOR_CACHE && code % 2 == 1;
    }

    /**
     * The selection of a row URI: its _id (SETTING_ALARM has no _id and uses the rowid) as a
     * parameter, joined to the caller's selection.
     */
    private static String itemSelection(int code, String selection) {
        String key = NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME.equals(tableOf(code))
                ? "rowid" : NewsPlayDBStore.BaseTable._ID;
        String idSelection = key + " = ?";
        // The caller's clause is wrapped in parentheses so an OR in it cannot escape the row
        // filter: "a = ? OR b = ?" becomes "_id = ? AND (a = ? OR b = ?)".
        return TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
    }

    private static String[] itemSelectionArgs(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        // The row id goes first because its "?" comes first in the clause from itemSelection; the
        // caller's arguments follow in their own order.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (isItem(code)) {
            selectionArgs = itemSelectionArgs(uri, selectionArgs);
            selection = itemSelection(code, selection);
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableOf(code), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the URI it was queried with, so a notifyChange on that URI lets its
        // observers reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return (isItem(code) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + AUTHORITY + "." + tableOf(code);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Insert ignores whether the URI names a row; a row URI inserts into its table just like
        // the table URI.
        long rowId = db.insert(tableOf(code), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which reaches the caller as a null URI and
        // sends no notification.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is built from the table name, so an insert through the cache URI still
        // returns a NEWS row URI.
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + tableOf(code)), rowId);
    }

    /**
     * Inserts all rows in one transaction; returns how many were stored.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = match(uri);
        String table = tableOf(code);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A row that fails to insert is skipped and not counted; the others are still
                // committed together.
                if (db.insert(table, null, cv) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, and none when nothing was stored.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (isItem(code)) {
            selectionArgs = itemSelectionArgs(uri, selectionArgs);
            selection = itemSelection(code, selection);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null selection on a table URI deletes every row of that table.
        int count = db.delete(tableOf(code), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (isItem(code)) {
            selectionArgs = itemSelectionArgs(uri, selectionArgs);
            selection = itemSelection(code, selection);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.update(tableOf(code), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
