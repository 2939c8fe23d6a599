/*
 * Opens each settings screen directly with Robolectric, using the server and user that
 * SettingsScreenHost sets up, makes one choice, and checks where it lands: the content-provider
 * table, shared preferences, and, for screens that save remotely, the user record held by the
 * server. Screens that send on leaving are taken through their back button or through pause, stop
 * and destroy before the server is polled with waitUntil, because the upload happens on worker
 * threads. categoryScore reads a section's score from the local table. score reads it from the
 * server's JSON and returns -1 when the section or the whole preferences array is missing, so a
 * poll keeps waiting instead of failing. Each test gets a fresh host and user.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.ui.TDVSwitch;
import com.ixrovex.tdv.rockoftalk.utils.MyInterestHelper;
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

import java.util.List;

import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.findText;
import static com.ixrovex.tdv.rockoftalk.activities.SettingsScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings screens opened as the settings menu opens them: a choice made on the screen lands in
 * its table or preference and, where the screen saves to the server, on the stand-in (T1, T2, T4,
 * T5, T6, T7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsPlayApplication.class)
public class SettingsChoicesTest {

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
    public void topicFoundBySearchIsFollowedAndSentOnLeaving() throws Exception {
        // Typing "cong" triggers the autocomplete, whose suggestions arrive asynchronously. The
        // test therefore waits until a view whose text is exactly "Congress" appears under the
        // suggested layout.
        final SettingMyInterestsActivity screen = Robolectric.buildActivity(SettingMyInterestsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.my_interests_search)).setText("cong");
        final LinearLayout suggested = (LinearLayout) screen.findViewById(R.id.my_interests_suggested);
        waitUntil("the topic autocomplete", () -> findText(suggested, "Congress") != null);

        // Clicking the suggestion follows the topic at once: the interest table gains exactly one
        // row with a positive select flag, and the name appears in the followed flow.
        findText(suggested, "Congress").performClick();
        List<MyInterest> followed = MyInterestHelper.getMyInterest(host.app, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 ");
        assertEquals(1, followed.size());
        assertEquals("Congress", followed.get(0).topicName);
        assertNotNull("shown among my interests", findText(screen.findViewById(R.id.my_interests_flow), "Congress"));

        // The back button sends the topics, and the server's topicPreferences array is then polled
        // until its text includes the name.
        screen.findViewById(R.id.my_interests_back).performClick();
        waitUntil("the topics on the server", () -> host.serverUser().has("topicPreferences")
                && host.serverUser().getAsJsonArray("topicPreferences").toString().contains("Congress"));
    }

    @Test
    public void sectionsOfTheNewUserAreListedAndAScorePickedIsStoredAndSentOnLeaving() throws Exception {
        ActivityController<SettingCategories> controller = Robolectric.buildActivity(SettingCategories.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.category_lv);
        // The listed sections are the ones the host copied from the created user into the category
        // table, so a Business row shows that the screen reads that table.
        assertNotNull("the sections the server gave the new user", findText(list, "Business"));
        // The row is the parent of the name's TextView. Politics starts on the middle choice;
        // picking the small one stores score 1 for it, while the untouched Business keeps 2.
        View politicsRow = (View) findText(list, "Politics").getParent();
        assertTrue(((RadioButton) politicsRow.findViewById(R.id.radiomiddle_world)).isChecked());

        politicsRow.findViewById(R.id.radiosmall_world).performClick();
        // The third argument, 0, is the delta for comparing doubles, so the stored score must
        // equal the value exactly.
        assertEquals(1, categoryScore("Politics"), 0);
        assertEquals(2, categoryScore("Business"), 0);

        controller.pause().stop().destroy();
        // score returns -1 until categoryPreferences arrives, so the poll keeps waiting rather
        // than failing on a missing key.
        waitUntil("the sections on the server", () -> score(host.serverUser(), "Politics") == 1 && score(host.serverUser(), "Business") == 2);
    }

    @Test
    public void fullStoriesSwitchIsStoredAndSentOnLeaving() throws Exception {
        ActivityController<SettingHumanNarrationOnly> controller = Robolectric.buildActivity(SettingHumanNarrationOnly.class).setup();
        TDVSwitch fullStories = (TDVSwitch) controller.get().findViewById(R.id.narrate_full_stories_switch);
        // The switch starts off for a new user. One click turns it on, and the back button
        // followed by destroy hands the value to the table and the server.
        assertFalse(fullStories.isChecked());
        fullStories.performClick();
        controller.get().findViewById(R.id.iv_back_btn).performClick();
        controller.pause().stop().destroy();

        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.SettingsHumanNarrationTable.TABLE_NAME, null),
                null, null, null, null);
        // The narration table is read with no filter, and its first row carries the flag stored as
        // the integer 1.
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex(NewsPlayDBStore.SettingsHumanNarrationTable.NARRATE_FULL_STORIES)));
        c.close();
        waitUntil("full stories on the server", () -> host.serverUser().has("fullBodyNarrationOnly")
                && host.serverUser().get("fullBodyNarrationOnly").getAsBoolean());
    }

    @Test
    public void musicThemeIsPreviewedAndKeptAndInterludesSwitchOff() throws Exception {
        // Installed before the screen is built, because checking a theme starts the loop preview
        // right away.
        new HostMedia().install();
        ActivityController<SettingMusicThemes> controller = Robolectric.buildActivity(SettingMusicThemes.class).setup();
        SettingMusicThemes screen = controller.get();
        ((RadioGroup) screen.findViewById(R.id.choices)).check(R.id.choice_riseandshine);
        assertEquals("riseshine", SharedPreferenceHelper.getCurrentMusicTheme(host.app));
        assertTrue("the loop preview plays", screen._loopMusic_mp.isPlaying());
        TDVSwitch interludes = (TDVSwitch) screen.findViewById(R.id.music_interludes_switch);
        // Interludes start on for a new user, and one click stores false.
        assertTrue(interludes.isChecked());
        interludes.performClick();
        assertFalse(SharedPreferenceHelper.getMusicThemes(host.app));
        controller.pause().stop().destroy();

        // A theme stored by name alone is shown checked when the screen opens again.
        host.app.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0).edit()
                .putString("musicTheme", "nightcap").remove("musicThemeradioCheckId").commit();
        // The edit above leaves only the theme name in preferences, so this instance must find the
        // checked button from the name alone.
        SettingMusicThemes again = Robolectric.buildActivity(SettingMusicThemes.class).setup().get();
        assertEquals(R.id.choice_nightcap, ((RadioGroup) again.findViewById(R.id.choices)).getCheckedRadioButtonId());
    }

    @Test
    public void emailDigestAndBreakingNewsAreStoredAndSentOnLeaving() throws Exception {
        ActivityController<SettingNotification> controller = Robolectric.buildActivity(SettingNotification.class).setup();
        SettingNotification screen = controller.get();
        // Tapping the e-mail control turns the digest on, which is why the spinner and the address
        // field are filled after it. Position 2 of the spinner reads Weekends.
        screen.findViewById(R.id.ib_click_get_news_in_your_email).performClick();
        Spinner frequency = (Spinner) screen.findViewById(R.id.sp_frequency);
        frequency.setSelection(2);
        assertEquals("Weekends", frequency.getSelectedItem().toString());
        ((EditText) screen.findViewById(R.id.email_address)).setText("ann@example.org");
        // Push notifications start on, and a single tap on the phone control turns them off.
        assertTrue(SharedPreferenceHelper.getPushNotificationPreference(host.app));
        screen.findViewById(R.id.ib_click_get_breaking_news_on_your_phone).performClick();
        assertFalse(SharedPreferenceHelper.getPushNotificationPreference(host.app));

        screen.findViewById(R.id.setting_back_iv).performClick();
        controller.pause().stop().destroy();
        // The local row is looked up by the host's user id only after the back button and destroy
        // have saved it.
        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, null),
                null, NewsPlayDBStore.SettingNotificationTable.USER_ID + " = ?", new String[]{host.userId}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL)));
        // The frequency is stored as the spinner position, 2. On the server it shows up as
        // weekendEmail true inside notificationPreference, which the poll below matches in the
        // JSON text.
        assertEquals(2, c.getInt(c.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.FREQUENCY)));
        assertEquals("ann@example.org", c.getString(c.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS)));
        c.close();
        waitUntil("the notification settings on the server", () -> host.serverUser().has("notificationPreference")
                && host.serverUser().get("notificationPreference").toString().contains("ann@example.org")
                && host.serverUser().get("notificationPreference").toString().contains("\"weekendEmail\":true")
                && host.serverUser().get("pushNotificationPreference").toString().contains("false"));
    }

    @Test
    public void leagueTickedIsStored() throws Exception {
        // The league row is inserted unchecked before the screen is built, so the list can show it
        // when the screen is created.
        ContentValues league = new ContentValues();
        league.put(NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME, "Premier");
        league.put(NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED, 0);
        host.app.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME, null), league);
        SettingLeagues screen = Robolectric.buildActivity(SettingLeagues.class).setup().get();
        // The row is the parent of the TextView carrying the league's name, and its check box is
        // the one clicked.
        View row = (View) findText(screen.findViewById(R.id.leagues_lv), "Premier").getParent();
        ((CheckBox) row.findViewById(R.id.checkbox_league)).performClick();

        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME, null),
                null, NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME + " = ?", new String[]{"Premier"}, null);
        // A single row with that name shows that the tick updated the existing row rather than
        // adding a second one.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex(NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED)));
        c.close();
    }

    private double categoryScore(String name) {
        // The content provider is queried by section name. If no row matches, assertTrue fails the
        // test instead of returning a default.
        Cursor c = host.app.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null),
                null, NewsPlayDBStore.CategoryTable.CATEGORY_NAME + " = ?", new String[]{name}, null);
        assertTrue(c.moveToFirst());
        double score = c.getDouble(c.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_SCORE));
        c.close();
        return score;
    }

    /**
     * For a categoryPreferences array of [{categoryName: Politics, categoryScore: 1}], score(user,
     * "Politics") gives 1.0 and score(user, "Business") gives -1.
     */
    private static double score(JsonObject user, String category) {
        if (!user.has("categoryPreferences")) {
            return -1;
        }
        JsonArray categories = user.getAsJsonArray("categoryPreferences");
        for (JsonElement element : categories) {
            JsonObject entry = element.getAsJsonObject();
            // The first entry whose categoryName matches supplies the score.
            if (category.equals(entry.get("categoryName").getAsString())) {
                return entry.get("categoryScore").getAsDouble();
            }
        }
        return -1;
    }
}
