/*
 * Holds two static file helpers: one deletes a cache file named by a StringBuilder path and logs
 * the result, and one picks a cache location, trying internal, then external, then the app data
 * directory.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Quick update for synchronized, delete file operation
 * 
 */

public class CacheFileUtils {

    private static final String TAG= CacheFileUtils.class.getSimpleName();
    /**
     * Changed only when the file exists, so after a null path or a missing file the log shows the
     * result of the last real delete.
     */
    private static boolean checkFileDeleted=false;

    public static void deleteQuickUpdateCacheFile(StringBuilder filepath){
        if(filepath!=null) {
            File file = new File(filepath.toString());
            if (file.exists()) {
                checkFileDeleted = file.delete();
            }
        }
        Log.d(TAG,"File delete result: "+String.valueOf(checkFileDeleted));
    }

    /**
     * Returns a File from either cache directory, but the last fallback gives the data directory
     * as a String, so callers must handle both types.
     */
    public static Object getCacheDirectory(Context context) {
        Object appCacheDir = context.getCacheDir();
        if (appCacheDir == null && FileUtils.isStorageAccessible()) {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getApplicationInfo().dataDir;
        }
        return appCacheDir;
    }
}
