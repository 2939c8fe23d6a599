/*
 * Runs the app through AppDriver, starting from the launcher intent or from link and push intents.
 * AppDriver starts the activities, records the names of the screens shown and the intents sent
 * outside the app, and exposes a backend whose request log, users and actions the tests read.
 * firstRunToLogin is the common start for most tests: a fresh driver launches to onboarding, the
 * test checks that a user was created on the server and stored locally, and then it taps through
 * onboarding and permissions to the login screen. Because the servers start once for the class and
 * their logs keep growing, each test takes counts before acting and looks only at what came after.
 * The After hook finishes the driver and clears the Facebook device account and access token.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import com.google.gson.JsonObject;
import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.AllowPermissionsActivity;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (job S1), the accounts jobs A1, A2, A3, the Newsbeat+ offer (T8) and the first greeting's
 * traffic (B6) from the launcher, through the app's own screens, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver driver;

    @BeforeClass
    public static void servers() throws Exception {
        // The servers are started once for the whole class, so the request and action logs
        // accumulate across tests; tests compare against counts taken beforehand.
        AppDriver.startServers();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.finish();
        }
        // a fresh device: no Facebook account or sign-in
        FacebookSdk.setDeviceAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * This is a prefix match on log lines of the form "METHOD path". For example, with the prefix
     * "GET /pfn/v3/news/u1", a line "GET /pfn/v3/news/u1?page=1" is counted too.
     */
    private static int count(List<String> requests, String prefix) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The users the stand-in created (POST /pfn/v2/user, not the updates of /pfn/v2/user/{id}). */
    private static int usersCreated() {
        // Exact equality leaves out updates posted to /pfn/v2/user/{id}, which a prefix match
        // would count.
        int n = 0;
        for (String request : AppDriver.backend.getRequests()) {
            if (request.equals("POST /pfn/v2/user")) {
                n++;
            }
        }
        return n;
    }

    /** From the launcher through the terms and the permissions to the login screen. */
    private User firstRunToLogin() throws Exception {
        driver = new AppDriver(false);
        // Counting before the launch lets the check below see a new creation even though the log
        // is shared.
        int created = usersCreated();
        assertEquals(OnBoardingActivity.class, driver.launch(AppDriver.launcherIntent()).getClass());
        User user = UserHelper.getCurrentUser(RuntimeEnvironment.getApplication());
        assertNotNull("the first run stores the user the server created", user);
        assertNotNull(AppDriver.backend.getUser(user.userId));
        assertTrue(usersCreated() > created);
        assertTrue("the terms screen asks Triton for a listener id",
                count(AppDriver.backend.getRequests(), "POST /lt_mobile/1.0/create_listenerid/") > 0);

        // Each tap returns the activity that is on top afterwards, so the asserts follow the
        // screen flow step by step.
        assertEquals(AllowPermissionsActivity.class, driver.tap(R.id.on_boarding_play_iv).getClass());
        assertEquals(LoginActivity.class, driver.tap(R.id.allow_permissions_allow).getClass());
        return user;
    }

    @Test
    public void aPhonePermissionDeniedForGoodClosesTheSplashInsteadOfAskingAgain() throws Exception {
        driver = new AppDriver(false);
        // The splash is built directly, so the permission request it makes on creation can be read
        // from its shadow.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, AppDriver.launcherIntent()).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(phone, ask.requestedPermissions);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // denied once: the system still asks the user, so the splash asks again
        packages.setShouldShowRequestPermissionRationale(phone[0], true);
        deny(splash, ask.requestCode, phone);
        // A different request object shows that the splash asked again after the first denial.
        assertNotSame(ask, shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
        // denied with "don't ask again": the splash closes
        packages.setShouldShowRequestPermissionRationale(phone[0], false);
        deny(splash, ask.requestCode, phone);
        assertTrue("the splash asks again in a loop", splash.isFinishing());
    }

    /** The user's "Deny", as the system hands it back to the activity. */
    private static void deny(Activity activity, int requestCode, String[] permissions) {
        // Builds the answer the platform hands back for a permission request: each requested
        // permission is marked denied, and the answer is dispatched under the requestPermissions
        // key and the request code. The activity receives it as onRequestPermissionsResult.
        int[] denied = new int[permissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void firstRunThroughTermsAndSkippedLoginToMainThenSecondRunStraightToMain() throws Exception {
        User user = firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        assertTrue("the first page of stories is asked for",
                count(AppDriver.backend.getRequests(), "GET /pfn/v3/news/" + user.userId) > 0);

        // closeAll ends the first run's activities, and the shown-list size taken next marks where
        // the second run's screens begin.
        driver.closeAll();
        int created = usersCreated();
        int shownBefore = driver.shown().size();
        assertEquals(MainActivity.class, driver.launch(AppDriver.launcherIntent()).getClass());
        List<String> second = driver.shown().subList(shownBefore, driver.shown().size());
        assertFalse(second.contains(OnBoardingActivity.class.getName()));
        assertFalse(second.contains(LoginActivity.class.getName()));
        // An unchanged creation count shows that the second run reused the stored user instead of
        // posting a new one.
        assertEquals("the second run keeps its user", created, usersCreated());
    }

    @Test
    public void aFirstRunWhoseUserIsNotCreatedStillGoesOnToTheTerms() throws Exception {
        // A separate server that fails the user-creation path is used for this test only. The
        // finally block stops it and calls AppDriver.startServers again for the tests that follow.
        BackendServer failing = BackendServer.start();
        failing.failPath("/pfn/v2/user");
        failing.pointApp();
        try {
            driver = new AppDriver(false);
            // Even when user creation fails, the launch still reaches onboarding.
            assertEquals(OnBoardingActivity.class, driver.launch(AppDriver.launcherIntent()).getClass());
        } finally {
            failing.stop();
            AppDriver.startServers();
        }
    }

    @Test
    public void aQuickUpdatePushOpensTheMainScreenOnce() throws Exception {
        firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        driver.closeAll();
        int shownBefore = driver.shown().size();
        // The extras mimic a quick-update notification. The screens expected after the count are
        // exactly splash and then main, so a second main screen or any other screen fails the list
        // comparison.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("notification", true).putExtra("ID", "qu-1")
                .putExtra("actionType", "QuickUpdate").putExtra("notificationType", "quickupdate");
        assertEquals(MainActivity.class, driver.launch(push).getClass());
        assertEquals(Arrays.asList(SplashScreenActivity.class.getName(), MainActivity.class.getName()),
                driver.shown().subList(shownBefore, driver.shown().size()));
    }

    @Test
    public void emailRegistrationRefusesEmptyAndInvalidAndSavesTheUser() throws Exception {
        User user = firstRunToLogin();
        // driver.top() is the login screen here, and the same field is reused for all three
        // attempts.
        EditText email = (EditText) driver.top().findViewById(R.id.et_login_email_address);

        // An empty address keeps the login screen on top and shows the input prompt as a toast.
        email.setText("");
        assertEquals(LoginActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("Please input email address", ShadowToast.getTextOfLatestToast());

        // Text that is not in address form is refused with a different toast.
        email.setText("listener.example");
        assertEquals(LoginActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("Invalid email, Please input email format.", ShadowToast.getTextOfLatestToast());

        email.setText("listener@example.com");
        // A valid address leads to main, and the address is saved in the local user and on the
        // server's record.
        assertEquals(MainActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("listener@example.com", UserHelper.getCurrentUser(RuntimeEnvironment.getApplication()).loginEmail);
        JsonObject stored = AppDriver.backend.getUser(user.userId);
        assertEquals("listener@example.com", stored.get("loginEmail").getAsString());
        // Parse refused the log-in of the unknown user, so the app signed it up there
        JsonObject parseUser = AppDriver.backend.parseUser(user.userId);
        assertNotNull("signed up on Parse", parseUser);
        assertEquals("listener@example.com", parseUser.get("email").getAsString());
    }

    @Test
    public void withALocationTheFirstPlaysGreetingPlaysItsTraffic() throws Exception {
        // the device is in Sunnyvale, near the stand-in's incident on Highway 101
        AppDriver.placeDeviceInSunnyvale();
        firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());

        // Play starts the greeting. Each turn of the loop advances the driver's service scheduler
        // by 100 and sleeps 25 ms, for at most 100 turns, until the traffic file is playing. The
        // assertion message then lists what was playing.
        driver.top().findViewById(R.id.play_iv).performClick();
        // the brand greeting, then the traffic clip fetched for the location
        String traffic = GreetingManager.getGreetingPath(RuntimeEnvironment.getApplication()) + "traffic.mp3";
        for (int i = 0; i < 100 && !driver.media().playingSources().contains(traffic); i++) {
            driver.services().advance(100);
            Thread.sleep(25);
        }
        assertTrue("playing " + driver.media().playingSources(), driver.media().playingSources().contains(traffic));
    }

    /** True when the stand-in received a Click on the item since the given count of actions. */
    private static boolean clickRecorded(int since, String itemId, String itemType) {
        // Only the actions after index since, the size taken before the launch, are searched, and
        // itemId, itemType and an actionType of Click must all match. For example, a Click on
        // rt-1005 typed PUSHNOTIFICATION does not count for EMAILCLICK.
        List<JsonObject> actions = AppDriver.backend.getActions();
        for (JsonObject action : actions.subList(since, actions.size())) {
            if (itemId.equals(action.get("itemId").getAsString()) && itemType.equals(action.get("itemType").getAsString())
                    && "Click".equals(action.get("actionType").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void linkAndPushLaunchesRecordTheClickAndOpenTheArticleWhileOtherSitesLinksLeaveTheApp() throws Exception {
        firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        driver.closeAll();

        String articleId = "rt-1005";
        int actions = AppDriver.backend.getActions().size();
        // A view link carrying articleID makes the app record an EMAILCLICK for that id and fetch
        // the article by it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp.example/story?articleID=" + articleId))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        assertEquals(MainActivity.class, driver.launch(link).getClass());
        assertTrue("the e-mail click is recorded", clickRecorded(actions, articleId, "EMAILCLICK"));
        assertTrue(count(AppDriver.backend.getRequests(), "GET /pfn/v1/news/article/" + articleId) > 0);
        // the links of other sites that the app opens leave it
        int out = driver.outside().size();
        // Both taps leave main on top, because the links open outside the app.
        assertEquals(MainActivity.class, driver.tap(R.id.read_full_story_iv).getClass());
        assertEquals(MainActivity.class, driver.tap(R.id.news_detail_privacy).getClass());
        List<Intent> left = driver.outside().subList(out, driver.outside().size());
        assertEquals(2, left.size());
        assertTrue(left.get(0).getDataString().contains("/landing/story/"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_link), left.get(1).getDataString());
        driver.closeAll();

        articleId = "rt-1003";
        actions = AppDriver.backend.getActions().size();
        // A breaking-news push for an article is recorded as a PUSHNOTIFICATION click on that id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("notification", true).putExtra("ID", articleId)
                .putExtra("actionType", "Article").putExtra("notificationType", "breaking");
        assertEquals(MainActivity.class, driver.launch(push).getClass());
        assertTrue("the push click is recorded", clickRecorded(actions, articleId, "PUSHNOTIFICATION"));
    }

    @Test
    public void billingAnswersUnpaidAndThePaidOnlyRowsStayHidden() throws Exception {
        firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        // The main screen sets up the billing helper, and with no purchase on record the user is
        // not a paid subscriber.
        assertNotNull("the main screen sets up the billing client", NewsPlayApplication.mHelper);
        assertFalse(NewsPlayApplication.getInstance().isPaidSubscriber());

        // The offer is launched directly. Tapping monthly keeps the offer on top and shows its
        // status view, and the paid flag stays false because no purchase completes.
        Activity offer = driver.launch(new Intent(RuntimeEnvironment.getApplication(), InAppPurchaseActivity.class));
        assertEquals(InAppPurchaseActivity.class, offer.getClass());
        assertEquals(InAppPurchaseActivity.class, driver.tap(R.id.inapp_purchase_monthly).getClass());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.inapp_purchase_status).getVisibility());
        assertFalse("no store completes the purchase", NewsPlayApplication.getInstance().isPaidSubscriber());
        assertEquals(MainActivity.class, driver.tap(R.id.inapp_purchase_close).getClass());

        Activity thanks = driver.launch(new Intent(RuntimeEnvironment.getApplication(), InAppThanksActivity.class));
        // For an unpaid user, the thanks screen hides its subscription row.
        assertEquals(View.GONE, thanks.findViewById(R.id.inapp_thanks_subscription).getVisibility());
        assertEquals(MainActivity.class, driver.tap(R.id.inapp_thanks_close).getClass());

        Activity myInfo = driver.launch(new Intent(RuntimeEnvironment.getApplication(), SettingMyInfoActivity.class));
        // For an unpaid user, My Info hides the Newsbeat+ row.
        assertEquals(View.GONE, myInfo.findViewById(R.id.my_info_newsbeat_plus_rl).getVisibility());
    }

    @Test
    public void myAccountSignsInWithFacebookAndSavesTheName() throws Exception {
        User user = firstRunToLogin();
        // The Facebook SDK is given a device account before the account screen opens, so the
        // sign-in tap has an account to use.
        FacebookSdk.setDeviceAccount("Ada Lovelace", "ada@example.com");
        Activity account = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        TextView label = (TextView) account.findViewById(R.id.tv_my_account_label);
        assertEquals("Sign-in with Facebook", label.getText().toString());

        // One tap signs in, switches the label to logout, and saves the account name both locally
        // and on the server's user record.
        driver.tap(R.id.my_sign_facebook_group);
        assertEquals("Logout Facebook", label.getText().toString());
        assertEquals("Ada Lovelace", UserHelper.getCurrentUser(RuntimeEnvironment.getApplication()).userName);
        assertEquals("Ada Lovelace", AppDriver.backend.getUser(user.userId).get("userName").getAsString());
    }
}
