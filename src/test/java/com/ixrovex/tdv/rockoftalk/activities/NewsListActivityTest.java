/*
 * Seeds the news table from the backend, opens NewsListActivity and closes one story through its
 * row button. The story has to leave the list and be marked unavailable in the table, without the
 * screen's managed cursors being closed. The test then fires the screen's repeating idle alarm by
 * hand, checks that it finishes the screen, and after destroy expects availability restored and no
 * alarm left. SettingsScreenHost supplies the app, the user id, the wait helper and the view
 * search.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.findText;
import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news list (L10): the stored stories are listed, a closed one leaves the list until the
 * screen closes, and the screen's repeating alarm closes it when nobody touches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class NewsListActivityTest {

    /**
     * Supplies the application and user id for the refresh and queries, and is stopped in
     * tearDown.
     */
    private SettingsScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = new SettingsScreenHost(RuntimeEnvironment.getApplication());
        // Fills the news table before the screen is built, so the list has rows to show.
        NewsHelper.refreshNews(host.app, host.userId, "PLAY_STATE_RELOAD_NEWS");
    }

    @After
    public void tearDown() {
        host.stop();
        ParseTestHelper.destroy();
    }

    @Test
    public void closedStoryLeavesTheListAndTheIdleAlarmClosesTheScreen() throws Exception {
        String first = headline(0);
        String second = headline(1);
        ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).setup();
        final NewsListActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertNotNull(findText(list, first));
        assertNotNull(findText(list, second));

        // The headline's grandparent is the list row that holds this story's close button.
        View row = (View) findText(list, first).getParent().getParent();
        row.findViewById(R.id.news_close_btn).performClick();
        // One second on the main looper lets the close and the list's requery run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the closed story leaves the list", findText(list, first));
        assertNotNull(findText(list, second));
        // The closed story stays in the table with AVAILABILITY '0' rather than being deleted, and
        // exactly one row is marked.
        assertEquals(1, count(NewsTable.AVAILABILITY + " = '0'"));
        // the cursors the screen has the system manage are requeried when it is shown again
        for (Cursor managed : shadowOf(screen).getManagedCursors()) {
            assertFalse("a closed cursor would be requeried", managed.isClosed());
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Waits because the alarm is scheduled after setup rather than at once.
        waitUntil("the idle alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm idle = alarms.peekNextScheduledAlarm();
        // The idle alarm repeats every 30000 ms.
        assertEquals(30000, idle.interval);
        assertFalse(screen.isFinishing());
        // Sends the alarm's PendingIntent by hand; the idle() call after it runs what that
        // delivers on the main looper.
        idle.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the idle alarm closes the screen", screen.isFinishing());

        controller.pause().stop().destroy();
        // Destroying the screen puts every closed story back, so no row is left with AVAILABILITY
        // '0'.
        assertEquals("closed stories are back once the screen is gone", 0, count(NewsTable.AVAILABILITY + " = '0'"));
        // The repeating alarm is cancelled along with the screen.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private String headline(int position) {
        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, null), null, null, null, null);
        // Fails if the table has fewer rows than position + 1; rows come in the provider's default
        // order.
        assertTrue(c.moveToPosition(position));
        String headline = c.getString(c.getColumnIndex(NewsTable.HEADLINE));
        c.close();
        return headline;
    }

    private int count(String selection) {
        // The selection is passed raw, with no arguments, so callers quote their values
        // themselves.
        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, null), null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
