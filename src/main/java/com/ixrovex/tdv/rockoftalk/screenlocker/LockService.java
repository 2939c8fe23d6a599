package com.ixrovex.tdv.rockoftalk.screenlocker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

/**
 * Started by NewsPlayApplication when the app starts and stopped by MainActivity on leaving
 * (forceStop). While it runs, turning the screen off hands the current news to the lock screen
 * controls, so a story that plays on can be paused or skipped there.
 */
public class LockService extends Service {

    private static final String TAG = LockService.class.getSimpleName();

    private static LockService sInstance;

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                if (newsPlayManager != null && newsPlayManager.getCurrentNews() != null) {
                    Log.d(TAG, "screen off, register the lock screen controls");
                    newsPlayManager.registerLockScreen();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the running service, if any.
     */
    public static void forceStop() {
        if (sInstance != null) {
            sInstance.stopSelf();
        }
    }
}
