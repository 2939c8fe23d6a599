/*
 * Tests the voice ad through XappManager and the SDK against a VoiceAdServer that records
 * sessions, ad requests and ad responses. setUp grants permissions, reports the app's main screen
 * as the task in front, and makes every clip decode to one second. Most tests call startManager,
 * request an ad through requestAdUntilListening, and then answer the shadow speech recognizer with
 * heard or with a timeout error. The Host listener records each SDK callback into an event list
 * that the tests assert on and that waitFor prints on timeout. tearDown ends any ad, stops the
 * server and clears XappManager's static server settings so the next test starts over.
 */
package com.ixrovex.tdv.rockoftalk.xapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrovex.stubs.VoiceAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import vallelin.sdk.AdRequest;
import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.PlayAdActivity;
import vallelin.sdk.XappAds;
import vallelin.sdk.XappAdsListener;
import vallelin.sdk.adserveradapter.XappAdsServerAdapter;
import vallelin.sdk.inappbrowser.WebViewActivity;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;
import vallelin.sdk.state.StateType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice ad (job D1) through XappManager and the SDK against the stand-in voice-ad server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XappManagerTest {
    /**
     * Robolectric's application, used as the context for XappManager and for the activity and
     * telephony shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VoiceAdServer server;
    private XappManager manager;
    /**
     * Shared by all tests except the interstitial one, which uses its own subclass.
     */
    private final Host host = new Host();

    /** Stands for the activity that shows the ad: records what the SDK reports to it. */
    static class Host implements XappAdsListener {
        /**
         * One entry per callback, in the order the SDK made them, which lets tests assert on the
         * exact sequence.
         */
        final List<String> events = new ArrayList<String>();
        AdResult result;
        Error error;

        /**
         * started and terminated concern the SDK session; the other callbacks concern one ad
         * request or one ad.
         */
        @Override public void onXappAdsStarted() { events.add("started"); }
        @Override public void onXappAdsFailed(Error e) { events.add("sessionFailed"); error = e; }
        @Override public void onAdRequestCompleted(Advertisement ad) { events.add("loaded"); }
        @Override public void onAdRequestFailed(AdRequest request, Error e) { events.add("requestFailed"); error = e; }
        @Override public void onAdStarted(Advertisement ad) { events.add("adStarted"); }
        @Override public void onAdCompleted(AdResult r) { events.add("adCompleted"); result = r; }
        @Override public void onAdFailed(Error e) { events.add("adFailed"); error = e; }
        @Override public void onXappAdsTerminated() { events.add("terminated"); }
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH", "android.permission.GET_TASKS");
        // As on a device, the app's own screen is the task in front while its ad plays.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The main screen is named as a string, because this test runs with a plain Application
        // and none of the app's activities.
        task.topActivity = new ComponentName(app, "com.ixrovex.tdv.rockoftalk.activities.MainActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The prompt and cue clips decode to a second of audio, as a device would decode them.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (manager != null) {
            // Ending the ad before stopping the server, and idling 500 ms, lets the SDK finish its
            // session ending while the server can still answer.
            manager.terminateXappAd();
            idle(500);
        }
        if (server != null) {
            server.stop();
        }
        XappManager.adsServerHost = null;
        XappManager.xvrServer = null;
        XappManager.closeImageUrl = null;
    }

    private void startManager(String data) throws Exception {
        // data names the data file the server serves ads from. The manager is built only after the
        // server is running and pointApp has run.
        server = new VoiceAdServer(data).start();
        server.pointApp();
        manager = new XappManager(app);
    }

    /** Runs the main looper (and the clock the players use) while the SDK's threads work. */
    private void idle(long millis) {
        // Bounded by real time: each round advances the looper 100 ms and sleeps 10 ms. idle(500)
        // therefore moves simulated time forward by at most about 5 seconds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    /**
     * Like idle, but it stops as soon as the condition holds and fails after 20 seconds of real
     * time. The failure message lists the events received so far.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; events " + host.events);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked so that callers, including lambdas, don't
            // have to declare it.
            throw new RuntimeException(e);
        }
    }

    /** Requests an ad and waits until it listens for the user's answer. */
    private ShadowSpeechRecognizer requestAdUntilListening() throws Exception {
        // Resetting first ensures the recognizer returned is the one created by this ad.
        ShadowSpeechRecognizer.reset();
        manager.requestAd(host, null);
        // adStarted comes before listening: the ad's prompt plays first, and only then does it
        // open the recognizer.
        waitFor("the ad to start", () -> host.events.contains("adStarted"));
        waitFor("the recognizer to listen", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * The sentences become the recognition list, with a single confidence score of 0.9 whatever
     * their count; heard() with no arguments gives an empty list.
     */
    static Bundle heard(String... sentences) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(sentences)));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.9f});
        return results;
    }

    private JsonNode lastAdResponse() throws Exception {
        // Waits for at least one response, then returns the newest one.
        waitFor("the ad response", () -> !server.getAdResponses().isEmpty());
        List<JsonNode> responses = server.getAdResponses();
        return responses.get(responses.size() - 1);
    }

    @Test
    public void requestedAdPlaysAndEndsInTheAdDoneHandling() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        ShadowSpeechRecognizer recognizer = requestAdUntilListening();
        assertTrue(manager.isAdPlaying());
        // Exactly one session exists, and the ad request carried its key.
        assertEquals(1, server.getSessionKeys().size());
        assertEquals(server.getSessionKeys().get(0), server.getAdRequests().get(0).path("sessionKey").asText());

        // The user says nothing.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        assertFalse(manager.isAdPlaying());
        // The exact sequence shows no failure callback along the way.
        assertEquals(Arrays.asList("loaded", "adStarted", "adCompleted"), host.events);
        String sessionKey = server.getSessionKeys().get(0);
        assertEquals(sessionKey, lastAdResponse().path("sessionKey").asText());

        // Leaving the screen ends the SDK's session on the server.
        manager.terminateXappAd();
        // After terminateXappAd, the server must hear the session end, and once it does it holds
        // no session keys.
        waitFor("the session to end", () -> server.getTerminatedSessions().contains(sessionKey));
        assertTrue(server.getSessionKeys().isEmpty());
    }

    @Test
    public void phraseTheAdOffersRunsItsAction() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        ShadowSpeechRecognizer recognizer = requestAdUntilListening();

        recognizer.triggerOnResults(heard("go to"));
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        // The GOTO action starts the SDK's WebViewActivity, with the landing page URL passed under
        // navigationUrlKey.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/landing/harbor-coffee.html",
                browser.getStringExtra(WebViewActivity.navigationUrlKey));
        assertEquals("GOTO", lastAdResponse().path("actionType").asText());

        // The link opens in the SDK's in-app browser.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
        // The WebView is searched for from the decor view, since its place in the hierarchy isn't
        // fixed here.
        android.webkit.WebView webView = findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals(server.getBaseUrl() + "/landing/harbor-coffee.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none.
     */
    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void phraseTheAdDoesNotOfferTakesTheFailurePath() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        ShadowSpeechRecognizer recognizer = requestAdUntilListening();

        recognizer.triggerOnResults(heard("what is the weather"));
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        // A sentence the ad doesn't offer opens nothing and is reported as FAIL.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("FAIL", lastAdResponse().path("actionType").asText());
    }

    @Test
    public void adSendsItsResponseWhenNoRunningTaskIsReported() throws Exception {
        // With no running task reported, the ad must still send its response under the session's
        // key.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        startManager(VoiceAdServer.DEFAULT_DATA);
        requestAdUntilListening().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        assertEquals(server.getSessionKeys().get(0), lastAdResponse().path("sessionKey").asText());
    }

    @Test
    public void resultWithoutSentencesTakesTheFailurePath() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        // An empty recognition list is treated like an unknown phrase and reported as FAIL.
        requestAdUntilListening().triggerOnResults(heard());
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        assertEquals("FAIL", lastAdResponse().path("actionType").asText());
    }

    private static StateType adState() {
        return XappAds.getInstance().getAdDirector().getCurrentState();
    }

    /** Says "tell me more" and waits until the more-info audio plays. */
    private void tellMeMore(ShadowSpeechRecognizer recognizer) throws Exception {
        recognizer.triggerOnResults(heard("tell me more"));
        // Both conditions are needed: the director is in TellMeMore, and the SDK reports its
        // more-info audio as playing.
        waitFor("the more-info audio", () -> adState() == StateType.TellMeMore && XappAds.getInstance().isAdPlaying());
    }

    @Test
    public void adThatPlaysItsMoreInfoToTheEndReportsItsEnd() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        tellMeMore(requestAdUntilListening());

        // After the more-info audio the ad listens again; the user says nothing.
        waitFor("the ad to listen again", () -> adState() == StateType.Listening);
        // A timeout on the new recognizer ends the ad without any action.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        // The completed result carries the advertisement the server sent, identified by its name.
        assertEquals("Harbor Coffee Morning Blend", host.result.getAdvertisement().getAdName());
        // The diagnostics values are compared as text; this ad was not backgrounded, so it reports
        // false.
        JsonNode diagnostics = lastAdResponse().path("diagnostics");
        assertEquals("true", diagnostics.path("moreInfoUtteranceAccepted").asText());
        assertEquals("false", diagnostics.path("backgrounded").asText());
    }

    @Test
    public void sendingTheAppToTheBackgroundDuringTellMeMoreLeavesTheAdUnreported() throws Exception {
        startManager(VoiceAdServer.DEFAULT_DATA);
        tellMeMore(requestAdUntilListening());

        // Home: the launcher's task comes to the front; then the app ends its ad (the main screen's teardown).
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        // A launcher task in front makes the app count as backgrounded when the ad ends.
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        String sessionKey = server.getSessionKeys().get(0);
        manager.terminateXappAd();
        waitFor("the session to end", () -> server.getTerminatedSessions().contains(sessionKey));

        // Backgrounded, the ad unloads without sending its response.
        assertTrue(server.getAdResponses().isEmpty());
    }

    @Test
    public void callTheAdOffersMovesItToTheCallStateUntilThePhoneIsIdle() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A phone with a number of its own: the SDK plays call ads only there.
        shadowOf(telephony).setLine1Number("555-0199");
        // This data file offers a call ad; the number it dials, checked below, is not the phone's
        // own.
        startManager("voicead/call_ads.json");
        requestAdUntilListening().triggerOnResults(heard("call now"));
        // peek leaves the intent in place so getNextStartedActivity can take it below.
        waitFor("the call", () -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(StateType.Call, adState());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());

        // The call connects and then hangs up, as the phone reports it.
        phoneState(app, telephony, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Going off-hook keeps the ad in Call; only the return to idle lets it complete.
        assertEquals(StateType.Call, adState());
        phoneState(app, telephony, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        waitFor("the ad to end", () -> host.events.contains("adCompleted"));

        // After the call the director is back in Reset, and the response reports CALL.
        assertEquals(StateType.Reset, adState());
        assertEquals("CALL", lastAdResponse().path("actionType").asText());
    }

    /** The phone's call state changes: its listeners hear it and the state broadcast goes out. */
    static void phoneState(Context context, TelephonyManager telephony, int state, String extraState) {
        // Sets the state that listeners polling TelephonyManager read, sends the broadcast that
        // receivers hear, and then idles the main looper so both are handled before returning.
        shadowOf(telephony).setCallState(state);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extraState));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's ad images are 320x240: on the 320-pixel-wide screen they already have the size the ad view needs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adPlayedAsInterstitialShowsInPlayAdActivityAndClosesWhenItEnds() throws Exception {
        // This test skips XappManager and drives the server adapter directly, so the server is
        // configured by hand.
        server = new VoiceAdServer(VoiceAdServer.DEFAULT_DATA).start();
        final XappAdsServerAdapter adapter = new XappAdsServerAdapter();
        // the host application plays each ad it gets as an interstitial
        Host interstitialHost = new Host() {
            @Override
            public void onAdRequestCompleted(Advertisement ad) {
                // Each ad loaded is played as an interstitial instead of inside an ad view the
                // host supplies.
                adapter.playAsInterstitial(ad);
            }
        };
        // The server host and the xvr server are set before start, and the close image URL right
        // after it.
        adapter.setXappAdsServerHost(server.getBaseUrl());
        XappAds.getInstance().setXvrServer(server.getXvrUrl());
        adapter.start(XappManager.API_KEY, XappManager.APPLICATION_KEY, null, null, app, interstitialHost);
        XappAds.getInstance().getDefaultResourceService().closeImageUrl = server.getCloseImageUrl();
        // A request is made only once the session has started.
        waitFor("the session", () -> interstitialHost.events.contains("started"));
        ShadowSpeechRecognizer.reset();
        XappAds.getInstance().requestAd(new AdRequest());
        // Playing as an interstitial starts PlayAdActivity, which is built from that intent below.
        waitFor("the interstitial screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayAdActivity.class.getName(), started.getComponent().getClassName());
        PlayAdActivity screen = Robolectric.buildActivity(PlayAdActivity.class, started).setup().get();
        View adView = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(adView instanceof AdView);
        // Width 320 matches the 320-pixel screen noted above this test.
        assertEquals(320, adView.getWidth());
        // the screen draws the ad's image
        adView.draw(new Canvas(Bitmap.createBitmap(adView.getWidth(), adView.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor("the ad to listen", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        // A timeout ends the ad, and the interstitial screen closes itself.
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(server.getSessionKeys().get(0), lastAdResponse().path("sessionKey").asText());
        // The adapter was started here, not through the manager, so it is ended here; tearDown's
        // terminateXappAd is skipped because manager is null.
        adapter.terminate();
    }

    @Test
    public void failedAdRequestReportsTheErrorWithoutPlaying() throws Exception {
        // This data file has no ads to serve, so the request fails.
        startManager("voicead/no_ads.json");
        manager.requestAd(host, null);
        waitFor("the request to fail", () -> host.events.contains("requestFailed"));
        // Idling after the failure gives any late callbacks the time to show up in the event list.
        idle(500);

        // Only requestFailed arrives: no ad loads, starts or completes.
        assertEquals(Arrays.asList("requestFailed"), host.events);
        assertNotNull(host.error);
        // The code and the reason text are those the SDK reports for this failure.
        assertEquals(3005, host.error.getCode());
        assertTrue(host.error.getFailureReason(), host.error.getFailureReason().contains("No ad available"));
        assertFalse(manager.isAdPlaying());
        // One request reached the server and no response was sent, since no ad ever played.
        assertEquals(1, server.getAdRequests().size());
        assertTrue(server.getAdResponses().isEmpty());
    }
}
