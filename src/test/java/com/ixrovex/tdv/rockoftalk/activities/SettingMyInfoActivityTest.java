package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.User;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Info (A4): name (with an accent), e-mail and home address edited on the screen are stored and
 * sent to the server on leaving; "#DEBUG#" typed as the name e-mails the log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class SettingMyInfoActivityTest {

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
    public void nameEmailAndHomeAreStoredAndSentOnLeaving() throws Exception {
        ActivityController<SettingMyInfoActivity> controller = Robolectric.buildActivity(SettingMyInfoActivity.class).setup();
        SettingMyInfoActivity screen = controller.get();

        screen.findViewById(R.id.my_info_name_rl).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.my_name_input_et)).setText("Tomás Ybarra");
        screen.findViewById(R.id.my_name_done).performClick();
        idle();
        screen.findViewById(R.id.my_info_email_rl).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.email_input_et)).setText("ann@example.org");
        screen.findViewById(R.id.email_done).performClick();
        idle();
        User stored = UserHelper.getCurrentUser(host.app);
        assertEquals("Tomás Ybarra", stored.userName);
        assertEquals("ann@example.org", stored.loginEmail);
        assertEquals("Tomás Ybarra", ((TextView) screen.findViewById(R.id.my_name_tv)).getText().toString());

        // The home row opens the address screen, whose pick comes back as the home address.
        screen.findViewById(R.id.my_info_home_rl).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SettingMyInfoAddLocationActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingMyInfoAddLocationActivity address = Robolectric.buildActivity(SettingMyInfoAddLocationActivity.class, request.intent).setup().get();
        ((EditText) address.findViewById(R.id.add_location_input)).setText("albu");
        final ListView places = (ListView) address.findViewById(R.id.add_location_list);
        waitUntil("the location autocomplete", () -> places.getAdapter().getCount() == 1);
        shadowOf(places).performItemClick(0);
        assertTrue(address.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        idle();
        assertEquals("Albuquerque", ((TextView) screen.findViewById(R.id.my_home_tv)).getText().toString());
        assertEquals("Albuquerque", UserHelper.getCurrentUser(host.app).homeLocation.city);

        screen.findViewById(R.id.setting_back_iv).performClick();
        waitUntil("My Info on the server", () -> {
            JsonObject user = host.serverUser();
            return "Tomás Ybarra".equals(user.get("userName").getAsString())
                    && "ann@example.org".equals(user.get("loginEmail").getAsString())
                    && user.has("homeLocation") && user.get("homeLocation").toString().contains("87102");
        });
    }

    @Test
    public void debugKeywordEmailsTheLog() throws Exception {
        SettingMyInfoActivity screen = Robolectric.buildActivity(SettingMyInfoActivity.class).setup().get();
        screen.findViewById(R.id.my_info_name_rl).performClick();
        idle();
        EditText name = (EditText) screen.findViewById(R.id.my_name_input_et);
        name.setText("#DEBUG#");

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue("the log file is attached", new File(log.getPath()).length() > 0);
        assertEquals("the keyword is not kept as the name", "", name.getText().toString());
    }

    private static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
