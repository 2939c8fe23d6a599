/*
 * Hosts the alarm settings fragments in one frame and runs the dialogs they request. A fragment
 * calls showTimePickerDialog, showRepeatDialog or showSnoozeDialog with its current values. These
 * are stored in fields, and the dialog is rebuilt through showDialog and onCreateDialog. On OK the
 * chosen value goes to SettingsSetAlarmFragment, but only if that fragment is the one in the frame
 * at that moment. Repeat days are kept as booleans and handed over as a string of 1s and 0s.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TimePicker;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.fragments.SettingsAlarmFragment;
import com.ixrovex.tdv.rockoftalk.fragments.SettingsSetAlarmFragment;

public class SettingAlarmActivity extends SettingAnimationBaseActivity {
    private static final String TAG = SettingAlarmActivity.class.getSimpleName();
    private static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    
    /**
     * Ids shared by showDialog, removeDialog and onCreateDialog, one per dialog kind.
     */
    public static final int TIME_DIALOG_ID = 0;
    public static final int ALARM_REPEAT_ID = 1;
    public static final int ALARM_SNOOZE_ID = 2;
    
    /**
     * Working copy of the repeat choices, edited by the dialog and read on OK. It starts with
     * seven entries, which matches the length check on OK.
     */
    private boolean[] mRepeatChecked = new boolean[7];
    /**
     * The snooze index currently picked in the dialog, sent on OK.
     */
    private int mSnoozeChecked;
    
    private SettingsAlarmFragment mSettingsAlarmFragment;
    
    private int mHour, mMinute;
    /**
     * The initial checked state handed to setMultiChoiceItems. Edits are made to mRepeatChecked
     * instead.
     */
    private boolean[] mRepeatCheckedItem;
    private int mSnoozeCheckedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_alarm);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Looking the fragment up by tag first reuses an instance that already exists under that
        // tag rather than creating a second one.
        mSettingsAlarmFragment = (SettingsAlarmFragment)fm.findFragmentByTag("com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_ALARM");
        if (mSettingsAlarmFragment == null) {
            mSettingsAlarmFragment = new SettingsAlarmFragment();
        }
        ft.replace(R.id.settings_alarm_content_frame, mSettingsAlarmFragment, "com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_ALARM");
        ft.commit();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * mHour and mMinute are read by onCreateDialog when the time dialog is rebuilt.
     */
    public void showTimePickerDialog(int h, int m) {
        mHour = h;
        mMinute = m;
        // showDialog creates each dialog once per id and reuses it afterwards, so the one made
        // for an earlier alarm is removed first and the dialog is created with the values above.
        removeDialog(TIME_DIALOG_ID);
        showDialog(TIME_DIALOG_ID);
    }
    
    public void showRepeatDialog(boolean[] checkedItem) {
        mRepeatCheckedItem = checkedItem;
        // The listener edits the clone, so the array passed in as the dialog's starting state is
        // not changed by it. Cancel leaves edits in the clone, but the next call replaces it.
        mRepeatChecked = checkedItem.clone();
        removeDialog(ALARM_REPEAT_ID);
        showDialog(ALARM_REPEAT_ID);
    }
    
    public void showSnoozeDialog(int checkedItem) {
        mSnoozeCheckedItem = checkedItem;
        // Both start at the given index, so pressing OK without a tap sends that same index back.
        mSnoozeChecked = checkedItem;
        removeDialog(ALARM_SNOOZE_ID);
        showDialog(ALARM_SNOOZE_ID);
    }
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Log.d(TAG, "hourOfDay: " + hourOfDay + "; minute: " + minute);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_alarm_content_frame);
            // If the set-alarm fragment is not in the frame, the chosen time is dropped.
            if (fragment != null && fragment instanceof SettingsSetAlarmFragment) {
                ((SettingsSetAlarmFragment)fragment).setTime(hourOfDay, minute);
            }
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case TIME_DIALOG_ID:
            // The false argument shows the picker in 12-hour mode with AM/PM.
            dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
            break;
        case ALARM_REPEAT_ID:
            dialog = new AlertDialog.Builder(this)
                .setTitle("Repeat")
                .setMultiChoiceItems(R.array.settings_alarm_repeat, mRepeatCheckedItem, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        // Taps on items past the end of the working copy are ignored.
                        if (whichButton < mRepeatChecked.length) {
                            mRepeatChecked[whichButton] = isChecked;
                        }
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing is sent unless there are at least seven entries.
                        if (mRepeatChecked == null || mRepeatChecked.length < 7) {
                            return;
                        }
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_alarm_content_frame);
                        StringBuilder weekResult = new StringBuilder(7);
                        // Each entry becomes one character, in order. For example, if items 0 and
                        // 6 are checked out of seven, setRepeat receives "1000001".
                        for (boolean checked : mRepeatChecked) {
                            weekResult.append(checked ? "1" : "0");
                        }

                        if (fragment != null && fragment instanceof SettingsSetAlarmFragment) {
                            ((SettingsSetAlarmFragment)fragment).setRepeat(weekResult.toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
            break;
        case ALARM_SNOOZE_ID:
            dialog = new AlertDialog.Builder(this)
                .setTitle("Snooze")
                .setSingleChoiceItems(R.array.settings_alarm_snooze, mSnoozeCheckedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK sends the last tapped index. Without a tap, the preselected one is
                        // sent.
                        mSnoozeChecked = whichButton;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // mSnoozeChecked is the last tapped index, or the preselected one if
                        // nothing was tapped.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_alarm_content_frame);
                        if (fragment != null && fragment instanceof SettingsSetAlarmFragment) {
                            ((SettingsSetAlarmFragment)fragment).setSnooze(mSnoozeChecked);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
            break;
        }
        return dialog;
    }
    
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.settings_alarm_content_frame);
        // When the set-alarm fragment is showing, back pops the fragment back stack instead of
        // closing the activity. In every other case the default behaviour applies.
        if (fragment == null) {
            super.onBackPressed();
        } else if (fragment instanceof SettingsSetAlarmFragment) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
    
    public void updateWakeUpTime() {
        // The list fragment is found by its tag, not by the frame. Its wake-up time view is
        // refreshed only if it is a SettingsAlarmFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_ALARM");
        if (fragment != null && fragment instanceof SettingsAlarmFragment) {
            ((SettingsAlarmFragment)fragment).updateAlarmSleepView();
        }
    }
    
    public void initRepeatChecked(int index, boolean checked) {
        // Writes straight into the working copy. The index must be below its length, which is
        // seven until showRepeatDialog replaces it with a clone of the caller's array.
        mRepeatChecked[index] = checked;
    }
}
