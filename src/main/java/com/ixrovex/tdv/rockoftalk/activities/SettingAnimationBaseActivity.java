/*
 * Base screen for the settings activities. It closes itself on create while a MySpin connection is
 * active. It also tracks whether the app went to the background (set in onStop) or the screen went
 * off (set in onPause), so that onResume can report event 2 or event 6 to NewsPollPolicy. finish()
 * opens MainActivity unless the intent carries the onboarding extra, and directFinish() closes
 * without doing that. showDialog offers a retry on failed API results and runs it on a
 * single-thread executor that onDestroy shuts down.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.httpclient.TDVApiResult;
import com.ixrovex.tdv.rockoftalk.utils.DeviceHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingAnimationBaseActivity extends FragmentActivity
        implements TDVApiResult.Callback {
    private static final String TAG = SettingAnimationBaseActivity.class.getSimpleName();
    private PowerManager mPowerManager;
    /**
     * Becomes false only in onStop when the whole app has left the foreground, and onResume sets
     * it back to true.
     */
    private boolean mIsActive = true;
    /**
     * Holds the screen state captured at the last onPause, so a resume after the screen turns back
     * on can be told apart from an ordinary resume.
     */
    private boolean mIsScreenOn = true;
    /**
     * Runs retry requests off the UI thread, one at a time in submission order, until onDestroy
     * shuts it down.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because finish() is overridden, closing here also starts MainActivity unless the
        // onboarding extra is set. The rest of onCreate still runs afterwards.
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            if (!isFinishing()) {
                finish();
            }
        }
        Log.d(TAG, "onCreate(), MySpinServerSDK is connected: " + MySpinServerSDK.sharedInstance().isConnected());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPowerManager != null) {
            mIsScreenOn = mPowerManager.isScreenOn();
        }
        TDVConstants.appOnForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switching to another activity of the same app keeps mIsActive true, so onResume sends no
        // background-return event.
        if (!DeviceHelper.isAppOnForeground()) {
            mIsActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        mExecutorService.shutdown();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        Intent prevIntent = getIntent();
        // Screens opened from onboarding just close; any other exit first starts MainActivity,
        // with the slide transition only when no MySpin connection is active.
        if (!prevIntent.getBooleanExtra("start_setting_section_on_boarding", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            if (!MySpinServerSDK.sharedInstance().isConnected())
                overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
        }

        super.finish();
    }

    /**
     * Calls the platform finish directly, skipping the MainActivity launch in the override above.
     */
    public void directFinish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A return from the background takes precedence over a screen-on event, so each resume
        // sends at most one of event 2 or event 6.
        if (!mIsActive) {
            Log.w(TAG, "The app restart from background...");
            mIsActive = true;
            NewsPollPolicy.getInstance(this).handleEvent(this, 2);
        } else if (!this.mIsScreenOn) {
            mIsScreenOn = true;
            NewsPollPolicy.getInstance(this).handleEvent(this, 6);
        }
        TDVConstants.appOnForeground = true;
    }

    @Override
    public void showDialog(TDVApiResult result, final int retryId) {
        // Null or successful results show nothing.
        if (result != null && result.getResult() != TDVApiResult.EnumResult.SUCCESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\nTrouble connecting to our severs\n");
            builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The retry posts event 5 with the caller's retryId through the
                            // executor instead of on the click thread.
                            mExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    NewsPollPolicy.getInstance(SettingAnimationBaseActivity.this)
                                            .handleEvent(SettingAnimationBaseActivity.this, 5, retryId);
                                }
                            });
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog's window is typed as a system alert before show() is called.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Only the two buttons can close the dialog.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

}
