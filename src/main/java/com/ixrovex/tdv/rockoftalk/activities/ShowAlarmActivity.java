/*
 * Runs the alarm screen: it turns the screen on over the lock screen, shows the current time
 * refreshed every minute, and loops an alarm sound until the user dismisses or snoozes. The sound
 * is set up on a single background thread while onDestroy tears it down on the main thread. Both
 * sides hold this object's lock and check mDestroyed, so a player created after destruction is
 * released rather than kept. Dismiss reads the alarm row through the content provider, turns the
 * alarm off when its repeat string is all zeros, and relaunches the app's splash screen; snooze
 * hands off to AlarmSleepController.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.SettingsAlarmPO;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.utils.AlarmHelper;
import com.ixrovex.tdv.rockoftalk.utils.AlarmSleepController;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the alarm screen with the current time, plays the alarm sound and
 * offers dismiss and snooze.
 **/

public class ShowAlarmActivity extends Activity {

    private static final String TAG = ShowAlarmActivity.class.getSimpleName();
    /**
     * Pause between the end of one play-through and the next start; the handler waits this long
     * after each completion.
     */
    private static final long MUSIC_SLEEP_MILLISECONDS = 1000L;
    /**
     * Each format yields one piece of the clock; for example, at 21:05 they give "9", ":05" and
     * the locale's PM marker, and at 00:05 the hour shows as "12".
     */
    private SimpleDateFormat mHourFormat = new SimpleDateFormat("h");
    private SimpleDateFormat mMinuteFormat = new SimpleDateFormat(":mm");
    private SimpleDateFormat mPeriodFormat = new SimpleDateFormat("a");
    private TextView mHourTV;
    private TextView mMinuteTV;
    private TextView mPeriodTV;
    private ImageView mDismissIV;
    private ImageView mSnoozeIV;

    private MediaPlayer mMediaPlayer;
    private TimeBroadcastReceiver mTimeBroadcastReceiver;
    /**
     * A single thread, so creating the player and starting playback do not run on the main thread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's lock together with mMediaPlayer; once it is true, playMusic
     * releases any player it creates.
     */
    private boolean mDestroyed;
    SettingsAlarmPO mSettingsAlarmPO;
    private NewsPlayManager playManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the screen appear over the keyguard, wake the display and stay on while
        // the alarm shows; onDestroy clears only KEEP_SCREEN_ON.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.setting_show_alarm);
        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();

        mHourTV = (TextView) findViewById(R.id.tv_settings_alarm_time_hour);
        mMinuteTV = (TextView) findViewById(R.id.tv_settings_alarm_time_minute);
        mPeriodTV = (TextView) findViewById(R.id.tv_settings_alarm_time_period);
        mDismissIV = (ImageView) findViewById(R.id.iv_settings_alarm_dismiss);
        mSnoozeIV = (ImageView) findViewById(R.id.iv_settings_alarm_snooze);
        updateClockView();
        // A snooze type of 0 hides the snooze button, leaving only dismiss on screen.
        int snoozeType = AlarmHelper.getSnoozeType(this);
        if (snoozeType == 0) {
            mSnoozeIV.setVisibility(View.GONE);
        }

