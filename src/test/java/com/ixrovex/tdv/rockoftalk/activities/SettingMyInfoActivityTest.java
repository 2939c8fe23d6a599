/*
 * Goes from first launch through the settings menu to My Info, then edits the name, e-mail and
 * home address. The home address is picked on the add-location screen from its autocomplete list.
 * On leaving, it checks the stored user, the server's copy of the user, and that the user and a
 * Parse sign-up were each sent exactly once. A second test types the debug keyword as the name and
 * expects a mail intent with the log attached.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovex.tdv.rockoftalk.AppDriver;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Info (A4), from the settings menu: name (with an accent), e-mail and home address edited on the
 * screen are stored and sent to the server once on leaving; "#DEBUG#" typed as the name e-mails the log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class SettingMyInfoActivityTest {

    private AppDriver driver;
    private Activity main;
    private Activity screen;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    /** From the start to My Info through the settings menu. */
    @Before
    public void toMyInfo() throws Exception {
        driver = new AppDriver(false);
        main = driver.firstRunToMain();
        // tap returns the activity in front after the tap, here the My Info screen.
        screen = driver.tap(R.id.settings_user_info);
        assertEquals(SettingMyInfoActivity.class, screen.getClass());
    }

    @After
    public void tearDown() {
        driver.finish();
    }

    @Test
    public void nameEmailAndHomeAreStoredAndSentOnceOnLeaving() throws Exception {
        String userId = UserHelper.getCurrentUser(main).userId;
        driver.tap(R.id.my_info_name_rl);
        ((EditText) screen.findViewById(R.id.my_name_input_et)).setText("Tomás Ybarra");
        driver.tap(R.id.my_name_done);
        driver.tap(R.id.my_info_email_rl);
        ((EditText) screen.findViewById(R.id.email_input_et)).setText("ann@example.org");
        driver.tap(R.id.email_done);
        // Read right after the Done taps, before leaving, so storing happens on each Done and not
        // on exit.
        User stored = UserHelper.getCurrentUser(main);
        assertEquals("Tomás Ybarra", stored.userName);
        assertEquals("ann@example.org", stored.loginEmail);
        assertEquals("Tomás Ybarra", ((TextView) screen.findViewById(R.id.my_name_tv)).getText().toString());

        // The home row opens the address screen, whose pick comes back as the home address.
        Activity address = driver.tap(R.id.my_info_home_rl);
        assertEquals(SettingMyInfoAddLocationActivity.class, address.getClass());
        ((EditText) address.findViewById(R.id.add_location_input)).setText("albu");
        final ListView places = (ListView) address.findViewById(R.id.add_location_list);
        // One autocomplete row is expected for the typed prefix before it can be picked.
        waitUntil("the location autocomplete", () -> places.getAdapter().getCount() == 1);
        shadowOf(places).performItemClick(0);
        // After the pick the address screen closes, and the settled front activity is My Info
        // again.
        assertSame(screen, driver.runUntilQuiet());
        assertEquals("Albuquerque", ((TextView) screen.findViewById(R.id.my_home_tv)).getText().toString());
        assertEquals("Albuquerque", UserHelper.getCurrentUser(main).homeLocation.city);

        // Requests are counted before leaving, so only those sent after the back tap are examined.
        int before = AppDriver.backend.getRequests().size();
        assertSame(main, driver.tap(R.id.setting_back_iv));
        waitUntil("My Info on the server and the user on Parse", () -> {
            JsonObject user = AppDriver.backend.getUser(userId);
            return "Tomás Ybarra".equals(user.get("userName").getAsString())
                    && "ann@example.org".equals(user.get("loginEmail").getAsString())
                    && user.has("homeLocation") && user.get("homeLocation").toString().contains("87102")
                    && AppDriver.backend.parseUser(userId) != null;
        });
        driver.runUntilQuiet();
        // Taken after runUntilQuiet, so late or repeated sends are included in the counts.
        List<String> sent = AppDriver.backend.getRequests().subList(before, AppDriver.backend.getRequests().size());
        // Exactly one user POST, however many fields were edited.
        assertEquals("the user sent once", 1, Collections.frequency(sent, "POST /pfn/v2/user/" + userId));
        assertEquals("one Parse sign-up", 1, Collections.frequency(sent, "POST /parse/classes/_User"));
    }

    @Test
    public void debugKeywordEmailsTheLog() throws Exception {
        driver.tap(R.id.my_info_name_rl);
        EditText name = (EditText) screen.findViewById(R.id.my_name_input_et);
        // Setting the text alone starts the mail; no Done tap follows.
        name.setText("#DEBUG#");

        // Read from the application's shadow, which is where this test expects the chooser to be
        // recorded.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached file has to exist and be non-empty.
        assertTrue("the log file is attached", new File(log.getPath()).length() > 0);
        // The name field is cleared after the keyword is handled.
        assertEquals("the keyword is not kept as the name", "", name.getText().toString());
    }
}
