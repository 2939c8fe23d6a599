/*
 * Builds the spoken greeting text and matching cached mp3 file name for the current user, then
 * fetches that audio from the ReadSpeaker voice URL into the greeting cache folder. Two schemes
 * exist, chosen by BrandUtils: a time-of-day greeting saved as
 * good_morning_/good_afternoon_/good_evening_ plus the name, or a hello_ plus name greeting.
 * checkInitTTSResource starts two background jobs at once: the name check on a shared
 * single-thread executor, and GreetingManager's traffic preparation on its own thread. Every
 * download runs without a callback, and failures are only logged.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.ReadspeakerHelper;
import com.ixrovex.tdv.rockoftalk.utils.ResourceManager;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GreetingHelper {

    private static final String TAG = GreetingHelper.class.getSimpleName();

    /**
     * Prefix for the spoken text in the hello_ scheme; the trailing space separates it from the
     * first name.
     */
    private static final String SAY_HI = "Hello ";
    /**
     * One worker thread shared by every caller, so name checks queued by checkInitTTSResource run
     * one at a time in submit order.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    //get current time greeting raw resource id
    public static int getGreetingResourceIdByCurrentTime() {
        int hour = Calendar.getInstance(Locale.US).get(Calendar.HOUR_OF_DAY);
        return R.raw.greeting;
    }

    //get tts with name
    public static String getTTSWithName(Context context) {
        String fileName = "";
        User currentUser = UserHelper.getCurrentUser(context);
        // With no user or an empty first name the result is "", so callers must check for empty;
        // otherwise a first name "Ab" gives "hello_ab.mp3".
        if ((currentUser != null) && !TextUtils.isEmpty(currentUser.getFirstName())) {
            fileName = getTTSFileName(currentUser) + ".mp3";
        }
        return fileName;
    }

    private static String getTTSFileName(User currentUser) {
        // Lower-casing keeps the file name independent of capitalisation; callers have already
        // ensured the first name is non-empty.
        return "hello_" + currentUser.getFirstName().toLowerCase();
    }

    /**
     * Check init the TTS resource
     *
     * @param greetingManager
     */
    public static void checkInitTTSResource(final GreetingManager greetingManager) {
        final Context context = NewsPlayApplication.getInstance();
        if (null == context) {
            Log.e(TAG, "checkInitTTSResource() failed, as context is null");
        }
        // The name check goes on the shared executor while traffic preparation below gets a
        // separate thread, so the two run concurrently.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                checkGreetingWithName(context);
            }
        });
        // prepareTraffic may notify GreetingManager's handler through onDownloadDone, so that
        // notification can come from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "prepare newsCount thread start");
                greetingManager.prepareTraffic();
            }
        }).start();
    }

    public static void checkGreetingWithName(Context context) {
        // A null context falls back to the application instance.
        checkTTSWithName(context == null ? NewsPlayApplication.getInstance() : context);
    }

    public static void checkGreetingWithNameUsingThread(final Context context) {
        // A fresh thread is started instead of using the executor, so this check can overlap one
        // already queued there.
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "name change troggles checkGreetingWithNameUsingThread()");
                checkGreetingWithName(context);
            }
        }.start();
    }

    /**
     * 检测greeting文件是否存在
     *
     * @param context
     */
    public static void checkTTSWithName(Context context) {
        Log.i(TAG, "checkTTSWithName() start");
        String name = "";
        String fileName = "";
        String greeting = "";

        User currentUser = UserHelper.getCurrentUser(context);
        // Brands other than those two get the time-of-day greeting; with no user the name stays
        // empty, giving a file such as good_evening_.mp3.
        if (!BrandUtils.isNewsbeat() && !BrandUtils.isNewsp()) {
            if ((currentUser != null) && !TextUtils.isEmpty(currentUser.getFirstName())) {
                name = currentUser.getFirstName().toLowerCase();
            }
            fileName = getCoBrandTTSWithName(context);
            // Same hour ranges as getCoBrandTTSWithName: 1-12 morning, 13-17 afternoon, 0 and
            // 18-23 evening; 12:30 is morning, 00:30 is evening. Keep both in step so text and
            // file name agree.
            int hour = Calendar.getInstance(Locale.US).get(Calendar.HOUR_OF_DAY);
            if ((hour > 0) && (hour <= 12)) {
                greeting = "Good morning, " + name + ", I'm Brian";
            } else if ((hour > 12) && (hour <= 17)) {
                greeting = "Good afternoon, " + name + ", I'm Brian";
            } else {
                greeting = "Good evening, " + name + ", I'm Brian";
            }
            checkFileAndDownload(context, fileName, greeting);
        } else {
            // The hello_ scheme needs a first name; without one nothing is downloaded.
            if ((currentUser == null) || TextUtils.isEmpty(currentUser.getFirstName())) {
                Log.d(TAG, "The current user is empty");
                return;
            }
            fileName = getTTSFileName(currentUser) + ".mp3";
            greeting = SAY_HI + currentUser.getFirstName();
            checkFileAndDownload(context, fileName, greeting);
        }
        Log.i(TAG, "checkTTSWithName() done");
    }

    public static String getCoBrandTTSWithName(Context context) {
        String fileName = "";
        User currentUser = UserHelper.getCurrentUser(context);
        String name = "";
        if ((currentUser != null) && !TextUtils.isEmpty(currentUser.getFirstName())) {
            name = currentUser.getFirstName().toLowerCase();
        }
        int hour = Calendar.getInstance(Locale.US).get(Calendar.HOUR_OF_DAY);
        // Hour 17 still counts as afternoon and hour 18 falls to evening.
        if ((hour > 0) && (hour <= 12)) {
            fileName = "good_morning_" + name + ".mp3";
        } else if ((hour > 12) && (hour <= 17)) {
            fileName = "good_afternoon_" + name + ".mp3";
        } else {
            fileName = "good_evening_" + name + ".mp3";
        }

        return fileName;
    }

    /**
     * Delete the cached greeting file if it is empty, then download the mp3 file from readspeaker service
     *
     * @param context
     * @param fileName
     * @param greeting
     */
    private static void checkFileAndDownload(final Context context, final String fileName, String greeting) {
        try {
            // The cached file is looked up first; a zero-length file is removed so the download
            // writes a fresh copy.
            File file = ResourceManager.getInstance().getGreetingFileByFileName(context, fileName);
            if (null != file) {
                if (file.length() == 0) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Log.e(TAG, "checkFileAndDownload(), " + e.toString());
                    }
                }
                String path = GreetingManager.getGreetingPath(context);
                // The voice URL is built from the greeting text; no callback is passed, so nobody
                // is told when this finishes.
                FileUtils.downloadAndSave(context, path, fileName, ReadspeakerHelper.getMaleVoiceUrl(greeting), null);
            } else {
                String path = GreetingManager.getGreetingPath(context);
                FileUtils.downloadAndSave(context, path, fileName, ReadspeakerHelper.getMaleVoiceUrl(greeting), null);
            }
        } catch (Exception e) {
            Log.e(TAG, "check " + fileName + " failed");
            if ((null != e) && (null != e.getMessage())) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
