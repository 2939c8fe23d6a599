package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Intent;
import android.database.Cursor;
import android.widget.RadioButton;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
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

import java.util.ArrayList;
import java.util.List;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playlist (L9): it opens on the brand's channel; choosing My Bookmarks reloads the stories with the ones bookmarked on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class MyPlayListActivityTest {

    private SettingsScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = new SettingsScreenHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        host.stop();
        ParseTestHelper.destroy();
    }

    @Test
    public void choosingMyBookmarksReloadsTheBookmarkedStories() throws Exception {
        RecordUserActionRequest.sendSingleRequest(host.userId, "rt-1002", "NEWSARTICLE", "Bookmark", "", System.currentTimeMillis());
        final ServiceHost services = new ServiceHost(host.app);
        // the brand's first page fetched: its channel is stored under its name
        NewsHelper.refreshNews(host.app, host.userId, "PLAY_STATE_RELOAD_GREETING");

        // opened from the settings menu behind the news list
        NewsListActivity newsList = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        newsList.findViewById(R.id.settings_my_playlist).performClick();
        Intent opened = shadowOf(newsList).getNextStartedActivity();
        ActivityController<MyPlayListActivity> controller = Robolectric.buildActivity(MyPlayListActivity.class, opened).setup();
        assertTrue(((RadioButton) controller.get().findViewById(R.id.my_play_list_brand_rb)).isChecked());
        controller.get().findViewById(R.id.my_play_list_source_bookmark_ll).performClick();
        assertEquals("My Bookmarks", SharedPreferenceHelper.getNowPlayingPreference(host.app));
        controller.pause().stop().destroy();

        waitUntil("the bookmarked stories", () -> {
            services.pump();
            return storyIds().equals(java.util.Collections.singletonList("rt-1002"));
        });
    }

    private List<String> storyIds() {
        List<String> ids = new ArrayList<String>();
        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                null, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex(NewsPlayDBStore.NewsTable.ID)));
        }
        c.close();
        return ids;
    }
}
