/*
 * Coordinates the spoken greeting: it prepares a traffic announcement mp3 in the greeting cache
 * folder, tells a Handler when that is ready, and drives PlayGreetingService through intents. The
 * expected order is prepareData(handler), which stores the handler and then calls
 * GreetingHelper.checkInitTTSResource, which in turn runs prepareTraffic on a background thread.
 * Download results come back through DownLoadCallback, and onDownloadDone posts message 26 to the
 * handler. trafficFileFullPath and isTrafficPrepareDone are written by that preparation thread and
 * read later by playGreeting.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.services.LocationService;
import com.ixrovex.tdv.rockoftalk.services.PlayGreetingService;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.MusicPlayerFocusHelper;
import com.ixrovex.tdv.rockoftalk.utils.ReadspeakerHelper;

import java.io.File;

public class GreetingManager implements DownLoadCallback {

    private static final String TAG = GreetingManager.class.getSimpleName();
    public static final String GREETING_FOLDER = "tdv_greeting";

    private Context context;
    /**
     * Null until prepareTraffic runs, "" when there is no traffic to announce, otherwise the cache
     * path of traffic.mp3.
     */
    private String trafficFileFullPath;
    private boolean isGreetingRunning = false;

    private android.os.Handler handler;
    /**
     * Written by prepareTraffic and onDownloadDone; a true value lets onDownloadDone notify the
     * handler.
     */
    public boolean isTrafficPrepareDone;

    public GreetingManager(Context context) {
        this.context = context;
    }

    public void prepareTraffic() {
        // Cleared first so a repeated preparation starts from not-done.
        isTrafficPrepareDone = false;
        String path = getGreetingPath(context);
        Log.d(TAG, "LocationService.sGeoTrafficResponse: " + LocationService.sGeoTrafficResponse);
        // A successful geo-traffic answer with an mp3 URL comes first; its audio is saved as
        // traffic.mp3 in the greeting folder.
        if (LocationService.sGeoTrafficResponse != null && LocationService.sGeoTrafficResponse.isSuccess && !TextUtils.isEmpty(LocationService.sGeoTrafficResponse.mp3Url)) {
            Log.d(TAG, "Download GeoTraffic Mp3 File");
            FileUtils.downloadAndSave(context, path, "traffic.mp3", LocationService.sGeoTrafficResponse.mp3Url, this);
            trafficFileFullPath = path + "traffic.mp3";
            isTrafficPrepareDone = true;
        } else if (null == LocationService._currTrafficIncidetsInfo
                || TextUtils.isEmpty(LocationService._currTrafficIncidetsInfo.description)
                || LocationService._currTrafficIncidetsInfo.description.trim().equalsIgnoreCase("No traffic incident around")) {
            // No incident text, or the no-incident message: nothing is downloaded, and the handler
            // is notified at once through onDownloadDone with an empty type.
            trafficFileFullPath = "";
            isTrafficPrepareDone = true;
            onDownloadDone("");
        } else {
            Log.d(TAG, "Download TTS File");
            // Otherwise the incident description is spoken via the voice URL and saved under the
            // same traffic.mp3 name.
            String greeting = "Here is your traffic update." + LocationService._currTrafficIncidetsInfo.description;
            FileUtils.downloadAndSave(context, path, "traffic.mp3", ReadspeakerHelper.getMaleVoiceUrl(greeting), this);
            trafficFileFullPath = path + "traffic.mp3";
            isTrafficPrepareDone = true;
        }
        Log.d(TAG, "The traffic file path is : " + trafficFileFullPath);
    }

    @Override
    public void onDownloadDone(String type) {
        Log.i(TAG, "onDownloadDone type=" + type);
        // A type of "traffic.mp3" marks preparation done; any other type notifies only if the flag
        // was already set.
        if ("traffic.mp3".equals(type)) {
            isTrafficPrepareDone = true;
        }
        if (isTrafficPrepareDone) {
            Log.i(TAG, "download greeting done !!!");
            if (null != handler) {
                // notify the handler that the greeting download is done
                handler.sendEmptyMessage(26);
            }
        }
    }

    @Override
    public void onDownloadError(String type) {
        // A failed download notifies exactly like a finished one.
        onDownloadDone(type);
    }

    public void prepareData(android.os.Handler handler) {
        // The handler is stored before preparation starts, because onDownloadDone can run on the
        // preparation thread and needs it.
        this.handler = handler;
        GreetingHelper.checkInitTTSResource(this);
    }

    /**
     * Start the special service for greeting
     */
    public void startGreeting() {
        // Nothing starts without audio focus; isGreetingRunning is changed only through
        // setGreetingPlaying.
        if (MusicPlayerFocusHelper.getInstance().requestAudioFocus(context)) {
            if (!isGreetingRunning) {
                Intent intent = new Intent(context, PlayGreetingService.class);
                context.startService(intent);
                //make a disable for the news control
                NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                if (newsPlayManager != null) {
                    // The news state is set to PLAY before the news play service is stopped.
                    newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                    newsPlayManager.stopPlayService();
                }
            }
        }
    }

    public void playGreeting() {
        if (!PlayGreetingService.sIsPlaying) {
            // The first preparation runs when the data is loaded, before LocationService has the
            // traffic answer; with no traffic file yet it is prepared again from that answer now.
            if (TextUtils.isEmpty(trafficFileFullPath)) {
                prepareTraffic();
            }
            Intent intent = new Intent(context, PlayGreetingService.class);
            // The operation extra asks the same service to play (1) here and to pause (2) in
            // pauseGreeting.
            intent.putExtra("operation", 1);
            context.startService(intent);
        }
    }

    public void pauseGreeting() {
        Intent intent = new Intent(context, PlayGreetingService.class);
        intent.putExtra("operation", 2);
        context.startService(intent);
        LocalBroadcastManager.getInstance(NewsPlayApplication.getInstance()).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE"));
    }

    public void stopGreeting() {
        Intent intent = new Intent(context, PlayGreetingService.class);
        // Stopping uses stopService rather than an operation extra; pause and stop send the same
        // local broadcast.
        context.stopService(intent);
        LocalBroadcastManager.getInstance(NewsPlayApplication.getInstance()).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE"));
    }

    public static String getGreetingPath(Context context) {
        // The path ends with a separator so callers can append file names directly, as in path +
        // "traffic.mp3".
        String path = context.getExternalCacheDir() + File.separator + GREETING_FOLDER + File.separator;
        return path;
    }

    public String getTrafficFileFullPath() {
        return trafficFileFullPath;
    }

    public boolean isGreetingPlaying() {
        return isGreetingRunning;
    }

    public void setGreetingPlaying(boolean isGreetingPlaying) {
        isGreetingRunning = isGreetingPlaying;
    }
}
