package com.ixrovex.tdv.rockoftalk.xapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrovex.stubs.VoiceAdServer;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A voice ad shown by the screen base XappActivity ends in the app's ad-done broadcast
 * (TDVConstants.XAPP_DONE, which NewsDetailFragment plays the news on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class XappActivityTest {
    private VoiceAdServer server;

    @After
    public void tearDown() {
        NewsPlayApplication.getInstance().getXappManager().terminateXappAd();
        if (server != null) {
            server.stop();
        }
        XappManager.adsServerHost = null;
        XappManager.xvrServer = null;
        XappManager.closeImageUrl = null;
        ParseTestHelper.destroy();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void adShownByTheScreenEndsInTheAdDoneBroadcast() throws Exception {
        NewsPlayApplication app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH", "android.permission.GET_TASKS");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, XappActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new VoiceAdServer().start();
        server.pointApp();

        XappActivity screen = Robolectric.buildActivity(XappActivity.class).setup().get();
        final List<Intent> done = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter(TDVConstants.XAPP_DONE));

        ShadowSpeechRecognizer.reset();
        screen.onCreateAd();
        assertTrue(app.getNewsPlayManager().isXappAdPlaying());
        assertNotNull(screen.findViewById(R.id.adView));
        waitFor("the ad to listen", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);

        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Collections.singletonList("go to")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        waitFor("the ad-done broadcast", () -> !done.isEmpty());

        assertEquals(1, done.size());
        assertFalse(app.getNewsPlayManager().isXappAdPlaying());
        assertFalse(screen.adRequestInProgress);
        assertNull(screen.findViewById(R.id.adView));
    }
}
