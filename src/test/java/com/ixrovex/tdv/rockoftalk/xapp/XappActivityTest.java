/*
 * Tests voice ads at the screen level. The first test builds XappActivity on its own against a
 * VoiceAdServer, listens for the local TDVConstants.XAPP_DONE broadcast, and answers the ad's
 * speech recognizer with "go to" until that broadcast arrives. The second drives the whole app
 * through AppDriver from its first run to the main screen. It skips stories so that ads play,
 * answers each ad through the shadow speech recognizer, and checks the story order, the answers
 * the server recorded, and that pressing Home during an ad request ends the ad's session. waitFor
 * moves time forward on the driver when one exists and on the main looper otherwise. tearDown
 * undoes what either test set up.
 */
package com.ixrovex.tdv.rockoftalk.xapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrovex.stubs.VoiceAdServer;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.activities.MyPlayListActivity;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import vallelin.sdk.XappAds;
import vallelin.sdk.inappbrowser.WebViewActivity;
import vallelin.sdk.state.StateType;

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
    /**
     * Only the first test sets this and only the second sets the driver; each stays null in the
     * other test, which is why tearDown checks for null.
     */
    private VoiceAdServer server;
    private AppDriver driver;

    @After
    public void tearDown() {
        if (driver != null) {
            driver.closeAll();
        }
        // Called whether or not an ad ever started, so no ad outlives the test.
        NewsPlayApplication.getInstance().getXappManager().terminateXappAd();
        if (server != null) {
            server.stop();
        }
        // These fields are static, so they would keep the last server's settings into the next
        // test unless cleared here.
        XappManager.adsServerHost = null;
        XappManager.xvrServer = null;
        XappManager.closeImageUrl = null;
        ParseTestHelper.destroy();
    }

    /** Runs the main looper (and, from the start, the host's part) until the app's event happens. */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time. Each round moves 100 ms of simulated time and
        // then sleeps 10 ms so the SDK's own threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // The driver owns the clocks once it exists; without it only the main looper is idled.
            if (driver != null) {
                driver.advance(100);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void adShownByTheScreenEndsInTheAdDoneBroadcast() throws Exception {
        NewsPlayApplication app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH", "android.permission.GET_TASKS");
        // The activity manager reports XappActivity as the task in front, matching what
        // XappManagerTest sets up for an ad playing in the foreground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, XappActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Every data source decodes to 1000 ms of audio, so the ad's clips finish as simulated
        // time moves.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new VoiceAdServer().start();
        server.pointApp();

        XappActivity screen = Robolectric.buildActivity(XappActivity.class).setup().get();
        // The receiver adds each broadcast to this list, which lets the test check that exactly
        // one arrived.
        final List<Intent> done = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter(TDVConstants.XAPP_DONE));

        // Resetting first means getLatestSpeechRecognizer returns the recognizer this ad creates,
        // not one left from before.
        ShadowSpeechRecognizer.reset();
        screen.onCreateAd();
        // Right after onCreateAd the player reports an ad playing and the ad view is attached;
        // both must be undone when the ad ends.
        assertTrue(app.getNewsPlayManager().isXappAdPlaying());
        assertNotNull(screen.findViewById(R.id.adView));
        waitFor("the ad to listen", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);

        Bundle heard = new Bundle();
        // "go to" is the phrase the ad offers, so the ad runs its link action and ends.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Collections.singletonList("go to")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        waitFor("the ad-done broadcast", () -> !done.isEmpty());

        assertEquals(1, done.size());
        assertFalse(app.getNewsPlayManager().isXappAdPlaying());
        // After the ad ends, the screen must have cleared its request flag and removed the ad
        // view, not just sent the broadcast.
        assertFalse(screen.adRequestInProgress);
        assertNull(screen.findViewById(R.id.adView));
    }

    /**
     * L2 with D1, from the start: each skip on the main screen plays a voice ad alone, the answer
     * reaches the voice-ad server, and the next story plays after the ad, also when the user left
     * the main screen while it played; Home while the ad is only requested ends it.
     */
    @Test
    public void skipPlaysTheVoiceAdAloneItsAnswerReachesTheServerAndTheNextStoryPlaysAfter() throws Exception {
        // The servers start before the driver is built, and the driver's first run brings the app
        // up to its main screen.
        AppDriver.startServers();
        driver = new AppDriver(false);
        NewsPlayApplication app = NewsPlayApplication.getInstance();
        NewsPlayManager player = app.getNewsPlayManager();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Per XappManagerTest, the SDK plays call ads only on a phone that has its own number.
        shadowOf(telephony).setLine1Number("555-0100"); // a phone that can call
        MainActivity main = (MainActivity) driver.firstRunToMain();
        main.findViewById(R.id.play_iv).performClick();
        List<News> stories = player.getNewsList();
        // A story counts as playing only when the player reports it and the media shadow has a
        // source actually playing (see plays).
        waitFor("the first story", () -> plays(player, stories.get(0)));

        // the first ad offers more, then its answer is one it doesn't know
        skipUntilTheAdListens(main, player);
        answer("tell me more");
        // The second answer follows the more-info audio; the ad doesn't offer this sentence, so it
        // takes the failure path, recorded below as FAIL+MORE.
        answer("what is the weather");
        waitFor("the second story", () -> plays(player, stories.get(1)));
        // the second offers a call: the user calls and hangs up
        skipUntilTheAdListens(main, player);
        answer("call");
        waitFor("the call", () -> XappAds.getInstance().getAdDirector().getCurrentState() == StateType.Call);
        // The call goes off-hook and then back to idle, and the ad then ends so the third story
        // can play.
        XappManagerTest.phoneState(app, telephony, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        XappManagerTest.phoneState(app, telephony, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        waitFor("the third story", () -> plays(player, stories.get(2)));
        // the first again, at the end of the page: the user opens the playlist screen while it
        // listens, says go to, and its link opens over that screen
        waitFor("the next page", () -> player.getNewsList().size() > 3);
        skipUntilTheAdListens(main, player);
        // tap returns the screen it opened, which must be the playlist screen before the ad hears
        // its answer.
        assertEquals(MyPlayListActivity.class, driver.tap(R.id.settings_my_playlist).getClass());
        answer("go to");
        waitFor("the link screen", () -> driver.top() instanceof WebViewActivity);
        // The link screen's content holds one page view: its child 2 is the WebView and its child
        // 0 is the bar, whose first child is the back button.
        ViewGroup page = (ViewGroup) ((ViewGroup) driver.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppDriver.voiceAd.getBaseUrl() + "/landing/harbor-coffee.html",
                shadowOf((WebView) page.getChildAt(2)).getLastLoadedUrl());
        View back = ((ViewGroup) page.getChildAt(0)).getChildAt(0); // the bar's back button
        // The back button's background is drawn onto a 200 by 100 bitmap before the button is
        // clicked.
        back.getBackground().draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        back.performClick();
        waitFor("the fourth story", () -> driver.top() instanceof MyPlayListActivity
                && plays(player, player.getNewsList().get(3)));

        List<String> answers = new ArrayList<String>();
        // Each recorded response becomes its actionType, with "+MORE" appended when
        // moreInfoUttered is true. The first ad, with its more-info request and unknown answer,
        // gives "FAIL+MORE".
        for (JsonNode response : AppDriver.voiceAd.getAdResponses()) {
            answers.add(response.path("actionType").asText()
                    + (response.path("moreInfoUttered").asBoolean() ? "+MORE" : ""));
        }
        assertEquals(Arrays.asList("FAIL+MORE", "CALL", "GOTO"), answers);

        // back on the main screen, Home before the next ad has loaded: the ad and its session end,
        // the news goes on
        driver.top().findViewById(R.id.setting_back_iv).performClick();
        // Waiting until loading is done and the news plays ensures the next skip starts a fresh ad
        // request.
        waitFor("the main screen", () -> driver.top() == main && !player.isLoadingData() && player.isPlaying());
        // The terminated count is taken before the skip, so the wait below detects a new session
        // ending rather than an earlier one.
        int ended = AppDriver.voiceAd.getTerminatedSessions().size();
        main.findViewById(R.id.play_next_iv).performClick();
        // Closing every screen right after the skip stands for Home while the ad is only
        // requested.
        driver.closeAll();
        waitFor("the session to end", () -> AppDriver.voiceAd.getTerminatedSessions().size() > ended);
        waitFor("the news", () -> player.isPlaying() && !driver.media().playingSources().isEmpty());
        assertFalse(player.isXappAdPlaying());
    }

    /**
     * True only when the given story is the one the player reports, the player is playing, and the
     * media shadow has at least one source playing.
     */
    private boolean plays(NewsPlayManager player, News story) {
        News playing = player.getPlayingNews();
        return playing != null && playing.id.equals(story.id) && player.isPlaying() && !driver.media().playingSources().isEmpty();
    }

    /** Taps next on the main screen; the ad it asks for plays alone while the news waits. */
    private void skipUntilTheAdListens(MainActivity main, NewsPlayManager player) throws Exception {
        // Resetting before the tap leaves only the recognizer of the ad this skip asks for.
        ShadowSpeechRecognizer.reset();
        main.findViewById(R.id.play_next_iv).performClick();
        waitFor("the ad to listen", this::listening);
        assertTrue(player.isXappAdPlaying());
        // The ad plays alone: the news player is paused while the ad view shows its mic.
        assertFalse(player.isPlaying());
        assertNotNull(main.findViewById(R.id.mic));
    }

    private boolean listening() {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The ad listens when the SDK's director is in the Listening state and the newest
        // recognizer has been given an intent.
        return XappAds.getInstance().getAdDirector().getCurrentState() == StateType.Listening
                && recognizer != null && shadowOf(recognizer).getLastRecognizerIntent() != null;
    }

    /** The user says the sentence to the ad that listens. */
    private void answer(String sentence) throws Exception {
        waitFor("the ad to listen", this::listening);
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recognizer is kept and the shadow is reset before the result is sent, so a later
        // wait sees only a recognizer created after this answer.
        ShadowSpeechRecognizer.reset();
        shadowOf(listening).triggerOnResults(XappManagerTest.heard(sentence));
    }
}
