/*
 * Static helpers that read the app's package version, name and label, and that store and compare
 * the version code kept in the device attribute table. isNeedUpgrade ties the two sides together
 * by comparing the installed version code with the stored one; setAppVersion writes the value it
 * reads.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;

public class PackageHelper {

    private static final String TAG = "[TDV]PackageHelper";

    /**
     * When the package lookup fails, returns the localized "unknown" version string instead of
     * null.
     */
    public static String getVersionName(Context context) {
        String versionName;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
            versionName = context.getString(R.string.version_unknown);
        }

        return versionName;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        return versionCode;
    }

    /**
     * Falls back to the fixed release package name if the lookup fails.
     */
    public static String getPackageName(Context context) {
        String packageName;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
            /* Release package name. */
            packageName = "com.ixrovex.tdv.rockoftalk";
        }

        return packageName;
    }

    /**
     * A null context is replaced by the application instance before the label is read.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            context = NewsPlayApplication.getInstance();
        }

        return context.getString(R.string.app_name);
    }

    /**
     * Returns true when the installed version code is newer than the one stored in the database.
     */
    public static boolean isNeedUpgrade(Context context) {
        // The stored version reads 0 when the row is missing or the query fails, so any installed
        // version code of 1 or more then counts as needing an upgrade.
        int appVersion = PackageHelper.getVersionCode(context);

        int versionInDb = PackageHelper.getAppCurrentVersionInDB(context);

        if (appVersion > versionInDb) {

            return true;
        }

        return false;
    }

    /**
     * Stores the given version code in the device attribute table.
     */
    public static void setAppVersion(Context context, int version) {
        if (context == null) {
            Log.e(TAG, "The context is empty.");

        } else {
            // The update has no selection, so every row in the table gets this version.
            Uri uri = UriHelper.getUri("TB_DEVICE_ATTRIB", "");

            ContentValues values = new ContentValues();
            values.put("APP_VERSION", version);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Returns 0 when there is no row, the cursor is null or the query throws; the cursor is closed
     * in every case.
     */
    public static int getAppCurrentVersionInDB(Context context) {
        int version = 0;
        Cursor cursor = null;

        try {
            Uri uri = UriHelper.getUri("TB_DEVICE_ATTRIB", "");
            cursor = context.getContentResolver().query(uri,
                    new String[]{"APP_VERSION"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }

        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ee) {

            }
        }

        return version;
    }

}
