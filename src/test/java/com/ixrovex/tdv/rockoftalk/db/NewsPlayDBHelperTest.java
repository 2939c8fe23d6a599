/*
 * Checks that NewsPlayDBHelper builds and migrates the app's SQLite store under Robolectric. A
 * fresh open must create every table named in NewsPlayDBStore.sDbTables and seed the device
 * attribute table. The upgrade tests first build an older database file at the helper's path with
 * plain SQLiteDatabase calls. They stamp that file one version below NewsPlayDBHelper.version and
 * close it. The helper then opens the same file, sees the lower version and runs its upgrade
 * instead of its create path.
 */
package com.ixrovex.tdv.rockoftalk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsPlayDBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createsEveryTableOfTheStore() {
        // On an empty file, getWritableDatabase runs the helper's create path.
        SQLiteDatabase db = new NewsPlayDBHelper(context).getWritableDatabase();
        Collection<String> tables = TDVDbUtils.listTables(db);
        assertTrue(tables.containsAll(NewsPlayDBStore.sDbTables.keySet()));
        // Right after creation the device attribute table is expected to hold exactly one row.
        assertEquals(1, count(db, "SELECT * FROM TB_DEVICE_ATTRIB"));
    }

    @Test
    public void upgradeKeepsRowsAddsColumnsAndDropsObsoleteTables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(NewsPlayDBHelper.DB_NAME), null);
        // This older NEWS table has no IS_BOOKMARKED or AVAILABILITY column, so reading them later
        // proves the upgrade added them.
        old.execSQL("CREATE TABLE NEWS (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, HEADLINE TEXT)");
        old.execSQL("INSERT INTO NEWS (ID, HEADLINE) VALUES ('n1', 'Old headline')");
        // This table is not in sDbTables, so the upgrade is expected to drop it.
        old.execSQL("CREATE TABLE obsolete_table (_id INTEGER)");
        // A version one lower than the helper's makes the next open an upgrade rather than a
        // create.
        old.setVersion(NewsPlayDBHelper.version - 1);
        old.close();

        SQLiteDatabase db = new NewsPlayDBHelper(context).getWritableDatabase();
        Collection<String> tables = TDVDbUtils.listTables(db);
        assertFalse(tables.contains("obsolete_table"));
        assertTrue(tables.containsAll(NewsPlayDBStore.sDbTables.keySet()));
        // The row written before the upgrade must survive with its headline, and the added columns
        // must read as 0 and 1.
        Cursor c = db.rawQuery("SELECT HEADLINE, IS_BOOKMARKED, AVAILABILITY FROM NEWS WHERE ID = ?",
                new String[]{"n1"});
        assertTrue(c.moveToFirst());
        assertEquals("Old headline", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }

    @Test
    public void upgradeKeepsTheAlarmSetByTheUserAsTheOnlyRow() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(NewsPlayDBHelper.DB_NAME), null);
        // Uses the current CREATE_SQL, so the only difference from a new store is the version
        // number.
        old.execSQL(NewsPlayDBStore.SettingsAlarmTable.CREATE_SQL);
        old.execSQL("INSERT INTO SETTING_ALARM (WAKE_UP_ALARM_STATUS, ALARM_TIME_HOUR_OF_DAY, ALARM_TIME_MINUTE)"
                + " VALUES (1, 7, 30)");
        old.setVersion(NewsPlayDBHelper.version - 1);
        old.close();

        SQLiteDatabase db = new NewsPlayDBHelper(context).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT WAKE_UP_ALARM_STATUS, ALARM_TIME_HOUR_OF_DAY, ALARM_TIME_MINUTE FROM SETTING_ALARM", null);
        // Exactly one row means the upgrade kept the user's alarm and did not add a default row
        // beside it.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(7, c.getInt(1));
        assertEquals(30, c.getInt(2));
        c.close();
    }

    /**
     * Closes the cursor itself, so callers get only the row count.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
