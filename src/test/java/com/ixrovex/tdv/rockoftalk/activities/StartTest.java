package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixrovex.tdv.rockoftalk.AllowPermissionsActivity;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start (job S1) and the accounts jobs A1, A2 from the launcher, through the app's own screens,
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver driver;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.finish();
        }
    }

    private static int count(List<String> requests, String prefix) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** From the launcher through the terms and the permissions to the login screen. */
    private User firstRunToLogin() throws Exception {
        driver = new AppDriver(false);
        int created = count(AppDriver.backend.getRequests(), "POST /pfn/v2/user ");
        assertEquals(OnBoardingActivity.class, driver.launch(AppDriver.launcherIntent()).getClass());
        User user = UserHelper.getCurrentUser(RuntimeEnvironment.getApplication());
        assertNotNull("the first run stores the user the server created", user);
        assertNotNull(AppDriver.backend.getUser(user.userId));
        assertTrue(count(AppDriver.backend.getRequests(), "POST /pfn/v2/user") > created);

        assertEquals(AllowPermissionsActivity.class, driver.tap(R.id.on_boarding_play_iv).getClass());
        assertEquals(LoginActivity.class, driver.tap(R.id.allow_permissions_allow).getClass());
        return user;
    }

    @Test
    public void firstRunThroughTermsAndSkippedLoginToMainThenSecondRunStraightToMain() throws Exception {
        User user = firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        assertTrue("the first page of stories is asked for",
                count(AppDriver.backend.getRequests(), "GET /pfn/v3/news/" + user.userId) > 0);

        driver.closeAll();
        int shownBefore = driver.shown().size();
        assertEquals(MainActivity.class, driver.launch(AppDriver.launcherIntent()).getClass());
        List<String> second = driver.shown().subList(shownBefore, driver.shown().size());
        assertFalse(second.contains(OnBoardingActivity.class.getName()));
        assertFalse(second.contains(LoginActivity.class.getName()));
    }

    @Test
    public void emailRegistrationRefusesEmptyAndInvalidAndSavesTheUser() throws Exception {
        User user = firstRunToLogin();
        EditText email = (EditText) driver.top().findViewById(R.id.et_login_email_address);

        email.setText("");
        assertEquals(LoginActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("Please input email address", ShadowToast.getTextOfLatestToast());

        email.setText("listener.example");
        assertEquals(LoginActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("Invalid email, Please input email format.", ShadowToast.getTextOfLatestToast());

        email.setText("listener@example.com");
        assertEquals(MainActivity.class, driver.tap(R.id.iv_sign_up_with_email).getClass());
        assertEquals("listener@example.com", UserHelper.getCurrentUser(RuntimeEnvironment.getApplication()).loginEmail);
        JsonObject stored = AppDriver.backend.getUser(user.userId);
        assertEquals("listener@example.com", stored.get("loginEmail").getAsString());
    }

    @Test
    public void linkLaunchRecordsTheClickAndOpensTheArticle() throws Exception {
        firstRunToLogin();
        assertEquals(MainActivity.class, driver.tap(R.id.tv_skip).getClass());
        driver.closeAll();

        String articleId = "rt-1005";
        int actions = AppDriver.backend.getActions().size();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp.example/story?articleID=" + articleId))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity shown = driver.launch(link);
        assertEquals(MainActivity.class, shown.getClass());
        List<JsonObject> sent = AppDriver.backend.getActions().subList(actions, AppDriver.backend.getActions().size());
        boolean click = false;
        for (JsonObject action : sent) {
            click |= articleId.equals(action.get("itemId").getAsString()) && "Click".equals(action.get("actionType").getAsString());
        }
        assertTrue("the click is recorded: " + sent, click);
        assertTrue(count(AppDriver.backend.getRequests(), "GET /pfn/v1/news/article/" + articleId) > 0);
    }
}
