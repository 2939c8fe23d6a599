/*
 * Runs the playback engine end to end under Robolectric. setUp fetches a page of stories from the
 * BackendServer over HTTP and parses it with the app's parser. It stores the stories through the
 * provider with newsOrder 10, 20, 30 and so on, then loads them into NewsPlayManager with initMap.
 * ServiceHost runs started services and moves the clock, and HostMedia tracks each MediaPlayer and
 * the sources playing. The tests start playback, then advance time in 100 ms steps until the
 * expected story's audio plays. A story's audio counts as playing when the source is either its
 * summary link or the cached file for that link.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

import android.content.ContentValues;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.json.NewsListJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.services.PlayGreetingService;
import com.ixrovex.tdv.rockoftalk.services.PlayService;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.ixrovex.tdv.rockoftalk.utils.MusicPlayerFocusHelper;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening (L1, L2, L8) through the app's playback engine: NewsPlayManager, NewsSequencePlayer,
 * GreetingManager with PlayGreetingService, and PlayService with MediaPlayer, over a page of stories from the stand-in server stored
 * through the provider. The host's part (running started
 * services, decoding the audio) is done by ServiceHost and HostMedia.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Content URI of the NEWS table, used to store and change story rows.
     */
    private static final Uri NEWS_URI = Uri.parse(
            "content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);

    private BackendServer server;
    private NewsPlayApplication app;
    private ServiceHost host;
    private HostMedia media;
    private NewsPlayManager playManager;
    private List<News> page;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.pointApp();
        app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        // ServiceHost wraps the app so started services run under the test's control.
        host = new ServiceHost(app);
        // install() hooks media playback, so sources can be listed by what is playing.
        media = new HostMedia().install();
        // no screen is in front (as with the app in the background): no story change asks for a voice ad
        host.pump();
        // Rows must be stored before initMap, since initMap loads the manager's list from them.
        page = storeFirstPage();
        playManager = app.getNewsPlayManager();
        // initMap reloads the stored rows; it must run again whenever a row changes, as in the
        // missing-audio test.
        playManager.initMap();
    }

    @After
    public void tearDown() {
        server.stop();
        ParseTestHelper.destroy();
    }

    @Test
    public void playStartsTheGreetingThenTheFirstStory() throws Exception {
        // A one-element array so the anonymous receiver can set the flag.
        final boolean[] greetingDone = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // what the story screen does when the greeting ends (no voice ad on this API level)
                greetingDone[0] = true;
                // Does what the story screen does on this broadcast: starts the news once the
                // greeting ends.
                playManager.playNews();
            }
        }, new IntentFilter(PlayGreetingService.NOTIFICATION));

        // the first tap on play (PlayControl): the greeting
        app.getGreetingManager().playGreeting();
        // Lets the started greeting service run.
        host.pump();
        assertNotNull(host.get(PlayGreetingService.class));
        assertTrue(app.getGreetingManager().isGreetingPlaying());
        // Only the greeting's source is playing, and no PlayService has started yet.
        assertEquals(1, media.playingSources().size());
        assertNull(host.get(PlayService.class));

        // Allows up to 20 s of simulated time for the greeting to finish.
        advanceUntil(new Condition() {
            public boolean holds() {
                return greetingDone[0];
            }
        }, 20000);
        // The greeting service is gone once its audio has ended.
        assertNull(host.get(PlayGreetingService.class));

        // then the first story of the page
        advanceUntilPlaying(page.get(0), 10000);
        assertEquals(page.get(0).id, playManager.getPlayingNews().id);
        assertTrue(playManager.isPlaying());
    }

    @Test
    public void playPlaysTheFirstStoryAndEachEndPlaysTheNextInNewsOrder() throws Exception {
        final List<Integer> progress = new ArrayList<>();
        // Progress is sent as an ordinary broadcast, not a local one, so it is registered on the
        // app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 if an intent ever lacks the position extra.
                progress.add(intent.getIntExtra("current_position", -1));
            }
        }, new IntentFilter("com.ixrovex.newsplay.current.progress"));

        playManager.playNews();
        advanceUntilPlaying(page.get(0), 10000);
        assertEquals(page.get(0).id, playManager.getPlayingNews().id);
        assertTrue(playManager.isPlaying());
        // the play control's ring follows the story in percent
        progress.clear();
        host.advance(3000);
        // At least two updates in 3 s, rising, and never above 100 percent.
        assertTrue("progress " + progress, progress.size() >= 2);
        assertTrue("progress " + progress, progress.get(progress.size() - 1) > progress.get(0));
        assertTrue("progress " + progress, progress.get(progress.size() - 1) <= 100);

        // Up to 20 s for the first story to end and the second to start.
        advanceUntilPlaying(page.get(1), 20000);
        assertEquals(page.get(1).id, playManager.getCurrentNews().id);
        // getNewsById looks a story up by id and newsOrder; the first is marked fully played once
        // it moves on.
        assertTrue(playManager.getNewsById(page.get(0).id, page.get(0).newsOrder).isAllAudioResourcePlayCompleted());
        advanceUntilPlaying(page.get(2), 20000);
        assertEquals(page.get(2).id, playManager.getCurrentNews().id);
    }

    @Test
    public void pauseAndContinueResumeAtThePosition() throws Exception {
        playManager.playNews();
        advanceUntilPlaying(page.get(0), 10000);
        // One second of play makes the paused position measurably past 0.
        host.advance(1000);

        playManager.pauseNews();
        // Lets the service carry out the pause.
        host.pump();
        assertFalse(playManager.isPlaying());
        assertTrue(media.playingSources().isEmpty());
        int position = playerOf(page.get(0)).getCurrentPosition();
        assertTrue(position >= 1000);
        host.advance(3000);
        // While paused for 3 s, the player's position must not move.
        assertEquals(position, playerOf(page.get(0)).getCurrentPosition());

        playManager.playNews();
        host.pump();
        assertTrue(playManager.isPlaying());
        assertTrue(isPlaying(page.get(0)));
        host.advance(500);
        int resumed = playerOf(page.get(0)).getCurrentPosition();
        // After 500 ms of resumed play, the position is the paused one plus about 500 ms. For
        // example, a pause at 1020 must read between 1420 and 1620, which rules out a restart from
        // 0.
        assertTrue("resumed at " + resumed + " after pausing at " + position,
                resumed >= position + 400 && resumed <= position + 600);
    }

    @Test
    public void mediaButtonPausePauses() throws Exception {
        playManager.playNews();
        advanceUntilPlaying(page.get(0), 10000);

        // A key-down media pause event wrapped in the platform media button intent.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        app.sendBroadcast(button);
        // Lets the receiver's work reach the playing service.
        host.pump();

        // The manager reports PAUSE, nothing is playing, and the story's player is stopped.
        assertEquals(NewsPlayState.PAUSE, playManager.getNewsPlayState());
        assertTrue(media.playingSources().isEmpty());
        assertFalse(playerOf(page.get(0)).isPlaying());
    }

    @Test
    public void aCallAfterADuckResumesTheStoryAtFullVolume() throws Exception {
        playManager.playNews();
        advanceUntilPlaying(page.get(0), 10000);
        // the helper keeps the audio manager of the first test's application, so its listener is read directly
        java.lang.reflect.Field listener = MusicPlayerFocusHelper.class.getDeclaredField("mAudioFocusChangeListener");
        listener.setAccessible(true);
        AudioManager.OnAudioFocusChangeListener focus =
                (AudioManager.OnAudioFocusChangeListener) listener.get(MusicPlayerFocusHelper.getInstance());

        // a navigation prompt ducks the story, then a call takes the focus until it ends
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        host.pump();
        // A transient loss, as for a call, pauses it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.pump();
        // Regaining focus resumes the story, which must come back at full volume, not the ducked
        // level.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        advanceUntilPlaying(page.get(0), 10000);
        // Left volume exactly 1.0 shows the duck was undone on resume.
        assertEquals(1.0f, shadowOf(playerOf(page.get(0))).getLeftVolume(), 0f);
    }

    @Test
    public void aStoryWhoseAudioIsMissingTakesTheErrorPathToTheNextStory() throws Exception {
        // the second story's audio is not on the server
        News missing = page.get(1);
        ContentValues values = new ContentValues();
        // Points the second story's summary link at a path the server does not serve.
        values.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK, server.getBaseUrl() + "/audio/story/gone-" + missing.id + ".wav");
        app.getContentResolver().update(NEWS_URI, values, NewsPlayDBStore.NewsTable.ID + " = ?", new String[]{missing.id});
        // Reloads the manager so it sees the changed row.
        playManager.initMap();

        // Makes the broken story current without starting it; false is passed through as given.
        playManager.setCurrentNews(playManager.getNewsById(missing.id, missing.newsOrder), false);
        playManager.playNews();
        host.pump();
        // The manager reports the broken story as playing even though its audio cannot load.
        assertEquals(missing.id, playManager.getPlayingNews().id);

        // The error path moves on to the third story and marks the broken one fully played.
        advanceUntilPlaying(page.get(2), 10000);
        assertEquals(page.get(2).id, playManager.getCurrentNews().id);
        assertTrue(playManager.getNewsById(missing.id, missing.newsOrder).isAllAudioResourcePlayCompleted());
    }

    @Test
    public void anArticleQueuedAfterAPushedFirstStoryGoesBetweenItAndTheNextStory() throws Exception {
        // a pushed article with no story current goes first, one order before the first story
        News first = pushedArticle("push-1");
        // insertToFirst returns true when the article is added.
        assertTrue(playManager.insertToFirst(first));
        playManager.setCurrentNews(first, false);
        // a second one while it is current is queued right after it
        assertTrue(playManager.insertToNext(pushedArticle("push-2")));
        // Expected order: both pushed articles come ahead of the page, with push-2 right after
        // push-1.
        List<String> expected = Arrays.asList("push-1", "push-2", page.get(0).id, page.get(1).id);
        assertEquals(expected, firstIds(4));
        // getNextNews on the first pushed article returns the queued one.
        assertEquals("push-2", playManager.getNextNews(first).id);
        // and so are the stored rows
        playManager.initMap();
        assertEquals(expected, firstIds(4));
    }

    // ------------------------------------------------------------------ helpers

    private static News pushedArticle(String id) {
        // Only id and headline are set; such an article has no audio link.
        News news = new News();
        news.id = id;
        news.headline = "Pushed " + id;
        return news;
    }

    private List<String> firstIds(int count) {
        List<String> ids = new ArrayList<>();
        // subList throws if fewer than count stories are loaded.
        for (News news : playManager.getNewsList().subList(0, count)) {
            ids.add(news.id);
        }
        return ids;
    }

    private interface Condition {
        boolean holds();
    }

    private void advanceUntil(Condition condition, long maxMillis) {
        // Advances 100 ms at a time and stops as soon as the condition holds or maxMillis has
        // passed; the final assertion checks it once more.
        for (long passed = 0; passed < maxMillis && !condition.holds(); passed += 100) {
            host.advance(100);
        }
        assertTrue("not within " + maxMillis + " ms", condition.holds());
    }

    private void advanceUntilPlaying(final News news, long maxMillis) {
        advanceUntil(new Condition() {
            public boolean holds() {
                return isPlaying(news);
            }
        }, maxMillis);
    }

    private boolean isPlaying(News news) {
        List<String> sources = sourcesOf(news);
        // True if any playing source is the story's link or its cached file.
        for (String playing : media.playingSources()) {
            if (sources.contains(playing)) {
                return true;
            }
        }
        return false;
    }

    private android.media.MediaPlayer playerOf(News news) {
        List<String> sources = sourcesOf(news);
        for (android.media.MediaPlayer player : media.getPlayers()) {
            // Players that reached END are skipped, since an ended player for the same story may
            // still be listed. The first live player with a matching source is returned.
            if (shadowOf(player).getState() != org.robolectric.shadows.ShadowMediaPlayer.State.END
                    && sources.contains(HostMedia.sourceOf(shadowOf(player).getDataSource()))) {
                return player;
            }
        }
        // Fails the test when the story has no live player.
        throw new AssertionError("no player for " + news.id);
    }

    /** The story's audio link and the file the app caches it in. */
    private List<String> sourcesOf(News news) {
        List<String> sources = new ArrayList<>();
        // Reads the manager's copy rather than the page's, because a test may have changed the
        // stored link.
        News stored = playManager.getNewsById(news.id, news.newsOrder);
        String link = stored.summaryAudioLink;
        sources.add(link);
        try {
            // The cache file is the app's audio folder plus encryption(link, "mp3"); checked
            // exceptions are rethrown unchecked.
            sources.add(new File(com.ixrovex.tdv.rockoftalk.utils.FileUtils.getAudioPath(app)
                    + com.ixrovex.tdv.rockoftalk.utils.FileUtils.encryption(link, "mp3")).getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sources;
    }

    /**
     * A page of stories from the stand-in, parsed by the app's parser and stored through the
     * provider, in page order.
     */
    private List<News> storeFirstPage() throws Exception {
        // Requests the first page for user u1 with an empty token and drive time 0.
        NewsListJsonObject parsed = NewsJsonParser.parseNewsJson(get(server.getBaseUrl() + "/pfn/v3/news/u1?location=&sequenceToken=&driveTime=0&timezoneOffset=0"));
        List<News> stories = new ArrayList<>();
        List<ContentValues> rows = new ArrayList<>();
        // Orders start at 10 and step by 10, so each story's newsOrder is known to the tests.
        long order = 10;
        for (NewsJsonObject story : parsed.newsJsonObjectList) {
            News news = story.castToNews();
            news.newsOrder = order;
            order += 10;
            stories.add(news);
            rows.add(news.getContentValues());
        }
        // At least three stories are needed, since the sequence tests play the first three.
        assertTrue(stories.size() >= 3);
        // Stores the whole page in one bulk insert, in page order.
        app.getContentResolver().bulkInsert(NEWS_URI, rows.toArray(new ContentValues[0]));
        return stories;
    }

    private static String get(String link) throws Exception {
        // Reads the whole response in 8 KB chunks and decodes it as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
