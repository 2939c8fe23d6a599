package com.ixrovex.tdv.rockoftalk.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.favorite.DataLoader;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.services.HostMedia;
import com.ixrovex.tdv.rockoftalk.services.ServiceHost;
import com.parse.ParseTestHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the background-job tests share: the stand-in backend started in-process with the app
 * pointed at it, a user created on it through the app, alarms fired as the host's AlarmManager
 * fires them (the scheduled PendingIntent is sent), and Parse dropped after each test.
 */
class JobsHost {

    final Application app = RuntimeEnvironment.getApplication();
    final ServiceHost services = new ServiceHost(app);
    final HostMedia media = new HostMedia().install();
    BackendServer server;

    JobsHost start() throws Exception {
        // the user allowed what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        server = BackendServer.start();
        server.pointApp();
        return this;
    }

    /** The first run's data load (DataLoader), which creates the user on the stand-in. */
    User createUser() throws Exception {
        final boolean[] loaded = {false};
        DataLoader.loadDate(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loaded[0] = msg.what == 25;
            }
        });
        assertTrue("the first-run data load didn't finish", await(() -> loaded[0], 30000));
        return UserHelper.getCurrentUser(app);
    }

    /**
     * The app in use: its version noted, terms accepted and login skipped on the first run, the
     * user's news page loaded and MainActivity open on it.
     */
    ActivityController<MainActivity> openMain() throws Exception {
        User user = createUser();
        PackageHelper.setAppVersion(app, PackageHelper.getVersionCode(app));
        SharedPreferenceHelper.setAgreeWithPrivacyAndTerms(true);
        UserHelper.updateUserSkipLogin(app, true);
        NewsHelper.refreshNews(app, user.userId, "PLAY_STATE_RELOAD_NEWS", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        services.advance(2000);
        return main;
    }

    boolean newsPlays(long millis) throws Exception {
        final NewsPlayManager player = NewsPlayApplication.getInstance().getNewsPlayManager();
        return await(() -> player.isPlaying(), millis);
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
        ParseTestHelper.destroy();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm scheduled for the given receiver, or null. */
    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as the host does when its time comes: its PendingIntent is sent. */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        alarm.operation.send();
        services.pump();
    }

    /** The next activity the app started, or null. */
    Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the host (main looper, services) until the condition holds or the time is up. */
    boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            services.advance(100);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
