/*
 * Wraps the few SQLite statements a schema upgrade needs: listing the app's tables, renaming or
 * dropping one, and copying rows between two tables over the columns they share. Each method runs
 * straight on the given database and opens no transaction of its own, so a caller that needs
 * several steps to succeed or fail together must wrap them itself. Table and column names go into
 * the SQL inside double quotes.
 */
package com.ixrovex.tdv.rockoftalk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Schema helpers used by NewsPlayDBHelper and NewsPlayDBStore when the database is upgraded.
 */
public class TDVDbUtils {

    /** The app's own tables, without SQLite's and Android's bookkeeping tables. */
    public static Collection<String> listTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        // sqlite_master lists every schema object, so the filter keeps tables only and leaves out
        // SQLite's internal tables and the locale table Android adds.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            c.close();
        }
        return tables;
    }

    public static void renameTable(SQLiteDatabase db, String from, String to) {
        db.execSQL("ALTER TABLE \"" + from + "\" RENAME TO \"" + to + "\"");
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    /** Copies every row of {@code from} into {@code to}, through the columns both tables have. */
    public static void joinColumns(SQLiteDatabase db, String from, String to) {
        List<String> common = listColumns(db, from);
        // The shared columns keep the order they have in from; for example, from (id, title, url)
        // and to (url, id, body) give id, url.
        common.retainAll(listColumns(db, to));
        if (common.isEmpty()) {
            return;
        }
        StringBuilder cols = new StringBuilder();
        for (String col : common) {
            if (cols.length() > 0) {
                cols.append(", ");
            }
            cols.append('"').append(col).append('"');
        }
        // OR REPLACE lets a copied row replace a row of to that clashes with it on a unique key,
        // instead of stopping the copy part way.
        db.execSQL("INSERT OR REPLACE INTO \"" + to + "\" (" + cols + ") SELECT " + cols
                + " FROM \"" + from + "\"");
    }

    private static List<String> listColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int name = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                columns.add(c.getString(name));
            }
        } finally {
            c.close();
        }
        return columns;
    }
}
