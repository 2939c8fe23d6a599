/*
 * Runs the app from first launch to the main screen with AppDriver and records a bookmark for the
 * new user straight on the backend. It then switches the playlist source to My Bookmarks, goes
 * back, and checks that the news table ends up holding only the bookmarked story. Servers start
 * once for the class; a driver is made per test and finished in tearDown.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.database.Cursor;
import android.widget.RadioButton;

import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The playlist (L9) from the start: it opens on the brand's channel; choosing My Bookmarks and going back to the main screen reloads the
 * stories with the ones bookmarked on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPlayListActivityTest {

    private AppDriver driver;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @After
    public void tearDown() {
        // Null when the test failed before creating the driver.
        if (driver != null) {
            driver.finish();
        }
    }

    @Test
    public void choosingMyBookmarksReloadsTheBookmarkedStories() throws Exception {
        driver = new AppDriver(false);
        Activity main = driver.firstRunToMain();
        String userId = UserHelper.getCurrentUser(main).userId;
        // The bookmark goes to the server directly, not through any screen, so the story can only
        // reach the table through the reload.
        RecordUserActionRequest.sendSingleRequest(userId, "rt-1002", "NEWSARTICLE", "Bookmark", "", System.currentTimeMillis());

        // from the settings menu behind the main screen
        Activity playlist = driver.tap(R.id.settings_my_playlist);
        assertEquals(MyPlayListActivity.class, playlist.getClass());
        // The brand's channel is the source checked when the playlist first opens.
        assertTrue(((RadioButton) playlist.findViewById(R.id.my_play_list_brand_rb)).isChecked());
        driver.tap(R.id.my_play_list_source_bookmark_ll);
        assertEquals("My Bookmarks", SharedPreferenceHelper.getNowPlayingPreference(main));
        // Going back has to land on the same main activity instance, not a new one.
        assertSame(main, driver.tap(R.id.setting_back_iv));

        waitUntil("the bookmarked stories", () -> {
            // Pumping the services on each check lets the reload that the return triggered run.
            driver.services().pump();
            return storyIds().equals(Collections.singletonList("rt-1002"));
        });
        // After everything settles, the choice and the list are read again, so a later reload
        // replacing them would fail the test.
        driver.runUntilQuiet();
        assertEquals("My Bookmarks", SharedPreferenceHelper.getNowPlayingPreference(main));
        assertEquals(Collections.singletonList("rt-1002"), storyIds());
    }

    private List<String> storyIds() {
        List<String> ids = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), null, null, null, null);
        while (c.moveToNext()) {
            // Reads the ID column by name; the query gives no sort order, which is fine here
            // because a single id is expected.
            ids.add(c.getString(c.getColumnIndex(NewsPlayDBStore.NewsTable.ID)));
        }
        c.close();
        return ids;
    }
}
