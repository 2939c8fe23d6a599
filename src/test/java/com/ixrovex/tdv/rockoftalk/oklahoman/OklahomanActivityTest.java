/*
 * Drives OklahomanActivity's login form and its forgot-password dialog against a local
 * BackendServer. Login posts Profile.AdvancedAuth, and the server's reply makes the screen ask the
 * user to activate the account. The test checks that refusal dialog, what its Activate button
 * starts, and that nothing about the login is stored. The forgot-password dialog checks the
 * address format before it sends Profile.ForgotPassword. The screen talks to the server off the
 * main thread, so waitFor keeps idling the main looper until a visible condition holds.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newspaper login (job A5) against the stand-in of its login server, which gates a paid
 * subscription and so never lets an account in.
 */
@RunWith(RobolectricTestRunner.class)
public class OklahomanActivityTest {

    private BackendServer server;
    private NewsPlayApplication app;
    private OklahomanActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.pointApp();
        app = (NewsPlayApplication) RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        activity = Robolectric.buildActivity(OklahomanActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        ParseTestHelper.destroy();
    }

    @Test
    public void loginIsRefusedUntilActivatedAndThePaidFlagStaysOff() throws Exception {
        // nothing saved: the form shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.oklahoman_root_rl).getVisibility());
        // A username with no password is refused with a toast before any request is sent.
        type(R.id.oklahoman_username, "reader");
        activity.findViewById(R.id.oklahoman_login_iv).performClick();
        assertEquals("Please input password.", ShadowToast.getTextOfLatestToast());

        type(R.id.oklahoman_password, "secret");
        activity.findViewById(R.id.oklahoman_login_iv).performClick();
        // The login progress bar goes GONE once the background login has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.oklahoman_login_pb).getVisibility() == View.GONE;
            }
        });

        // The recorded request line shows the method and the query-string method name the screen
        // used.
        assertTrue(server.getRequests().contains("POST /json?method=Profile.AdvancedAuth"));
        // the account is not active: the screen asks to activate it and retry
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals("Please activate your account and retry", shadowOf(refusal).getMessage().toString());
        // The login button is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.oklahoman_login_iv).isEnabled());
        // Activate opens the newspaper's activation page
        refusal.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent activate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, activate.getAction());
        // The VIEW intent's link must end with /activate.
        assertTrue(activate.getDataString(), activate.getDataString().endsWith("/activate"));
        assertFalse(refusal.isShowing());
        // The login screen stays open after Activate.
        assertFalse(activity.isFinishing());
        // A refused login saves no login info, leaves the last login time at 0 and leaves the paid
        // flag off.
        assertNull(OklahomanHelper.getOklahomanLoginInfo(activity));
        assertEquals(0, SharedPreferenceHelper.getOklahomanLastLoginTime(activity));
        assertFalse(app.isPaidSubscriber());
    }

    @Test
    public void forgotPasswordReportsTheMailSent() throws Exception {
        activity.findViewById(R.id.oklahoman_forget_password_tv).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OklahomanForgetPasswordDialog);
        assertTrue(dialog.isShowing());
        EditText email = (EditText) dialog.findViewById(R.id.oklahoman_forget_password_dialog_email_et);
        // An address with nothing after the @ fails the format check; a toast shows and the dialog
        // stays open.
        email.setText("reader@");
        dialog.findViewById(R.id.oklahoman_forget_password_dialog_send_tv).performClick();
        assertEquals("Invalid email,Please input email format.", ShadowToast.getTextOfLatestToast());

        email.setText("reader@example.com");
        dialog.findViewById(R.id.oklahoman_forget_password_dialog_send_tv).performClick();
        // The dialog closes once the request has completed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });

        assertEquals("reset password successfully,please check your email.", ShadowToast.getTextOfLatestToast());
        // The @ is URL-encoded as %40 in the query string.
        assertTrue(server.getRequests().contains("GET /json/?method=Profile.ForgotPassword&email=reader%40example.com"));
    }

    @Test
    public void forgotPasswordTakesAnAddressWithALongDomainEnding() throws Exception {
        activity.findViewById(R.id.oklahoman_forget_password_tv).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oklahoman_forget_password_dialog_email_et)).setText("reader@example.online");
        dialog.findViewById(R.id.oklahoman_forget_password_dialog_send_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertTrue(server.getRequests().contains("GET /json/?method=Profile.ForgotPassword&email=reader%40example.online"));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper while the screen's task talks to the server. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds. Each pass sleeps 20 ms so the background task can progress,
        // then idles the main looper so its posted results are applied, and the test fails with
        // "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
