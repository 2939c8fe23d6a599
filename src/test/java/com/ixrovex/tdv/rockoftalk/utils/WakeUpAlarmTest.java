/*
 * Tests the wake-up alarm through the alarm settings screen, with a JobsHost started before each
 * test and stopped after it. Each test saves an alarm the way a user would, through saveAlarm. It
 * then inspects what the shadow AlarmManager holds for AlarmDisplayReceiver, fires that alarm
 * through the host, and looks at which activity, if any, gets started. The first test follows one
 * alarm from firing through snooze and dismissal to the news playing. The second checks that an
 * alarm on a day it doesn't repeat, or one that is switched off, shows nothing. The third checks
 * that changes left in a cancelled dialog don't reach the saved alarm.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingAlarmActivity;
import com.ixrovex.tdv.rockoftalk.activities.ShowAlarmActivity;
import com.ixrovex.tdv.rockoftalk.activities.SplashScreenActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.SettingsAlarmTable;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs B1 and B2: the wake-up alarm saved on its screen is scheduled with AlarmManager, shows
 * ShowAlarmActivity when it fires, and its snooze and dismiss buttons work.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpAlarmTest {

    private JobsHost host;

    @Before
    public void setUp() throws Exception {
        // A new host for each test means alarms, started activities and media state come only from
        // that test's own steps.
        host = new JobsHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void savedAlarmFiresShowsAlarmSnoozesAndDismissStartsNews() throws Exception {
        ActivityController<MainActivity> main = host.openMain();
        // The alarm is set two hours ahead of now, so the scheduled trigger can be compared
        // against a known future hour and minute.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6. That is the index
        // used both for the repeat dialog's items and for the repeat string; a Wednesday, 4,
        // becomes 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The snooze argument is the index of the item clicked in the snooze dialog.
        saveAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), new int[]{today}, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = host.alarmFor(AlarmDisplayReceiver.class);
        assertNotNull("no wake-up alarm scheduled", alarm);
        // The alarm must wake the device and repeat every day; the repeat string then decides,
        // when it fires, whether it shows.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The screen saves only an hour and a minute, so seconds are zeroed here. Dividing both
        // sides by 1000 drops the milliseconds, which `at` still carries from getInstance.
        at.set(Calendar.SECOND, 0);
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // The repeat string has one character per weekday, and '1' at today's index marks today as
        // chosen.
        assertEquals('1', AlarmHelper.getAlarmStatusAndRepeat(host.app).repeatType.charAt(today));

        // Firing the alarm should start ShowAlarmActivity, which the host hands back as the next
        // started activity.
        host.fire(alarm);
        Intent shown = host.nextStartedActivity();
        assertEquals(ShowAlarmActivity.class.getName(), shown.getComponent().getClassName());

        // snooze: one minute later the alarm screen shows again
        ShowAlarmActivity alarmScreen = Robolectric.buildActivity(ShowAlarmActivity.class, shown).setup().get();
        // The alarm sound counts as playing once some media source ends with a slash followed by
        // the numeric id of R.raw.copilot.
        assertTrue("the alarm doesn't sound", host.await(() -> host.media.playingSources().stream()
                .anyMatch(source -> source.endsWith("/" + R.raw.copilot)), 30000));
        // The time is taken just before the click, so the snooze trigger can be checked as one
        // minute later within 5 seconds.
        long pressed = System.currentTimeMillis();
        alarmScreen.findViewById(R.id.iv_settings_alarm_snooze).performClick();
        // Snoozing closes the alarm screen; the snooze alarm fired below is what opens a new one.
        assertTrue(alarmScreen.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snooze = host.alarmFor(AlarmSnoozeReceiver.class);
        assertNotNull("no snooze scheduled", snooze);
        assertEquals(pressed + 60 * 1000, snooze.triggerAtTime, 5000);
        host.fire(snooze);
        shown = host.nextStartedActivity();
        assertEquals(ShowAlarmActivity.class.getName(), shown.getComponent().getClassName());

        // dismiss: the app starts from its splash screen as launched by the alarm, which plays the news
        alarmScreen = Robolectric.buildActivity(ShowAlarmActivity.class, shown).setup().get();
        alarmScreen.findViewById(R.id.iv_settings_alarm_dismiss).performClick();
        Intent launch = host.nextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // The extra marks the launch as coming from the alarm, and the splash screen passes it on
        // to the main screen that plays the news.
        assertTrue(launch.getBooleanExtra(TDVConstants.EXTRA_SETTINGS_LAUNCHER, false));
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        Intent next = null;
        // The splash screen starts its next activity only after time passes. This loop advances
        // the host's service clock in up to 100 steps of 200 ms, 20 seconds in all, and stops as
        // soon as something has been started.
        for (int i = 0; i < 100 && next == null; i++) {
            host.services.advance(200);
            next = host.nextStartedActivity();
        }
        assertNotNull("the splash screen started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launch is delivered to the main screen already open, as a new intent, rather than by
        // building a second MainActivity.
        main.newIntent(next);
        assertTrue("the news doesn't play", host.newsPlays(30000));
        // the first story plays once to its end, then the next one in order
        NewsPlayManager player = NewsPlayApplication.getInstance().getNewsPlayManager();
        News first = player.getCurrentNews();
        // The expected next story is taken before the first one ends, so the check below proves
        // the order was kept.
        News second = player.getNextNews(first);
        assertTrue("the first story doesn't end", host.await(() -> !first.id.equals(player.getCurrentNews().id), 30000));
        assertEquals(second.id, player.getCurrentNews().id);
        assertTrue("the next story doesn't play", host.newsPlays(10000));
    }

    @Test
    public void disabledAlarmOrDayOffDoesNotShow() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // (today + 1) % 7 chooses tomorrow and wraps Saturday, 6, to Sunday, 0. The alarm is still
        // scheduled, but firing it today must start nothing. Snooze item 0 is picked.
        ActivityController<SettingAlarmActivity> screen = saveAlarm(7, 30, new int[]{(today + 1) % 7}, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = host.alarmFor(AlarmDisplayReceiver.class);
        assertNotNull(alarm);
        host.fire(alarm);
        assertNull("shown on a day it doesn't repeat on", host.nextStartedActivity());

        // The same screen is reused so the repeat dialog opens with tomorrow already checked.
        // saveAlarm unchecks that day and checks today. The alarm is then read again so the
        // variable holds the one just saved.
        saveAlarm(screen, 7, 30, new int[]{today}, 0);
        alarm = host.alarmFor(AlarmDisplayReceiver.class);
        screen.get().findViewById(R.id.settings_alarm_switch).performClick();
        // Idling lets the switch's posted work run before the stored status and the scheduled
        // alarms are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AlarmHelper.getAlarmStatusAndRepeat(host.app).alarmEnable);
        assertNull("the switched-off alarm is still scheduled", host.alarmFor(AlarmDisplayReceiver.class));
        // Firing the alarm object taken before the switch-off must still show nothing, because the
        // saved alarm is now disabled.
        host.fire(alarm);
        assertNull("a switched-off alarm showed", host.nextStartedActivity());
    }

    @Test
    public void reopenedTimeAndSnoozeDialogsStartFromTheAlarmsValues() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The alarm is saved as 7:30 with snooze item 2; the edits below must leave these values
        // unchanged.
        saveAlarm(7, 30, new int[]{today}, 2);

        SettingAlarmActivity activity = Robolectric.buildActivity(SettingAlarmActivity.class).setup().get();
        activity.findViewById(R.id.settings_set_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // another time picked, then cancelled
        activity.findViewById(R.id.rl_settings_set_alarm_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 15);
        // Cancelling should throw away the 9:15 the dialog was showing, so a reopened dialog
        // starts again from 7:30.
        time.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // opened again and confirmed as shown, and the snooze confirmed as preselected
        activity.findViewById(R.id.rl_settings_set_alarm_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The snooze dialog is confirmed without clicking an item, so its preselected item is what
        // gets saved and checked as 2.
        activity.findViewById(R.id.rl_settings_set_alarm_snooze).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_settings_set_alarm_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, AlarmHelper.getAlarmSingleIntegerValue(host.app, SettingsAlarmTable.ALARM_TIME_HOUR_OF_DAY));
        assertEquals(30, AlarmHelper.getAlarmSingleIntegerValue(host.app, SettingsAlarmTable.ALARM_TIME_MINUTE));
        assertEquals(2, AlarmHelper.getSnoozeType(host.app));
    }

    /**
     * Builds a new settings screen, saves the alarm on it, and returns the screen's controller so
     * a test can save again on the same screen.
     */
    private ActivityController<SettingAlarmActivity> saveAlarm(int hour, int minute, int[] days, int snooze) {
        ActivityController<SettingAlarmActivity> screen = Robolectric.buildActivity(SettingAlarmActivity.class).setup();
        saveAlarm(screen, hour, minute, days, snooze);
        return screen;
    }

    /** Sets the alarm as a user does: set-alarm row, time, repeat and snooze dialogs, save. */
    private void saveAlarm(ActivityController<SettingAlarmActivity> screen, int hour, int minute, int[] days, int snooze) {
        SettingAlarmActivity activity = screen.get();
        // The set-alarm row must be opened first, and the looper idled, before the time, repeat
        // and snooze rows are clicked.
        activity.findViewById(R.id.settings_set_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rl_settings_set_alarm_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        // The positive button commits the time that updateTime put into the picker.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.rl_settings_set_alarm_repeat).performClick();
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only items whose checked state differs from the wanted days are clicked. That way the
        // dialog ends with exactly those days checked, whatever an earlier save left; clicking
        // every wanted day would toggle days that were already on back off.
        for (int i = 0; i < 7; i++) {
            if (repeat.getListView().isItemChecked(i) != contains(days, i)) {
                shadowOf(repeat).clickOnItem(i);
            }
        }
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rl_settings_set_alarm_snooze).performClick();
        AlertDialog snoozeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // clickOnItem selects the snooze item at this index before the dialog is confirmed.
        shadowOf(snoozeDialog).clickOnItem(snooze);
        snoozeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_settings_set_alarm_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear search of the array; an empty array always gives false.
     */
    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
