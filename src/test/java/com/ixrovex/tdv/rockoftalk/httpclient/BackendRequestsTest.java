/*
 * Drives the app's request helpers against a BackendServer started on each test's setUp. These are
 * NewsHelper, UserHelper, GetUserInfoRequest, CreateUserActionRequest and RecordUserActionRequest.
 * pointApp aims the app's requests at that server. Each test then checks two things: what the
 * server recorded, and what landed in the NEWS table through the content provider. The paging
 * tests follow the server's sequence token: a refresh gives three stories, the next onAddMoreNews
 * gives six, and the list ends at seven. tearDown stops the server and resets Parse, so no state
 * carries into the next test.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.jsonparser.UserJsonParser;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own backend's requests, through the app's helpers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {

    private BackendServer server;
    private Context context;
    private User user;

    @Before
    public void setUp() throws Exception {
        // The server must be started and the app pointed at it before any helper sends a request.
        server = BackendServer.start();
        server.pointApp();
        context = RuntimeEnvironment.getApplication();
        // createUser is expected to register the user on the server as well, since the first test
        // checks the server already knows it.
        user = UserHelper.createUser(context);
        // the first-run data load keeps the new user as the app's current user
        context.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, null), user.getContentValues());
        // The now-playing preference picks which list refreshNews loads; the bookmark test later
        // switches it to "My Bookmarks".
        SharedPreferenceHelper.setNowPlayingPreference(context, "Conservative Politics News");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears Parse's global state so the next test can initialise it again.
        ParseTestHelper.destroy();
    }

    @Test
    public void refreshFillsTheFirstPageAndMoreNewsFollowsTheTokenToTheEnd() {
        assertNotNull(user);
        assertNotNull(server.getUser(user.userId));

        // A reload replaces the stored list with the first page, in server order.
        TDVApiResult result = NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        assertEquals(TDVApiResult.EnumResult.SUCCESS, result.getResult());
        assertEquals(ids("rt-1001", "rt-1002", "rt-1003"), newsIds());

        // Each onAddMoreNews sends the saved sequence token and appends the next page, so three
        // stories become six.
        NewsHelper.onAddMoreNews(context);
        assertEquals(ids("rt-1001", "rt-1002", "rt-1003", "rt-1004", "rt-1005", "rt-1006"), newsIds());
        // The third page holds only one story, which brings the list to seven, its end.
        NewsHelper.onAddMoreNews(context);
        assertEquals(7, newsIds().size());
        // The token saved after the last page, compared below.
        String tokenAtTheEnd = NewsHelper.getSequenceToken(context);

        // At the end, another load adds nothing and leaves the token unchanged.
        NewsHelper.onAddMoreNews(context);
        assertEquals(7, newsIds().size());
        assertEquals(tokenAtTheEnd, NewsHelper.getSequenceToken(context));
        // The client still sends the last token rather than dropping it. The recorded request line
        // must contain it.
        String lastRequest = lastRequestTo("/pfn/v3/news/");
        assertTrue(lastRequest, lastRequest.contains("sequenceToken=" + tokenAtTheEnd));
    }

    @Test
    public void aUserChangeIsSavedAndTheServerReturnsIt() {
        user.userName = "Pat Example";
        // The assertion right after this call expects the change to be on the server already, so
        // this variant finishes its request before returning.
        UserHelper.updateUserToServerNoInRunnable(context, user);

        assertEquals("Pat Example", server.getUser(user.userId).get("userName").getAsString());
        // Round trip: the server's JSON for the user is parsed back by UserJsonParser, and
        // paidSubscriber comes back false.
        User fromServer = UserJsonParser.parseUserJson(GetUserInfoRequest.getUserInfo(user.userId));
        assertEquals("Pat Example", fromServer.userName);
        assertFalse(fromServer.paidSubscriber);
    }

    @Test
    public void theActionBatchReachesTheServerAndTheBookmarkComesBack() {
        // The action array must exist before createActionRequest adds an action to it.
        NewsPlayApplication.getInstance().createRecordUserActionArray();
        CreateUserActionRequest.createActionRequest(user.userId, "rt-1002", "NEWSARTICLE", "Bookmark", "article", System.currentTimeMillis());
        // Sends the batch; the server is expected to record exactly the one Bookmark action.
        RecordUserActionRequest.sendToServer();

        List<JsonObject> actions = server.getActions();
        assertEquals(1, actions.size());
        assertEquals("rt-1002", actions.get(0).get("itemId").getAsString());
        assertEquals("Bookmark", actions.get(0).get("actionType").getAsString());

        // Switching to the bookmark list makes the next refresh return only the bookmarked story.
        SharedPreferenceHelper.setNowPlayingPreference(context, "My Bookmarks");
        NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        assertEquals(ids("rt-1002"), newsIds());
        Cursor c = context.getContentResolver().query(newsUri(), new String[]{"IS_BOOKMARKED"}, null, null, null);
        assertTrue(c.moveToFirst());
        // The stored row carries the bookmark as IS_BOOKMARKED = 1.
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void aServerErrorFailsTheRefreshAndKeepsTheStoredNews() {
        NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        // From here on, every request to the news path fails on the server.
        server.failPath("/pfn/v3/news/");

        TDVApiResult result = NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        assertEquals(TDVApiResult.EnumResult.FAIL, result.getResult());
        // The failed more-news load leaves the three stories from the first refresh untouched.
        NewsHelper.onAddMoreNews(context);
        assertEquals(ids("rt-1001", "rt-1002", "rt-1003"), newsIds());
    }

    @Test
    public void noConnectionShowsTheDialogAndReportsTheReloadAsNotDone() {
        NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        final List<Intent> hidden = new ArrayList<>();
        // Collects every reload-hide broadcast sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                hidden.add(intent);
            }
        }, new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE"));
        // a screen of the app is in front, as the app's activities report themselves when started
        NewsPlayApplication.getInstance().onActivityStarted(Robolectric.buildActivity(Activity.class).setup().get());
        // With the server stopped, connections are refused, which the app treats as no network.
        server.stop();

        NewsHelper.onAddMoreNews(context);
        // Runs what was posted to the main thread, such as showing the dialog and sending the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NewsPlayNetworkManager.networkDialog.isShowing());
        assertEquals(1, hidden.size());
        // The extra defaults to true here, so reading false proves the app set it to false.
        assertFalse(hidden.get(0).getBooleanExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", true));
        assertEquals(ids("rt-1001", "rt-1002", "rt-1003"), newsIds());
        TDVApiResult result = NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_NEWS");
        assertEquals(TDVApiResult.EnumResult.FAIL, result.getResult());
    }

    /**
     * Builds the expected id list in the order given.
     */
    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    private android.net.Uri newsUri() {
        return UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
    }

    private List<String> newsIds() {
        List<String> list = new ArrayList<>();
        // Sorting by _id gives insertion order, which is the order pages were appended.
        Cursor c = context.getContentResolver().query(newsUri(), new String[]{NewsPlayDBStore.NewsTable.ID}, null, null, "_id");
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    /**
     * Returns the last recorded GET whose path starts with prefix. It returns an empty string if
     * there is none, and the contains check then fails with that empty message.
     */
    private String lastRequestTo(String prefix) {
        String last = "";
        for (String request : server.getRequests()) {
            if (request.startsWith("GET " + prefix)) {
                last = request;
            }
        }
        return last;
    }
}
