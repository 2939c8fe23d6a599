/*
 * Drives the app through Robolectric to check station picking, live radio streams, the media
 * browser a car head unit binds to, and the car layout of MainActivity. Each test gets a user and
 * a first page of stories either through AppDriver's first run or by writing the user row and
 * refreshing the news directly, and either path must run before waitUntil, playing or
 * newsRequests, which read host, media and user. Progress is observed from outside: HostMedia
 * reports which sources are playing, the backend server logs the requests it received, and the
 * news table is read back through the content resolver. waitUntil advances looper time through
 * ServiceHost and real time in turn, so both the main thread and the app's worker threads make
 * progress while a test waits.
 */
package com.ixrovex.tdv.rockoftalk.stations;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.service.media.MediaBrowserService;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.ixrovex.stubs.BackendServer;
import com.ixrovex.stubs.VoiceAdServer;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.MyMediaBrowserService;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.activities.NewsStationActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.fragments.LiveRadioFragment;
import com.ixrovex.tdv.rockoftalk.fragments.NewsDetailBoschFragment;
import com.ixrovex.tdv.rockoftalk.model.NEWSProjection;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVService;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stations, live radio, the media browser for cars and car mode (jobs R1-R4), from MainActivity
 * and NewsStationActivity as the app opens them, over the stories the app fetched from the
 * stand-in server. ServiceHost and HostMedia do the host's part for started services and audio; a
 * live station's stream comes from an outside host, which the host's decoder plays as an endless
 * stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Started once for the whole class and shared by every test; each test's setUp points the app
     * at the backend again.
     */
    private static BackendServer backend;
    /**
     * Pointed at the app once, in the class setup, unlike the backend, which is pointed again
     * before each test.
     */
    private static VoiceAdServer voiceAd;

    /**
     * Fresh for each test, taken from RuntimeEnvironment in setUp.
     */
    private NewsPlayApplication app;
    /**
     * Set by storeUserAndFirstPage or fromTheStart; waitUntil and openMain read it, so using them
     * before either of those throws a NullPointerException.
     */
    private ServiceHost host;
    private HostMedia media;
    private User user;
    /**
     * Only set by openMain; tearDown pauses and stops it when present.
     */
    private ActivityController<MainActivity> main;
    private MainActivity mainActivity;
    /**
     * Null in tests that don't go through fromTheStart, which decides which cleanup tearDown runs.
     */
    private AppDriver driver;

    @BeforeClass
    public static void servers() throws Exception {
        backend = BackendServer.start();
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
        // Runs before every test, ahead of anything that talks to the server.
        backend.pointApp();
        app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        for (Station station : app.getStationManager().getStationsList()) {
            // Stations that aren't news-selectable are the live ones; each gets media info keyed
            // on its stream link before any player exists, so their players find it when they set
            // that source.
            if (!station.isNewsSelectable()) {
                // the station's outside host streams on as long as it is listened to
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.stationUrl), new ShadowMediaPlayer.MediaInfo(3600000, 200));
            }
        }
    }

    /** The user row as DataLoader makes it, then the brand channel's first page as the app stores it. */
    private void storeUserAndFirstPage() throws Exception {
        // With no AppDriver, this path builds its own ServiceHost and HostMedia, and installs
        // HostMedia before the app creates a player so every player is recorded.
        host = new ServiceHost(app);
        media = new HostMedia().install();
        user = UserHelper.createUser(app);
        app.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, null), user.getContentValues());
        // pump runs the main looper and delivers whatever service starts the refresh queued, so
        // the first page is stored before the test goes on.
        NewsHelper.refreshNews(app, user.userId, "PLAY_STATE_RELOAD_GREETING");
        host.pump();
    }

    /** A new user from the launcher to the main screen, with the host's part done by AppDriver. */
    private void fromTheStart() throws Exception {
        driver = new AppDriver(false);
        host = driver.services();
        media = driver.media();
        // firstRunToMain walks from the launcher to the main screen; the cast holds because the
        // test expects to land on MainActivity.
        mainActivity = (MainActivity) driver.firstRunToMain();
        user = UserHelper.getCurrentUser(app);
    }

    /** Taps the header's stations button, then the station's row; the stations screen closes onto this main screen. */
    private void pickFromTheHeader(Station station) throws Exception {
        pick((NewsStationActivity) driver.tap(R.id.news_station), station);
        // assertSame checks that closing the stations screen returns to the very MainActivity
        // instance the test already holds, not a newly created one.
        assertSame(mainActivity, driver.runUntilQuiet());
    }

    @After
    public void tearDown() {
        try {
            // Disconnected in every test, connected or not, before any other cleanup.
            MySpinServerSDK.sharedInstance().disconnect();
            if (main != null) {
                main.pause().stop();
            }
        } finally {
            // The finally block makes one of the two cleanups run even if disconnecting or pausing
            // throws: AppDriver's finish when the test started through it, otherwise the helper's
            // destroy.
            if (driver != null) {
                driver.finish();
            } else {
                ParseTestHelper.destroy();
            }
        }
    }

    @Test
    public void pickingANewsStationKeepsItsStoriesAfterTheStationsScreenCloses() throws Exception {
        fromTheStart();
        // Before any pick, the stored page carries the RTR_R affiliate, so the later APU_R check
        // shows a real change.
        assertEquals("RTR_R", storedStories().get(0).affiliateCode);

        Station ap = station("apUpdates");
        pickFromTheHeader(ap);
        assertEquals(ap, app.getStationManager().getCurrentStation());
        // Four things must hold together: the last news request asked for APU_R, the table is not
        // empty, its first story is APU_R and loading has finished; checking the request alone
        // would pass before the response is stored.
        waitUntil(() -> {
            List<News> stored = storedStories();
            return lastNewsRequest().contains("affiliate=APU_R") && !stored.isEmpty()
                    && "APU_R".equals(stored.get(0).affiliateCode) && !app.getNewsPlayManager().isLoadingData();
        }, 30000);
        // Lets the screen settle before the preference and list are read.
        driver.runUntilQuiet();
        assertEquals("Associated Press Updates", SharedPreferenceHelper.getNowPlayingPreference(app));
        assertTrue(lastNewsRequest().contains("affiliate=APU_R"));
        for (News story : storedStories()) {
            assertEquals("APU_R", story.affiliateCode);
        }
        // The manager's in-memory list must start with the same story as the table, so the list
        // was reloaded from the new station's rows.
        assertEquals(storedStories().get(0).id, app.getNewsPlayManager().getNewsList().get(0).id);
    }

    @Test
    public void aLiveStationPlaysOneStreamThatANetworkChangeRestartsAnotherReplacesAndHeadphonesOutSilence() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile connected and Wi-Fi down at the start, so turning Wi-Fi on later is a real change
        // of network.
        setNetwork(connectivity, ConnectivityManager.TYPE_MOBILE, true);
        setNetwork(connectivity, ConnectivityManager.TYPE_WIFI, false);
        fromTheStart();

        // Index 2 is asserted to be a live station, since a news-selectable one would load stories
        // instead of a stream.
        Station live = app.getStationManager().getStationsList().get(2);
        assertFalse(live.isNewsSelectable());
        pickFromTheHeader(live);
        waitUntil(() -> media.playingSources().contains(live.stationUrl), 30000);
        assertTrue(contentFragment() instanceof LiveRadioFragment);
        // The loading spinner going away and the retry icon staying hidden show the stream became
        // ready without an error.
        waitUntil(() -> mainActivity.findViewById(R.id.pb_live_radio_loading).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, mainActivity.findViewById(R.id.iv_live_radio_retry).getVisibility());
        assertEquals(1, media.playingSources().size());
        // Kept so the wait below can tell a new player from this one by identity.
        MediaPlayer first = app.getLiveRadioMediaPlayer();

        // the phone moves from mobile data to Wi-Fi
        setNetwork(connectivity, ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait needs both a different player object and the stream playing again; END on the
        // old one means it was released, and a count of one means it isn't still playing beside
        // the new one.
        waitUntil(() -> app.getLiveRadioMediaPlayer() != first && media.playingSources().contains(live.stationUrl), 30000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(1, media.playingSources().size());

        // another live station picked on the stations screen
        Station other = app.getStationManager().getStationsList().get(4);
        pickFromTheHeader(other);
        waitUntil(() -> media.playingSources().contains(other.stationUrl), 30000);
        // Extra half second so an old stream that stops late would still show up in the count that
        // follows.
        host.advance(500);
        assertEquals(1, media.playingSources().size());
        assertTrue(contentFragment() instanceof LiveRadioFragment);

        // the headphones come out
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Waits until no player at all is in the started state.
        waitUntil(() -> media.playingSources().isEmpty(), 10000);
    }

    @Test
    public void theMediaBrowserListsTheStationsAndTheirStoriesAndPlaysThemByMediaId() throws Exception {
        storeUserAndFirstPage();
        ComponentName component = new ComponentName(app, MyMediaBrowserService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
        // Built directly and its binder registered for the component, so MediaBrowser's bind
        // resolves to this service instance, which transport later reaches by reflection.
        MyMediaBrowserService service = Robolectric.buildService(MyMediaBrowserService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind));

        // the car's head unit browses the app
        final List<MediaBrowser.MediaItem> items = new ArrayList<>();
        // A one-element array lets the anonymous callback reach the browser that is constructed in
        // the same statement.
        final MediaBrowser[] browser = new MediaBrowser[1];
        browser[0] = new MediaBrowser(app, component, new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                browser[0].subscribe(browser[0].getRoot(), new MediaBrowser.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
                        items.addAll(children);
                    }
                });
            }
        }, null);
        browser[0].connect();
        waitUntil(() -> !items.isEmpty(), 20000);

        List<Station> stations = app.getStationManager().getStationsList();
        // The root's children follow station order one for one, each keyed by the station's unique
        // name, and only news-selectable stations are browsable.
        assertEquals(stations.size(), items.size());
        for (int i = 0; i < stations.size(); i++) {
            assertEquals(stations.get(i).uniqueName, items.get(i).getMediaId());
            assertEquals(stations.get(i).stationName, items.get(i).getDescription().getTitle().toString());
            assertEquals(stations.get(i).isNewsSelectable(), items.get(i).isBrowsable());
        }

        // a news station's children are its stories, fetched from the stand-in
        final List<MediaBrowser.MediaItem> news = new ArrayList<>();
        // The media id "apUpdates" is the same unique name the station lookup in the first test
        // uses.
        browser[0].subscribe("apUpdates", new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
                news.addAll(children);
            }
        });
        waitUntil(() -> !news.isEmpty(), 20000);
        List<News> stored = storedStories();
        // The children match the stored stories in table order, every one of them APU_R and
        // playable.
        assertEquals(stored.size(), news.size());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals("APU_R", stored.get(i).affiliateCode);
            assertEquals(stored.get(i).id, news.get(i).getMediaId());
            assertTrue(news.get(i).isPlayable());
        }

        Station live = stations.get(3);
        // Null is the extras argument the session callback takes after the media id.
        transport(service, "onPlayFromMediaId", live.uniqueName, null);
        waitUntil(() -> media.playingSources().contains(live.stationUrl), 20000);
        assertEquals(live, app.getStationManager().getCurrentStation());
        // the car browses the root again while the radio plays; its pause still stops the radio
        final boolean[] browsed = new boolean[1];
        browser[0].subscribe(browser[0].getRoot(), new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
                browsed[0] = true;
            }
        });
        // Waits for the second root listing to arrive, so the pause below is sent after the car
        // has browsed again.
        waitUntil(() -> browsed[0], 20000);
        transport(service, "onPause");
        waitUntil(() -> !media.playingSources().contains(live.stationUrl), 20000);

        // then one of the station's stories, alone, and the car's skip plays the next one
        transport(service, "onPlayFromMediaId", stored.get(0).id, null);
        // Comparing to a singleton list demands exactly one playing player, the story's summary
        // audio, so the radio is not still going alongside it.
        waitUntil(() -> media.playingSources().equals(Collections.singletonList(stored.get(0).summaryAudioLink)), 20000);
        assertEquals(stored.get(0).id, app.getNewsPlayManager().getPlayingNews().id);
        transport(service, "onNext");
        waitUntil(() -> media.playingSources().equals(Collections.singletonList(stored.get(1).summaryAudioLink)), 20000);
    }

    @Test
    public void withTheCarConnectedMainActivityShowsTheCarLayoutItsPlayButtonPlaysAndNextAndAStoryEndPlayOn() throws Exception {
        storeUserAndFirstPage();
        // Connected before the screen opens, so MainActivity sets up the car layout from the
        // start.
        MySpinServerSDK.sharedInstance().connect();
        openMain();

        assertTrue(contentFragment() instanceof NewsDetailBoschFragment);
        News first = storedStories().get(0);
        TextView headline = (TextView) main.get().findViewById(R.id.tv_news_detail_bosch_headline);
        assertEquals(first.headline.trim(), headline.getText().toString());
        View play = main.get().findViewById(R.id.iv_news_bosch_play_btn);
        assertTrue(play.isShown());
        // the car screen starts the news by itself
        assertTrue(app.getNewsPlayManager().isPlaying());
        assertEquals(first.id, app.getNewsPlayManager().getCurrentNews().id);

        play.performClick();
        waitUntil(() -> !app.getNewsPlayManager().isPlaying() && media.playingSources().isEmpty(), 20000);
        play.performClick();
        waitUntil(() -> playing(first), 30000);
        assertEquals(first.summaryAudioLink, media.playingSources().get(0));

        // next twice (the button takes one tap a second), then a story plays to its end
        List<News> stories = storedStories();
        View next = main.get().findViewById(R.id.iv_news_bosch_next_btn);
        next.performClick();
        waitUntil(() -> playing(stories.get(1)), 30000);
        // A full second passes between the two taps because the next button takes one tap a
        // second; a quicker second tap could leave the third story unplayed.
        host.advance(1000);
        next.performClick();
        waitUntil(() -> playing(stories.get(2)), 30000);
        // the last story of the page ends: the next page is fetched and its first story plays
        waitUntil(() -> app.getNewsPlayManager().getNewsList().size() > 3 && playing(app.getNewsPlayManager().getNewsList().get(3)), 60000);
    }

    // ------------------------------------------------------------------ helpers

    private interface Condition {
        /**
         * Declared to throw Exception so conditions can query the database or the server log
         * without wrapping.
         */
        boolean holds() throws Exception;
    }

    private void openMain() throws Exception {
        // setup takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        mainActivity = main.get();
        // the screen's start reloads the channel in the background
        int before = newsRequests().size();
        // Also waits for TDVService to be gone from the running services, so the reload has
        // finished before assertions read the screen.
        waitUntil(() -> newsRequests().size() > before && !app.getNewsPlayManager().isLoadingData()
                && !host.runningServices().contains(TDVService.class.getName()), 30000);
        // A further half second of looper time lets the screen finish with what the reload
        // produced.
        host.advance(500);
    }

    /** Lets time pass on the main looper, and real time on the app's own threads, until the condition holds. */
    private void waitUntil(Condition condition, long maxMillis) throws Exception {
        // The deadline is wall-clock time, while each round moves the main looper 100 ms; with at
        // least 20 ms of sleep per round, a 30000 ms limit allows at most 1500 rounds, up to 150 s
        // of looper time.
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            host.advance(100);
            // The real-time sleep is what lets the app's own threads, such as network fetches,
            // move forward between looper steps.
            Thread.sleep(20);
        }
        // The condition is checked once more so one that turns true at the deadline still passes;
        // on failure the message lists playing sources, server requests and running services.
        assertTrue("not within " + maxMillis + " ms; playing " + media.playingSources() + "; requests "
                + backend.getRequests() + "; services " + host.runningServices(), condition.holds());
    }

    private Station station(String uniqueName) {
        for (Station station : app.getStationManager().getStationsList()) {
            if (uniqueName.equals(station.uniqueName)) {
                return station;
            }
        }
        // Thrown instead of returning null, so a misspelt name fails right at the lookup.
        throw new AssertionError("no station " + uniqueName);
    }

    /** Taps the station's row on the stations screen. */
    private void pick(NewsStationActivity stations, Station station) {
        ListView list = (ListView) stations.findViewById(R.id.news_station_list_LV);
        // Without populateItems the ListView has no child rows to read or click.
        shadowOf(list).populateItems();
        int position = app.getStationManager().getStationsList().indexOf(station);
        // Children are indexed from the first visible row, so the adapter position is shifted by
        // it; a row scrolled out of view comes back null and its title check is skipped.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row != null) {
            assertEquals(station.stationName, ((TextView) row.findViewById(R.id.news_station_list_item_title_TV)).getText().toString());
        }
        // performItemClick returns false when no click listener handled it, which fails the test
        // here.
        assertTrue(shadowOf(list).performItemClick(position));
    }

    /**
     * The host's part for a media session: a controller's transport command (play from a media id,
     * next) reaches the session's callback as the system's media session service delivers it.
     */
    private void transport(MyMediaBrowserService service, String command, Object... arguments) throws Exception {
        MediaSession session = null;
        // Picks the service's MediaSession field by its type; if more than one matched, the last
        // one found would be used.
        for (Field field : MyMediaBrowserService.class.getDeclaredFields()) {
            if (field.getType() == MediaSession.class) {
                field.setAccessible(true);
                session = (MediaSession) field.get(service);
            }
        }
        assertNotNull(session);
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        // The callback stub's methods take three leading arguments, the caller's package, pid and
        // uid, before the command's own; onPlayFromMediaId with an id and null extras becomes five
        // arguments.
        Object[] call = new Object[arguments.length + 3];
        call[0] = "com.example.car";
        call[1] = Process.myPid();
        call[2] = Process.myUid();
        System.arraycopy(arguments, 0, call, 3, arguments.length);
        // Every public method with that name is invoked, and a command with no such method does
        // nothing rather than failing.
        for (Method method : stub.getClass().getMethods()) {
            if (method.getName().equals(command)) {
                method.invoke(stub, call);
            }
        }
    }

    private static void setNetwork(ConnectivityManager connectivity, int type, boolean connected) {
        // The arguments are detailed state, type, subtype 0, available true and state, kept
        // consistent so either form of the state the app reads agrees.
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private Fragment contentFragment() {
        // The fragment currently in the main screen's content frame, read anew each time so a
        // replaced fragment is seen.
        return mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private boolean playing(News news) {
        News playing = app.getNewsPlayManager().getPlayingNews();
        // True only when the manager reports this story by id, says it is playing, and some player
        // really is started; the started source is not compared with the story's link.
        return playing != null && news.id.equals(playing.id) && app.getNewsPlayManager().isPlaying()
                && !media.playingSources().isEmpty();
    }

    private List<String> newsRequests() {
        List<String> found = new ArrayList<>();
        for (String request : backend.getRequests()) {
            // Filters the server log by request line prefix and this user's id, so user must be
            // set first.
            if (request.startsWith("GET /pfn/v3/news/" + user.userId)) {
                found.add(request);
            }
        }
        return found;
    }

    private String lastNewsRequest() {
        List<String> requests = newsRequests();
        // An empty string when nothing matched, so callers' contains checks come out false instead
        // of throwing.
        return requests.isEmpty() ? "" : requests.get(requests.size() - 1);
    }

    private List<News> storedStories() {
        List<News> stories = new ArrayList<>();
        // Read with the summary projection in the table's news order, the same order the
        // first-page and media browser checks rely on.
        Cursor cursor = app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                NEWSProjection.SUMMARY_PROJECTION, null, null, NewsPlayDBStore.NewsTable.NEWS_ORDER);
        while (cursor.moveToNext()) {
            stories.add(new News(cursor));
        }
        cursor.close();
        return stories;
    }
}
