/*
 * Drives the app through JobsHost against the in-process backend. MainActivity opens on the user's
 * news and playback starts. The activity is then paused and stopped, and the test checks that a
 * second story begins. The default time zone is then shifted so local time reads 6:30, and the
 * RepeatingAlarmReceiver alarm is fired. The test then expects news ids missing from the earlier
 * snapshot, the fresh-news notification and an alarm for PollPolicyReceiver.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job B4: with the app in the background, the news plays on, and the poll alarm that fires in the
 * morning pre-fetch window makes TDVService load the next stories into the database and posts the
 * "fresh news" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPollTest {

    private JobsHost host;
    /**
     * Captured when the test object is built so tearDown can put back the zone the test replaces;
     * otherwise later tests in the same JVM would run on the shifted clock.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        host = new JobsHost().start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        host.stop();
    }

    @Test
    public void pollInTheMorningStoresNewStoriesAndNotifies() throws Exception {
        ActivityController<MainActivity> main = host.openMain();
        List<String> before = storedStories();
        assertTrue(before.size() > 0);
        // the user plays the news and leaves the app with Home from the main screen; the news goes on
        main.get().findViewById(com.ixrovex.tdv.rockoftalk.R.id.play_iv).performClick();
        NewsPlayManager player = NewsPlayApplication.getInstance().getNewsPlayManager();
        assertTrue("the news doesn't play", host.await(() -> player.getPlayingNews() != null && player.isPlaying(), 30000));
        String first = player.getPlayingNews().id;
        // Pausing and stopping the controller takes MainActivity to the background the way Home
        // does. The wait that follows passes only once a story whose id differs from the first is
        // playing.
        main.pause().stop();
        assertTrue("the next story doesn't play", host.await(() -> player.isPlaying() && !first.equals(player.getPlayingNews().id), 30000));

        // the device's clock reads 6:30 in the morning, inside the pre-fetch window
        long minutesNow = System.currentTimeMillis() / 60000 % (24 * 60);
        // Minutes since UTC midnight become the offset that makes local time read 6:30, which is
        // 390 minutes. The added day and the second remainder keep it in 0..1439, since Java's %
        // can be negative. At 22:00 UTC: 390 - 1320 = -930, plus 1440 gives 510, so the zone is
        // GMT+08:30 and 22:00 + 8:30 reads 6:30.
        int offset = (int) (((6 * 60 + 30 - minutesNow) % (24 * 60) + 24 * 60) % (24 * 60));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));

        host.fire(host.alarmFor(RepeatingAlarmReceiver.class));
        // Holds once any stored id is absent from the snapshot taken before playback, whether or
        // not the old rows are still there.
        assertTrue("no new stories stored", host.await(() -> !before.containsAll(storedStories()), 30000));

        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification fresh = shadowOf(notifications).getNotification(com.ixrovex.tdv.rockoftalk.R.string.local_notification_id);
        assertNotNull("no fresh-news notification", fresh);
        assertEquals("Fresh news is waiting for you to listen.", shadowOf(fresh).getContentText().toString());
        assertNotNull("the daily pre-fetch alarm isn't set", host.alarmFor(PollPolicyReceiver.class));
    }

    /**
     * Reads the ID column of every row in the news table through the content resolver, with no
     * selection or sort order.
     */
    private List<String> storedStories() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                new String[]{NewsPlayDBStore.NewsTable.ID}, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }
}
