/*
 * Drives MainActivity under Robolectric against a BackendServer and a VoiceAdServer that live for
 * the whole class, checking the story pager, playback, liking, the weather header and the settings
 * menu. setUp grants permissions, makes ActivityManager report MainActivity on top, and seeds a
 * user row and a fetched first page. It then builds the activity and waits for its start-up
 * reload. Each test acts on views and lets time pass through advanceUntil, which steps the
 * ServiceHost clock while background threads run in real time. The helpers read back what the app
 * stored through its content provider and what the backend received, so the assertions compare
 * screen, database and server traffic.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovex.stubs.BackendServer;
import com.ixrovex.stubs.VoiceAdServer;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.services.PlayService;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (jobs L1-L7 as seen on it, and the settings menu) through MainActivity,
 * NewsDetailFragment, PlayControl, the header and SettingsMenuFragment, over a page of stories the
 * app fetched from the stand-in server and stored, for a user row made as DataLoader makes it.
 * ServiceHost and HostMedia do the host's part for the started services and the audio.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared by every test: started once in servers() and stopped in stopServers(), with setUp
     * pointing the app at it again before each test.
     */
    private static BackendServer backend;
    /**
     * Pointed at once per class in servers(); setUp does not point the app at it again.
     */
    private static VoiceAdServer voiceAd;

    private NewsPlayApplication app;
    /**
     * Runs the services the app starts; host.pump and host.advance are how this class lets queued
     * and timed work run.
     */
    private ServiceHost host;
    /**
     * Installed fresh in each setUp; playingSources tells playingStoryIs whether audio is actually
     * playing and is printed when advanceUntil fails.
     */
    private HostMedia media;
    private User user;
    /**
     * Set to null by a test that destroys the activity itself, so tearDown does not drive it
     * through destroy a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        backend = BackendServer.start();
        // no voice ad to fill the request the brand makes on each skip: the news goes on
        voiceAd = new VoiceAdServer("voicead/no_ads.json").start();
        voiceAd.pointApp();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
        voiceAd.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Done before any app code runs, so the refresh below and the activity's own reload both
        // reach this server.
        backend.pointApp();
        app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        // the permissions the app asks for, granted as a user taps Allow
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE", "android.permission.BLUETOOTH", "android.permission.GET_TASKS");
        // the main screen is the task in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class.getName());
        // setTasks replaces the shadow's task list with this single entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        host = new ServiceHost(app);
        media = new HostMedia().install();
        // the user row as DataLoader makes it, then the first page as the app fetches and stores it
        user = UserHelper.createUser(app);
        // Inserted before refreshNews so the fetch has a stored user to fetch for; uri() builds
        // the provider path for the table.
        app.getContentResolver().insert(uri(NewsPlayDBStore.UserTable.TABLE_NAME), user.getContentValues());
        NewsHelper.refreshNews(app, user.userId, "PLAY_STATE_RELOAD_GREETING");
        // Lets the host run what the refresh started, so the page is in the news table before the
        // activity is built.
        host.pump();

        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the screen's start reloads the channel in the background (TDVService)
        advanceUntil(() -> newsRequests().size() == 2 && !app.getNewsPlayManager().isLoadingData(), 30000);
        // Gives posted UI work another half second of looper time after the load ends.
        host.advance(500);
    }

    @After
    public void tearDown() {
        // The finally clause makes ParseTestHelper.destroy run even when taking the activity down
        // throws.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            ParseTestHelper.destroy();
        }
    }

    @Test
    public void openedAfterAPageIsStoredItShowsTheFirstStorysHeadline() {
        List<News> stored = storedStories();
        assertFalse(stored.isEmpty());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Position 0 is the first story in NEWS_ORDER, the order storedStories reads in.
        assertEquals(0, pager.getCurrentItem());
        // the stories and the reload page after them
        assertEquals(stored.size() + 1, pager.getAdapter().getCount());
        TextView headline = (TextView) currentPage().findViewById(R.id.news_header_tv);
        // The stored headline is trimmed before comparing, because the view shows it trimmed.
        assertEquals(stored.get(0).headline.trim(), headline.getText().toString());
        assertTrue(headline.isShown());
    }

    @Test
    public void swipingToTheLastStoryFetchesTheNextPageFromTheStandIn() {
        List<News> firstPage = storedStories();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Counted before the swipe so the check below can require exactly one more news request.
        int requestsBefore = newsRequests().size();
        // the brand's channel is stored under its name once its first page is fetched
        assertEquals("Conservative Politics News", SharedPreferenceHelper.getNowPlayingPreference(app));

        // Jumps without animation to the last story of the first page, the position that has to
        // trigger the next fetch.
        pager.setCurrentItem(firstPage.size() - 1, false);
        // the pager takes the new stories in, after the last of the first page and before the reload page
        advanceUntil(() -> pager.getAdapter().getCount() > firstPage.size() + 1, 20000);

        List<String> requests = newsRequests();
        assertEquals(requestsBefore + 1, requests.size());
        // The request line itself is the failure message, so a fetch without a sequence token
        // shows what was sent.
        assertTrue(requests.get(requests.size() - 1), requests.get(requests.size() - 1).contains("sequenceToken="));
        List<News> stored = storedStories();
        assertTrue(stored.size() > firstPage.size());
        // The count again equals stored stories plus the reload page, so the adapter was rebuilt
        // from the table.
        assertEquals(stored.size() + 1, pager.getAdapter().getCount());
        // the one on screen is still the last of the first page
        assertEquals(firstPage.get(firstPage.size() - 1).headline.trim(),
                ((TextView) currentPage().findViewById(R.id.news_header_tv)).getText().toString());
    }

    @Test
    public void playAndNextDrivePlayService() {
        List<News> stories = storedStories();
        activity.findViewById(R.id.play_iv).performClick();
        // Waits until the first story is the one playing and its progress has moved past 0, so the
        // audio has really started.
        advanceUntil(() -> playingStoryIs(stories.get(0)) && app.getNewsPlayManager().getPlayingNews().getProgress() > 0, 20000);
        assertNotNull(host.get(PlayService.class));
        assertTrue(app.getNewsPlayManager().isPlaying());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Taken before tapping Next, so skipSince only looks at actions sent afterwards.
        int actions = backend.getActions().size();
        activity.findViewById(R.id.play_next_iv).performClick();
        // the pager follows the story that plays
        advanceUntil(() -> playingStoryIs(stories.get(1)) && pager.getCurrentItem() == 1, 20000);
        assertEquals(stories.get(1).id, app.getNewsPlayManager().getCurrentNews().id);
        assertTrue(host.get(PlayService.class) != null && app.getNewsPlayManager().isPlaying());
        // the Skip action names the story skipped
        advanceUntil(() -> skipSince(actions) != null, 10000);
        // With stories A then B, Next starts B, and the Skip action's itemId has to be A's id.
        assertEquals(stories.get(0).id, skipSince(actions).get("itemId").getAsString());

        // swiped to the reload page, the story playing is paused there
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        activity.findViewById(R.id.play_iv).performClick();
        // Half a second of host time lets the pause take effect before isPlaying is read.
        host.advance(500);
        assertFalse(app.getNewsPlayManager().isPlaying());
    }

    @Test
    public void leavingTheScreenWhileAStoryPlaysKeepsTheNowPlayingNotification() {
        activity.findViewById(R.id.play_iv).performClick();
        advanceUntil(() -> playingStoryIs(storedStories().get(0)), 20000);
        // Pause and stop without destroy, as when another app comes to the front.
        controller.pause().stop();
        assertTrue(app.getNewsPlayManager().isPlaying());
        // The notification is looked up under the id R.string.app_name, the id the playing
        // notification is expected to carry.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name));
        controller.destroy();
        // Cleared because the activity is already destroyed, so tearDown skips it.
        controller = null;
    }

    @Test
    public void likingAStorySavesTheChosenTopicToMyInterest() {
        News first = storedStories().get(0);
        assertFalse(first.topTopicsString.isEmpty());
        // topTopicsString holds topics separated by ";"; the first one is expected as the popup's
        // first row.
        String topic = first.topTopicsString.split(";")[0];

        currentPage().findViewById(R.id.favorite_iv).performClick();
        // The most recent popup window the app showed, which is the topic picker opened by the
        // favorite tap.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        View topics = popup.getContentView();
        assertEquals(topic, ((TextView) topics.findViewById(R.id.like_item1)).getText().toString());
        // Picks the first topic row, then confirms with Done.
        topics.findViewById(R.id.like_ll_1).performClick();
        topics.findViewById(R.id.popup_done).performClick();
        // Lets the host run the work the Done tap started, so the interest row is written before
        // the query.
        host.pump();

        assertFalse(popup.isShowing());
        Cursor cursor = app.getContentResolver().query(uri(NewsPlayDBStore.MyInterestTable.TABLE_NAME),
                new String[]{NewsPlayDBStore.MyInterestTable.INTEREST_NAME, NewsPlayDBStore.MyInterestTable.IS_SELECT,
                        NewsPlayDBStore.MyInterestTable.USER_ID},
                NewsPlayDBStore.MyInterestTable.INTEREST_NAME + " = ?", new String[]{topic}, null);
        assertTrue(cursor.moveToFirst());
        // Column 1 is IS_SELECT in the projection above, and 1 marks the topic as chosen; column 2
        // ties the row to this user.
        assertEquals(1, cursor.getInt(1));
        assertEquals(user.userId, cursor.getString(2));
        cursor.close();
    }

    @Test
    public void theHeaderShowsTheTemperatureAndSkyOfTheWeatherUpdate() {
        // A one-element array, so the anonymous receiver can set a flag that the lambda below
        // reads.
        final boolean[] weather = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                weather[0] = true;
            }
        }, new IntentFilter(QuickUpdateTask.WEATHER_NOTIFICATION));
        // the first pass only primes the weather card (DataLoader's on a first run); the next one's reaches the header
        new QuickUpdateTask(app, false, 0).execute();
        // Waits for the first pass to finish priming before starting the pass whose broadcast
        // reaches the header.
        advanceUntil(() -> app.getNewsPlayManager().playedWeatherInitially, 20000);
        new QuickUpdateTask(app, false, 0).execute();
        advanceUntil(() -> weather[0], 20000);

        // no location: the stand-in's first city, Oklahoma City, 48.0 and partly cloudy
        assertEquals("48", ((TextView) activity.findViewById(R.id.temperature_o_tv)).getText().toString());
        int sky = shadowOf(((ImageView) activity.findViewById(R.id.weather_o_iv)).getDrawable()).getCreatedFromResId();
        // Either the day or the night variant of the partly-cloudy icon passes; the icon id is in
        // the failure message.
        assertTrue("sky icon " + sky, sky == R.drawable.icon_weather_partlycloudy_22 || sky == R.drawable.night_icon_weather_partlycloudy_22);
    }

    @Test
    public void theHeaderShowsAWholeNumberTemperature() {
        // the device is in Sunnyvale, whose temperature the stand-in sends as a whole number
        AppDriver.placeDeviceInSunnyvale();
        new QuickUpdateTask(app, false, 0).execute();
        advanceUntil(() -> app.getNewsPlayManager().playedWeatherInitially, 20000);
        new QuickUpdateTask(app, false, 0).execute();
        TextView temperature = (TextView) activity.findViewById(R.id.temperature_o_tv);
        // Waits on the header text rather than on the broadcast, so the test passes only once "61"
        // is shown with no decimal part.
        advanceUntil(() -> "61".equals(temperature.getText().toString()), 20000);
    }

    @Test
    public void theMenuToggleShowsAndHidesTheSettingsMenu() {
        View menuRow = activity.findViewById(R.id.settings_topics_sports);
        // The menu row is not shown while the sliding menu is closed.
        assertFalse(menuRow.isShown());
        // the label is read on resume: the screen comes back after the channel is stored under its name
        controller.pause().resume();
        assertEquals("Now Playing " + BrandUtils.getBrandName(),
                ((TextView) activity.findViewById(R.id.settings_text_my_play_list)).getText().toString());

        // The back icon on the main screen toggles the sliding menu: the first tap opens it, the
        // second closes it.
        activity.findViewById(R.id.news_details_back_iv).performClick();
        assertTrue(menuRow.isShown());
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        activity.findViewById(R.id.news_details_back_iv).performClick();
        assertFalse(menuRow.isShown());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void settingsMenuRowsOpenTheirScreens() {
        // Opens the menu first, so its rows are reachable by clicking.
        activity.findViewById(R.id.news_details_back_iv).performClick();
        // a row that opens its screen
        assertEquals(SettingAlarmActivity.class.getName(), clickAndGetStarted(R.id.settings_alarm).getComponent().getClassName());
        // a row that needs the network first
        assertEquals(SettingMyInterestsActivity.class.getName(), clickAndGetStarted(R.id.settings_topics_sports).getComponent().getClassName());
        // the permissions row comes back here
        Intent permissions = clickAndGetStarted(R.id.settings_permissions);
        assertEquals(com.ixrovex.tdv.rockoftalk.AllowPermissionsActivity.class.getName(), permissions.getComponent().getClassName());
        // The permissions screen gets back=true so it returns here instead of continuing a
        // first-run flow.
        assertTrue(permissions.getBooleanExtra("back", false));
    }

    @Test
    public void rateShareFeedbackAndLinkRowsHandTheirIntentsOn() {
        Intent rate = clickAndGetStarted(R.id.settings_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link is the market details URL built from this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // an app that takes shared text is installed
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registers a text/plain ACTION_SEND handler; the shared intent below is expected to name
        // its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        Intent share = clickAndGetStarted(R.id.settings_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent itself in EXTRA_INTENT.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", shared.getPackage());
        // The share text is share_app_text formatted with the app name.
        assertEquals(app.getString(R.string.share_app_text, app.getString(R.string.app_name)), shared.getStringExtra(Intent.EXTRA_TEXT));

        Intent feedback = clickAndGetStarted(R.id.news_detail_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);

        Intent privacy = clickAndGetStarted(R.id.news_detail_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_link), privacy.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private interface Condition {
        boolean holds();
    }

    /**
     * Lets time pass on the main looper, doing the host's part, until the condition holds; the
     * app's background threads (the reload service, the fetches) run meanwhile in real time.
     */
    private void advanceUntil(Condition condition, long maxMillis) {
        // The deadline is wall-clock time, not host time, because background threads run in real
        // time.
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            // Each round moves host time 100 ms and then sleeps 10 ms of real time. A 20000 ms
            // budget therefore allows at most about 2000 rounds, which is up to 200 s of host
            // time.
            host.advance(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked because advanceUntil declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked once more after the loop, so one met in the last round passes.
        // On failure, the message lists the playing sources, the news requests and the load state.
        assertTrue("not within " + maxMillis + " ms; playing " + media.playingSources() + "; news requests " + newsRequests()
                + "; loading " + app.getNewsPlayManager().isLoadingData(), condition.holds());
    }

    private boolean playingStoryIs(News news) {
        News playing = app.getNewsPlayManager().getPlayingNews();
        // All four must hold: some story is playing, it has the given id, the manager reports
        // playing, and HostMedia has at least one source playing.
        return playing != null && news.id.equals(playing.id) && app.getNewsPlayManager().isPlaying()
                && !media.playingSources().isEmpty();
    }

    /** The first Skip action the stand-in received after the given number of actions, or null. */
    private JsonObject skipSince(int actions) {
        List<JsonObject> received = backend.getActions();
        // Skips the first actions entries. When actions equals the size the sublist is empty and
        // null is returned, and a larger value makes subList throw.
        for (JsonObject action : received.subList(actions, received.size())) {
            if ("Skip".equals(action.get("actionType").getAsString())) {
                return action;
            }
        }
        return null;
    }

    private Intent clickAndGetStarted(int rowId) {
        activity.findViewById(rowId).performClick();
        // Each call consumes one started intent from the shadow, so consecutive rows in a test
        // each see their own intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private View currentPage() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page counts as on screen when its left edge matches the pager's scroll offset, or
            // as any page when the pager has no width yet. Pages without news_header_tv are passed
            // over, and the helper throws if none qualifies.
            if (page.getLeft() - pager.getScrollX() == 0 || pager.getWidth() == 0) {
                if (page.findViewById(R.id.news_header_tv) != null) {
                    return page;
                }
            }
        }
        throw new AssertionError("no story page on screen");
    }

    private List<String> newsRequests() {
        List<String> found = new ArrayList<>();
        for (String request : backend.getRequests()) {
            // Request lines start with the method and path, so only GETs of this user's news path
            // count; other calls to the backend are ignored.
            if (request.startsWith("GET /pfn/v3/news/" + user.userId)) {
                found.add(request);
            }
        }
        return found;
    }

    private List<News> storedStories() {
        List<News> stories = new ArrayList<>();
        // Ordered by NEWS_ORDER, the same order the pager is expected to show.
        Cursor cursor = app.getContentResolver().query(uri(NewsPlayDBStore.NewsTable.TABLE_NAME),
                com.ixrovex.tdv.rockoftalk.model.NEWSProjection.SUMMARY_PROJECTION, null, null,
                NewsPlayDBStore.NewsTable.NEWS_ORDER);
        while (cursor.moveToNext()) {
            stories.add(new News(cursor));
        }
        cursor.close();
        return stories;
    }

    private static Uri uri(String table) {
        // A content URI on the app's NewsPlayProvider with the table name as its path.
        return Uri.parse("content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + table);
    }
}