        mTimeBroadcastReceiver = new TimeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute, so the clock stays current while the screen is
        // shown.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mTimeBroadcastReceiver, intentFilter);

        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                playMusic();
            }
        });

        setListener();
    }

    /**
     * Runs on the executor thread. The player is created outside the lock, then under it either
     * stored or released if onDestroy already ran, so a late player is not kept.
     */
    private void playMusic() {
        pauseNews();
        MediaPlayer player = MediaPlayer.create(this, R.raw.copilot);
        synchronized (this) {
        if (mDestroyed) {
            if (player != null) {
                player.release();
            }
            return;
        }
        mMediaPlayer = player;
        if (mMediaPlayer == null) {
            Log.e(TAG, "playMusic(), create MediaPlayer error, The mMediaPlayer is empty");
            return;
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping is done by hand: each completion schedules a restart on the main thread after
        // MUSIC_SLEEP_MILLISECONDS, and onDestroy removes any pending restart.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                    }
                }, MUSIC_SLEEP_MILLISECONDS);
            }
        });
        mMediaPlayer.start();
        }
    }

    /**
     * Pauses the app's news playback only if it is playing, and records a Pause event for the
     * current story when there is one.
     */
    private void pauseNews() {
        if (playManager != null && playManager.isPlaying()) {
            playManager.pauseNews();
            if (playManager.getCurrentNews() != null) {
                TrackerUtil.onEvent(this, "NEWSSTORY",
                        "Pause", playManager.getCurrentNews().id,
                        null);
            }
        }
    }

    private void setListener() {
        if (mDismissIV != null) {

            mDismissIV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Dismiss OnClickListener");
                    // A fresh object is filled from the first alarm row; with no row, its fields
                    // keep the defaults of SettingsAlarmPO.
                    mSettingsAlarmPO = new SettingsAlarmPO();
                    Uri uri = UriHelper.getUri(
                            NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
                    Cursor cursor = getContentResolver()
                            .query(uri,
                                    new String[]{
                                            "ALARM_TIME_HOUR_OF_DAY",
                                            "ALARM_TIME_MINUTE",
                                            "ALARM_REPEAT",
                                            "ALARM_SNOOZE_TYPE"},
                                    null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        mSettingsAlarmPO.hourOfDay = cursor.getInt(0);
                        mSettingsAlarmPO.minute = cursor.getInt(1);
                        mSettingsAlarmPO.repeatType = cursor.getString(2);
                        mSettingsAlarmPO.snoozeType = cursor.getInt(3);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // An all-zero repeat string turns the alarm off: the status column is set to 0
                    // in every row, since the update has no selection, and the pending alarm timer
                    // is cancelled.
                    if ("0000000".equals(mSettingsAlarmPO.repeatType)) {
                        mSettingsAlarmPO.alarmEnable = 0;
                        ContentValues cv = new ContentValues();
                        cv.put("WAKE_UP_ALARM_STATUS",
                                mSettingsAlarmPO.alarmEnable);
                        getContentResolver().update(uri, cv, null, null);
                        AlarmSleepController.getInstance().cancelAlarmTimer(
                                ShowAlarmActivity.this);
                    }
                    // Relaunches the app through its launcher entry with the settings extra set;
                    // finish is skipped when the activity is already finishing.
                    ComponentName component = new ComponentName(
                            ShowAlarmActivity.this,
                            SplashScreenActivity.class);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(component);
                    intent.putExtra(
                            "com.ixrovex.tdv.rockoftalk.EXTRA_SETTINGS_LAUNCHER", true);
                    startActivity(intent);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
        if (mSnoozeIV != null) {
            mSnoozeIV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Snooze leaves scheduling to AlarmSleepController and pauses news again
                    // before closing.
                    AlarmSleepController.getInstance().handleAlarmSnooze(
                            ShowAlarmActivity.this);
                    pauseNews();
                    if (!isFinishing())
                        finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeBroadcastReceiver != null) {
            unregisterReceiver(mTimeBroadcastReceiver);
        }
        // Removing callbacks first drops any pending restart posted by the completion listener.
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
        // Setting the flag under the lock tells a playMusic still running on the executor to
        // release its player instead of storing it.
        mDestroyed = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "NewsBeat.AlarmWakeLock");
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * Reads the time once so the hour, minute and period come from the same instant, never an hour
     * paired with the minutes of the next hour.
     */
    private void updateClockView() {
        Date displayDate = new Date();
        if (mHourTV != null) {
            mHourTV.setText(mHourFormat.format(displayDate));
        }
        if (mMinuteTV != null) {
            mMinuteTV.setText(mMinuteFormat.format(displayDate));
        }
        if (mPeriodTV != null) {
            mPeriodTV.setText(mPeriodFormat.format(displayDate));
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it ignores any action other than the
     * time tick.
     */
    private class TimeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateClockView();
            }
        }
    }

}
