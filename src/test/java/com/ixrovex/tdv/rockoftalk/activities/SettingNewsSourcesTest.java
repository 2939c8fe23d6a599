/*
 * Drives the news-sources settings screen under Robolectric against the backend server that
 * SettingsScreenHost starts, and reads the expandable list through its adapter rather than through
 * laid-out rows. The first test walks one session from start to finish: it waits for both groups
 * to load, filters the online group by search text, follows the e-mail request offered when
 * nothing matches, ticks two sources, and then checks the server, the local publication table and
 * a second opening of the screen. The second test opens the screen twice and expects the same four
 * names each time. setUp builds a fresh host with a newly created user, and tearDown stops its
 * server and resets Parse through its test helper.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.utils.MyPublicationHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News sources (T3): the classified publications come from the stand-in, a search filters them and,
 * finding none, offers to request the source by e-mail; the sources ticked are stored and sent, and
 * are under My News Sources when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class SettingNewsSourcesTest {

    /**
     * Group positions in the expandable list: group 0 holds the user's own picks and group 1 the
     * publications loaded from the server; names() takes one of these.
     */
    private static final int MINE = 0;
    private static final int ONLINE = 1;
    /**
     * Selection clause passed to MyPublicationHelper so that only rows whose selected flag equals
     * 1 are counted.
     */
    private static final String SELECTED = NewsPlayDBStore.MyPublicationTable.IS_SELECT + " = 1";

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
    public void sourcesFromTheServerAreSearchedRequestedAndSaved() throws Exception {
        ActivityController<SettingNewsSources> controller = Robolectric.buildActivity(SettingNewsSources.class).setup();
        SettingNewsSources screen = controller.get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
        // Background work fills the adapter, so the test spins the main looper until both groups
        // exist before it reads any row.
        waitUntil("the classified publications", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("[Capitol Wire, Wire Desk, Community Desk, Prairie Ledger]", names(list, ONLINE).toString());

        // The search bar is opened first, and the filter then runs on each setText. Matching
        // ignores case: "WIRE" keeps both names that contain "Wire" and drops the other two.
        screen.findViewById(R.id.iv_search_btn).performClick();
        EditText search = (EditText) screen.findViewById(R.id.et_search_bar);
        search.setText("WIRE");
        assertEquals("[Capitol Wire, Wire Desk]", names(list, ONLINE).toString());

        search.setText("gazette");
        // A query that matches nothing empties the group, and the request link becomes visible.
        assertEquals("[]", names(list, ONLINE).toString());
        TextView request = (TextView) screen.findViewById(R.id.tv_news_source_user_request);
        assertEquals(View.VISIBLE, request.getVisibility());
        request.performClick();
        // The click starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT, and its subject carries the unmatched query.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("gazette"));

        // The cancel control clears the search, so all four publications are listed again before
        // any box is ticked.
        screen.findViewById(R.id.tv_news_sources_cancel_done).performClick();
        assertEquals(4, names(list, ONLINE).size());
        // Children 1 and 3 of the online group are Wire Desk and Prairie Ledger, in the order
        // asserted above. Each getChildView call builds a fresh row, and clicking its check box
        // ticks that source.
        for (int wireAndPrairie : new int[] {1, 3}) {
            View row = list.getExpandableListAdapter().getChildView(ONLINE, wireAndPrairie, false, null, list);
            ((CheckBox) row.findViewById(R.id.cb_child_news_source)).performClick();
        }

        // The picks are sent when the screen is left, so the server is polled only after destroy.
        controller.pause().stop().destroy();
        waitUntil("the sources on the server", () -> host.serverUser().has("subscriptions")
                && host.serverUser().getAsJsonArray("subscriptions").toString().contains("APU_R")
                && host.serverUser().getAsJsonArray("subscriptions").toString().contains("PRL"));
        // the server's reply rewrites the stored picks on UserHelper's one update thread: its tasks end first
        Field updates = UserHelper.class.getDeclaredField("mExecutorService");
        // An empty task is submitted, and the test waits on its Future, which blocks until every
        // task queued before it has run. If that takes more than 30 seconds, a TimeoutException
        // fails the test.
        updates.setAccessible(true);
        ((ExecutorService) updates.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Exactly the two ticked sources are stored as selected.
        assertEquals(2, MyPublicationHelper.getMyPublications(host.app, SELECTED).size());

        // A second instance of the screen reads the stored picks back into group 0.
        final ExpandableListView again = (ExpandableListView) Robolectric.buildActivity(SettingNewsSources.class)
                .setup().get().findViewById(android.R.id.list);
        waitUntil("the classified publications again", () -> again.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("[Wire Desk, Prairie Ledger]", names(again, MINE).toString());
    }

    @Test
    public void sourcesAreListedOnceWhenTheScreenIsOpenedAgain() throws Exception {
        // Each pass builds and fully destroys a new activity for the same user. The identical
        // four-name list is expected on both passes, so any rows left over from the first opening
        // show up as a mismatch on the second.
        for (int open = 0; open < 2; open++) {
            ActivityController<SettingNewsSources> controller = Robolectric.buildActivity(SettingNewsSources.class).setup();
            final ExpandableListView list = (ExpandableListView) controller.get().findViewById(android.R.id.list);
            waitUntil("the classified publications", () -> list.getExpandableListAdapter().getGroupCount() == 2);
            assertEquals("[Capitol Wire, Wire Desk, Community Desk, Prairie Ledger]", names(list, ONLINE).toString());
            controller.pause().stop().destroy();
        }
    }

    /** The publications the group lists. */
    private static List<String> names(ExpandableListView list, int group) {
        // Each child row is built through the adapter with no recycled view, and its title view is
        // read. The result therefore follows the adapter's current filter rather than what is on
        // screen, and an empty group gives an empty list.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View row = adapter.getChildView(group, i, false, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_child_news_source)).getText().toString());
        }
        return names;
    }
}
