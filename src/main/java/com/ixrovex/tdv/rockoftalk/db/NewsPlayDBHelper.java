/*
 * Opens the news_play.db SQLite database and builds or migrates its schema. On a fresh install,
 * onCreate runs each table's create statement and seeds the tables that need a starting row. On a
 * version change, onUpgrade compares the tables in the file with the names registered in
 * NewsPlayDBStore.sDbTables. It drops tables that are no longer registered, lets each surviving
 * table migrate itself under a free temporary name, and creates tables that are new, all inside
 * one transaction.
 */
package com.ixrovex.tdv.rockoftalk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Data adapter to DB.
 */
public class NewsPlayDBHelper extends SQLiteOpenHelper {

    private static final String TAG = NewsPlayDBHelper.class.getSimpleName();

    public final static String DB_NAME = "news_play.db";
    /**
     * Schema version passed to SQLiteOpenHelper when a helper is constructed; onUpgrade runs when
     * this is higher than the version stored in the database file.
     */
    public static int version = 31;

    // Suffix appended to a table name to build the name of its temporary table
    private static final String TEMP_SUFFIX = "_temp_";

    public NewsPlayDBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NewsPlayDBStore.WeatherTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.NewsTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.CategoryTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.MyInterestTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.MyPublicationTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.SettingNotificationTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.SettingLeaguesTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.UserTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.MyLocationsTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.ResourceCacheTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.SequenceTokenTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.NewsReloadTimeTable.CREATE_SQL);
        // The reload-time and alarm tables each get a seed row straight after their create
        // statement, so each insert must follow its create.
        db.execSQL(NewsPlayDBStore.NewsReloadTimeTable.INSERT_SQL);
        db.execSQL(NewsPlayDBStore.SettingsHumanNarrationTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.SettingsAlarmTable.CREATE_SQL);
        db.execSQL(NewsPlayDBStore.SettingsAlarmTable.INSERT_SQL);
        db.execSQL(NewsPlayDBStore.ThirdPartyUserTable.CREATE_SQL);

        db.execSQL(NewsPlayDBStore.DeviceAttribTable.CREATE_TABLE_STMT);
        // The device attribute table starts with a single row.
        db.execSQL("INSERT INTO TB_DEVICE_ATTRIB (APP_VERSION, PARSE_DEVICE_TOKEN)"
                + " VALUES (0, '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Names of the tables now in the file. This collection is later shrunk with removeAll, so
        // listTables must return a modifiable collection.
        Collection<String> old_tables = TDVDbUtils.listTables(db);

        // A database with no tables is treated as a fresh install and built by onCreate, without a
        // transaction or any per-table migration.
        if ( (old_tables == null) || (old_tables.size() == 0) ) {
            Log.d(TAG, "onUpgrade(): no existing tables; calling onCreate()...");
            onCreate(db);
            return;
        }

        // Tables are matched by name only; column changes are left to each descriptor's own
        // onUpgrade.
        Set<String> new_tables = NewsPlayDBStore.sDbTables.keySet();

        try {
            db.beginTransaction();

            // Step 1: drop no-longer needed tables
            HashSet<String> obsolete_tables = new HashSet<String>();
            for (String table: old_tables) {
                if (! new_tables.contains(table)) {
                    Log.d(TAG, "onUpgrade(): remove table: " + table);
                    TDVDbUtils.dropTable(db, table);
                    obsolete_tables.add(table);
                }
            }
            // Drop the obsolete tables from the list of old tables as they don't exist
            // anymore
            old_tables.removeAll(obsolete_tables);

            // Step 2: loop over the new tables, creating or modifying them as necessary
            for (String table: new_tables) {
                NewsPlayDBStore.BaseTable table_descriptor = NewsPlayDBStore.sDbTables.get(table);

                // A table in both the file and sDbTables is migrated by its descriptor using a
                // temp name. A registered table missing from the file is created from scratch.
                if (old_tables.contains(table)) {
                    // Need to modify the table
                    String temp_name = getTempTableName(table, old_tables, new_tables);
                    table_descriptor.onUpgrade(db, oldVersion, newVersion, temp_name);

                } else {
                    // Need to create the table
                    table_descriptor.onCreate(db);
                }
            }
            // Without this call, endTransaction rolls back every drop, migration and create above,
            // leaving the old schema in place.
            db.setTransactionSuccessful();

        } catch (Throwable e) {
            // The full stack trace goes only to the log; the rethrown RuntimeException carries
            // just the message text.
            Log.e(TAG, "onUpgrade(): DB upgrade failed:", e);
            throw new RuntimeException("DB upgrade failed: " + e.getMessage());

        } finally {
            db.endTransaction();
        }
    }

    // Automatically generate a new temp table name that does not conflict
    // with existing tables
    private String getTempTableName(
        String tableName, Collection<String> oldTableNames, Set<String> newTableNames)
    {
        // For a table named news the base is news_temp_. Only if either list already holds that
        // name is a random int appended, as in news_temp_-1742, retrying until the name is in
        // neither list. Negative values are possible.
        String temp_name_base = tableName + TEMP_SUFFIX;

        if ( oldTableNames.contains(temp_name_base) || newTableNames.contains(temp_name_base) ) {
            // Such a temp table name is already used, suffix it with a random value
            Random random = new Random();
            String temp_name;
            do {
                temp_name = temp_name_base + random.nextInt();
            } while ( oldTableNames.contains(temp_name) || newTableNames.contains(temp_name) );
            temp_name_base = temp_name;
        }

        return temp_name_base;
    }
}
