/*
 * Writes a single diagnostic text file in the app's cache: a header naming the package, version,
 * device and time, followed by the current logcat dump. finalizeLogsCollection does the whole job
 * and returns the file's path for the mail attachment. Because it is synchronized, two calls never
 * write the file at the same time, and each call overwrites the previous file.
 */
package com.ixrovex.tdv.rockoftalk.logging;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.utils.PackageHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects the app's recent log into one file that the feedback and debug e-mails attach.
 */
public class LoggingManager {

    private static final String TAG = LoggingManager.class.getSimpleName();

    private static final String LOG_FILE_NAME = "newsplay_log.txt";

    /**
     * Writes the device's log buffer (logcat) under a short header into the log file and returns
     * the file's path, or null when no file could be written.
     */
    public static synchronized String finalizeLogsCollection() {
        Context context = NewsPlayApplication.getInstance();
        // Without the application instance there is no Context from which to find a cache
        // directory, so no file is made.
        if (context == null) {
            return null;
        }
        // The external cache directory can be null when shared storage is not available, and the
        // internal cache directory is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File logFile = new File(dir, LOG_FILE_NAME);
        Writer writer = null;
        try {
            // Opening with append set to false truncates the file, so only this collection's log
            // is kept.
            writer = new OutputStreamWriter(new FileOutputStream(logFile, false), "UTF-8");
            writer.write("App: " + context.getPackageName() + " " + PackageHelper.getVersionName(context) + "\n");
            writer.write("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n");
            writer.write("Collected: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n\n");
            appendLogcat(writer);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "finalizeLogsCollection: " + e);
            // The finally block still closes the writer before null is returned, and whatever was
            // already written stays on disk.
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
        return logFile.getAbsolutePath();
    }

    private static void appendLogcat(Writer writer) throws IOException {
        Process process = null;
        try {
            // logcat -d dumps the current buffer and exits instead of following it, so the read
            // loop ends. -v time prefixes each line with its time, and because stderr is merged,
            // any error output lands in the file too.
            process = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.write('\n');
            }
            reader.close();
        } catch (IOException e) {
            // No log reader on this system: the file keeps its header.
            writer.write("(log unavailable: " + e.getMessage() + ")\n");
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
