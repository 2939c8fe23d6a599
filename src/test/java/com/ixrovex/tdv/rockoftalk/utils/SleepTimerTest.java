package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Intent;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingAlarmActivity;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job B3: the sleep timer chosen on the alarm screen counts down by the minute and pauses the
 * playing news when it runs out; meanwhile the news plays on from story to story.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private JobsHost host;

    @Before
    public void setUp() throws Exception {
        host = new JobsHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void sleepTimerPausesPlayingNews() throws Exception {
        ActivityController<MainActivity> main = host.openMain();
        main.newIntent(new Intent(host.app, MainActivity.class).putExtra(TDVConstants.EXTRA_SETTINGS_LAUNCHER, true));
        assertTrue("the news doesn't play", host.newsPlays(30000));

        // 5 minutes on the alarm screen's sleep timer, which comes over the main screen; a story that
        // ends on it goes on to the next
        NewsPlayManager player = NewsPlayApplication.getInstance().getNewsPlayManager();
        String first = player.getPlayingNews().id;
        main.pause();
        SettingAlarmActivity settings = Robolectric.buildActivity(SettingAlarmActivity.class).setup().get();
        main.stop();
        assertTrue("the next story doesn't play", host.await(() -> player.isPlaying() && !first.equals(player.getPlayingNews().id), 30000));
        settings.findViewById(R.id.iv_sleep_timer_arrow).performClick();
        long chosen = System.currentTimeMillis();
        settings.findViewById(R.id.settings_alarm_choice_05_mins).performClick();
        ShadowAlarmManager.ScheduledAlarm sleep = host.alarmFor(AlarmSleepTimerReceiver.class);
        assertNotNull("no sleep timer scheduled", sleep);
        assertEquals(chosen + 5 * 60 * 1000, sleep.triggerAtTime, 5000);

        host.fire(host.alarmFor(AlarmUpdateSleepTimeTextReceiver.class));
        assertEquals("4 min", ((TextView) settings.findViewById(R.id.tv_sleep_timer)).getText().toString());

        host.fire(sleep);
        assertFalse("the news still plays", host.newsPlays(0));
        assertEquals(0, AlarmHelper.getSleepType(host.app));
        assertEquals("Off", ((TextView) settings.findViewById(R.id.tv_sleep_timer)).getText().toString());
    }
}
