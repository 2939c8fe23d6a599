/*
 * Creates the user through JobsHost, then imitates Parse's push delivery by broadcasting the
 * receive intent with a JSON payload and pumping the started services. With default settings, the
 * test waits for the notification posted under id 423. It then checks that the backend was asked
 * for the article and that the notification opens SplashScreenActivity on it. With a settings row
 * setting GET_BREAKING_EMAIL to 0, it checks that neither the fetch nor the notification happens.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ixrovex.tdv.rockoftalk.activities.SplashScreenActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job B8: Parse's push broadcast reaches GcmBroadcastReceiver, which hands it to
 * GcmIntentService: an article push fetches the article and posts the notification that opens
 * the app on it; with breaking news turned off the push is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * ID picks the article requested at /pfn/v1/news/article/rt-1005, and alert becomes the
     * notification's content text.
     */
    private static final String PUSH = "{\"ID\":\"rt-1005\",\"alert\":\"Breaking: storm closes schools\",\"notificationType\":\"breaking\"}";

    private JobsHost host;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = new JobsHost().start();
        notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void articlePushFetchesArticleAndNotifies() throws Exception {
        host.createUser();
        push();
        assertTrue("no push notification", host.await(() -> notifications.getNotification(423) != null, 30000));
        assertTrue(host.server.getRequests().contains("GET /pfn/v1/news/article/rt-1005"));

        Notification notification = notifications.getNotification(423);
        assertEquals("Breaking: storm closes schools", shadowOf(notification).getContentText().toString());
        // The content PendingIntent's saved intent carries the article id under ID and
        // notification set to true for the splash screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("rt-1005", open.getStringExtra("ID"));
        assertTrue(open.getBooleanExtra("notification", false));
    }

    @Test
    public void pushIsDroppedWithBreakingNewsOff() throws Exception {
        User user = host.createUser();
        // saved as the notification settings screen saves it
        ContentValues off = new ContentValues();
        off.put(NewsPlayDBStore.SettingNotificationTable.USER_ID, user.userId);
        off.put(NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL, 0);
        host.app.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, ""), off);

        push();
        // The condition never holds, so this always runs the host for the full two seconds, giving
        // the service time to act before the absence is checked.
        host.await(() -> false, 2000);
        assertNull(notifications.getNotification(423));
        assertFalse(host.server.getRequests().contains("GET /pfn/v1/news/article/rt-1005"));
    }

    /** What Parse's push router broadcasts when a push arrives. */
    private void push() {
        // Setting the package keeps the broadcast within this app's receivers; com.parse.Data
        // holds the push JSON and the channel is empty.
        host.app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(host.app.getPackageName())
                .putExtra("com.parse.Data", PUSH).putExtra("com.parse.Channel", ""));
        // Runs the services the broadcast started, so the push handling begins before the test
        // waits.
        host.services.pump();
    }
}
