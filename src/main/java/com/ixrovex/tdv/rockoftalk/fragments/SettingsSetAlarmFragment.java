/*
 * Lets the user edit one stored alarm (time, repeat days and snooze option) and adjust the
 * music-stream volume. Once the host activity exists, it looks up its views through that activity
 * and reads the first row of the settings alarm table into a SettingsAlarmPO. It then renders
 * three summary labels from that object. Tapping a row opens a dialog on SettingAlarmActivity,
 * while setTime, setRepeat and setSnooze change the shared object and refresh the matching label.
 * Save writes the object back, marks the wake-up alarm on, pops the back stack and asks the
 * activity and AlarmSleepController to refresh; cancel only pops.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.SettingAlarmActivity;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.SettingsAlarmPO;
import com.ixrovex.tdv.rockoftalk.utils.AlarmSleepController;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;

import java.util.Calendar;

public class SettingsSetAlarmFragment extends Fragment {

    private static final String TAG = SettingsSetAlarmFragment.class.getSimpleName();

    private ImageView mCancelBtn;
    private ImageView mSaveBtn;
    private RelativeLayout mAlarmTimeRL;
    private RelativeLayout mAlarmRepeatRL;
    private RelativeLayout mAlarmSnoozeRL;

    private TextView mAlarmTime;
    private TextView mAlarmRepeat;
    private TextView mAlarmSnooze;

    private SeekBar mAlarmVolumeSeekBar;

    /**
     * The in-memory alarm being edited: labels, dialog presets and the save handler all read it,
     * and the public setters write it, so nothing reaches the table until save.
     */
    private SettingsAlarmPO mSettingsAlarmPO;

    private String[] mAlarmRepeatArray;
    /**
     * Snooze labels indexed by snoozeType, which the code treats as valid only in 0..4.
     */
    private String[] mAlarmSnoozeArray;
    /**
     * Seven day names indexed in the same order as the characters of the repeat mask.
     */
    private String[] mWeekArray;

    private AudioManager mAudioManager;
    /**
     * Stream maximum and current volume of STREAM_MUSIC, so seek bar progress maps one to one onto
     * volume steps.
     */
    private int mMaxVolume;
    private int mCurrentVolume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.setting_set_alarm_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");

        // Views are found through the activity rather than the inflated view, which works only
        // once the fragment's layout is attached; this is why the lookup happens here and not in
        // onCreateView.
        mAlarmTimeRL = (RelativeLayout)getActivity().findViewById(R.id.rl_settings_set_alarm_time);
        mAlarmRepeatRL = (RelativeLayout)getActivity().findViewById(R.id.rl_settings_set_alarm_repeat);
        mAlarmSnoozeRL = (RelativeLayout)getActivity().findViewById(R.id.rl_settings_set_alarm_snooze);

        mCancelBtn = (ImageView)getActivity().findViewById(R.id.iv_settings_set_alarm_cancel);
        mSaveBtn = (ImageView)getActivity().findViewById(R.id.iv_settings_set_alarm_save);
        mAlarmVolumeSeekBar = (SeekBar)getActivity().findViewById(R.id.seek_bar_volume);

        mAlarmTime = (TextView)getActivity().findViewById(R.id.tv_settings_set_alarm_time);
        mAlarmRepeat = (TextView)getActivity().findViewById(R.id.tv_settings_set_alarm_repeat);
        mAlarmSnooze = (TextView)getActivity().findViewById(R.id.tv_settings_set_alarm_snooze);

        mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAlarmVolumeSeekBar.setMax(mMaxVolume);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAlarmVolumeSeekBar.setProgress(mCurrentVolume);

        mSettingsAlarmPO = new SettingsAlarmPO();
        // Queries every row with no selection but reads only the first; the cursor indices 0..3
        // follow the order of the projection array.
        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
        Cursor c = getActivity().getContentResolver().query(uri, new String[]{"ALARM_TIME_HOUR_OF_DAY",
                        "ALARM_TIME_MINUTE", "ALARM_REPEAT", "ALARM_SNOOZE_TYPE"},
                null, null, null);
        // A null or empty cursor leaves the object with whatever defaults SettingsAlarmPO gives
        // its fields.
        if (c != null && c.moveToFirst()) {
            mSettingsAlarmPO.hourOfDay = c.getInt(0);
            mSettingsAlarmPO.minute = c.getInt(1);
            mSettingsAlarmPO.repeatType = c.getString(2);
            mSettingsAlarmPO.snoozeType = c.getInt(3);
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        // Each array is loaded only when absent or empty, so a repeated onActivityCreated on the
        // same instance reuses the loaded one.
        if (mAlarmRepeatArray == null || mAlarmRepeatArray.length <= 0) {
            mAlarmRepeatArray = getActivity().getResources().getStringArray(R.array.settings_alarm_repeat);
        }

        if (mAlarmSnoozeArray == null || mAlarmSnoozeArray.length <= 0) {
            mAlarmSnoozeArray = getActivity().getResources().getStringArray(R.array.settings_alarm_snooze);
        }

        if (mWeekArray == null || mWeekArray.length <= 0) {
            mWeekArray = getActivity().getResources().getStringArray(R.array.weekday);
        }

        if (mSettingsAlarmPO != null && !TextUtils.isEmpty(mSettingsAlarmPO.repeatType)) {

            // Pushes each mask character to the activity as index i, checked when it is '1';
            // unlike the label code, there is no length check here.
            char[] chars = mSettingsAlarmPO.repeatType.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                ((SettingAlarmActivity)getActivity()).initRepeatChecked(i, chars[i] == '1');
            }
        }

        // Falls back to 7:00 AM only when both fields are negative; if just one is -1, the time
        // label below is skipped instead.
        if (mSettingsAlarmPO != null && mSettingsAlarmPO.hourOfDay < 0 && mSettingsAlarmPO.minute < 0) {
            mSettingsAlarmPO.hourOfDay = 7;
            mSettingsAlarmPO.minute = 0;
        }

        // Labels are drawn after the default time is applied and before listeners are attached, so
        // the first render already reflects the fallback.
        setAlarmTimeTextView();
        setAlarmRepeatTextView();
        setAlarmSnoozeTextView();

        setListener();
    }

    private void setAlarmSnoozeTextView() {
        Log.d(TAG, "mSettingsAlarmPO.snoozeType: " + mSettingsAlarmPO.snoozeType);
        // The label changes only when snoozeType is in 0..4 and the array has at least five
        // entries; otherwise it keeps its previous text.
        if (mAlarmSnooze != null && mAlarmSnoozeArray != null && mAlarmSnoozeArray.length >= 5 && mSettingsAlarmPO.snoozeType >= 0 && mSettingsAlarmPO.snoozeType < 5) {
            mAlarmSnooze.setText(mAlarmSnoozeArray[mSettingsAlarmPO.snoozeType]);
        }
    }

    private void setAlarmRepeatTextView() {
        Log.d(TAG, "mSettingsAlarmPO.repeatType: " + mSettingsAlarmPO.repeatType);
        // Masks of any length other than seven leave the label unchanged; the four fixed patterns
        // get named labels before the per-day list is built.
        if (mAlarmRepeat != null && !TextUtils.isEmpty(mSettingsAlarmPO.repeatType) && mSettingsAlarmPO.repeatType.length() == 7) {
            if ("1111111".equals(mSettingsAlarmPO.repeatType)) {
                mAlarmRepeat.setText("Everyday");
            } else if ("0111110".equals(mSettingsAlarmPO.repeatType)) {
                mAlarmRepeat.setText("Weekdays");
            } else if ("1000001".equals(mSettingsAlarmPO.repeatType)) {
                mAlarmRepeat.setText("Weekends");
            } else if ("0000000".equals(mSettingsAlarmPO.repeatType)) {
                mAlarmRepeat.setText("Never");
            } else if (mWeekArray != null && mWeekArray.length == 7) {
                StringBuilder weekResult = new StringBuilder();
                char[] chars = mSettingsAlarmPO.repeatType.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == '1') {
                        weekResult.append(" ").append(mWeekArray[i]);
                    }
                }

                // Drops the leading space from the first appended day; a mask with no '1' leaves
                // the builder empty, and the label becomes empty text.
                if (weekResult != null && weekResult.length() > 0) {
                    weekResult = weekResult.deleteCharAt(0);
                }

                if (weekResult != null) {
                    mAlarmRepeat.setText(weekResult.toString());
                }

            }
        }
    }

    private void setAlarmTimeTextView() {
        // Either field being -1 skips the update. Traces: 0:05 gives "12:05  AM", 12:00 gives
        // "12:00  PM" and 13:30 gives "1:30  PM", with two spaces before the suffix.
        if (mSettingsAlarmPO.hourOfDay != -1 && mSettingsAlarmPO.minute != -1) {
            // 12-hour clock: midnight is shown as 12 AM
            mAlarmTime.setText(new StringBuilder().append(mSettingsAlarmPO.hourOfDay > 12 ? mSettingsAlarmPO.hourOfDay - 12
                    : (mSettingsAlarmPO.hourOfDay == 0 ? 12 : mSettingsAlarmPO.hourOfDay)).append(":")
                    .append(mSettingsAlarmPO.minute < 10 ? "0" + mSettingsAlarmPO.minute : mSettingsAlarmPO.minute).append("  ")
                    .append(mSettingsAlarmPO.hourOfDay >= 12 ? "PM" : "AM" ).toString());

        }
    }

    private void setListener() {
        if (mAlarmTimeRL != null) {
            mAlarmTimeRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // Every row listener checks that the fragment is still attached to a
                    // SettingAlarmActivity before casting.
                    if (activity != null && activity instanceof SettingAlarmActivity) {
                        // The current wall-clock hour or minute presets the picker only when the
                        // stored value is -1.
                        Calendar c = Calendar.getInstance();

                        ((SettingAlarmActivity) activity).showTimePickerDialog(
                                mSettingsAlarmPO.hourOfDay == -1 ? c.get(Calendar.HOUR_OF_DAY) : mSettingsAlarmPO.hourOfDay,
                                mSettingsAlarmPO.minute == -1 ? c.get(Calendar.MINUTE) : mSettingsAlarmPO.minute);
                    }
                }
            });
        }

        if (mAlarmRepeatRL != null) {
            mAlarmRepeatRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof SettingAlarmActivity) {

                        // All seven days start unchecked, and the stored mask is applied only when
                        // it has exactly seven characters.
                        boolean[] repeatCheckedItem = new boolean[]{false, false, false, false, false, false, false};
                        if (!TextUtils.isEmpty(mSettingsAlarmPO.repeatType) && mSettingsAlarmPO.repeatType.length() == 7) {

                            char[] chars = mSettingsAlarmPO.repeatType.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                if (chars[i] == '1') {
                                    repeatCheckedItem[i] = true;
                                }

                            }

                        }
                        ((SettingAlarmActivity) activity).showRepeatDialog(repeatCheckedItem);
                    }
                }
            });
        }

        if (mAlarmSnoozeRL != null) {
            mAlarmSnoozeRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof SettingAlarmActivity) {
                        // An out-of-range snoozeType presets the dialog to item 0.
                        int snoozeCheckedItem = 0;
                        if (mSettingsAlarmPO.snoozeType >= 0 && mSettingsAlarmPO.snoozeType < 5) {
                            snoozeCheckedItem = mSettingsAlarmPO.snoozeType;
                        }
                        ((SettingAlarmActivity) activity).showSnoozeDialog(snoozeCheckedItem);
                    }
                }
            });
        }

        if (mCancelBtn != null) {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSetAlarmFragment();
                }
            });
        }

        if (mAlarmVolumeSeekBar != null) {
            mAlarmVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Sets the stream, then reads back what AudioManager accepted and puts that on
                    // the bar. A differing read-back makes setProgress fire this callback again
                    // with that value. The change takes effect at once, and cancel does not undo
                    // it; it is not written to the table.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAlarmVolumeSeekBar.setProgress(mCurrentVolume);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }


        if (mSaveBtn != null) {
            mSaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // save time, repeat and snooze to the db, then close the fragment
                    Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
                    // The update has no selection, so it applies to every row of the table;
                    // WAKE_UP_ALARM_STATUS is set to 1 on each save.
                    ContentValues values = new ContentValues();
                    values.put("ALARM_TIME_HOUR_OF_DAY", mSettingsAlarmPO.hourOfDay);
                    values.put("ALARM_TIME_MINUTE", mSettingsAlarmPO.minute);
                    values.put("ALARM_REPEAT", mSettingsAlarmPO.repeatType);
                    values.put("ALARM_SNOOZE_TYPE", mSettingsAlarmPO.snoozeType);
                    values.put("WAKE_UP_ALARM_STATUS", 1);
                    getActivity().getContentResolver().update(uri, values, null, null);
                    // popBackStack is asynchronous, so getActivity still returns the host for the
                    // two calls that follow.
                    finishSetAlarmFragment();

                    ((SettingAlarmActivity)getActivity()).updateWakeUpTime();

                    // Runs after the row is written, so the controller acts on the saved time,
                    // repeat and snooze.
                    AlarmSleepController.getInstance().handleAlarmTimer(getActivity());
                }

            });
        }
    }

    private void finishSetAlarmFragment() {
        // Removes the top back-stack entry, which closes this fragment when it was added with
        // addToBackStack; requires the fragment to be attached.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Creates the alarm object if it is missing and refreshes only the time label; the new time is
     * kept in memory until save.
     */
    public void setTime(int hourOfDay, int minute) {
        if (mSettingsAlarmPO == null) {
            mSettingsAlarmPO = new SettingsAlarmPO();
        }
        mSettingsAlarmPO.hourOfDay = hourOfDay;
        mSettingsAlarmPO.minute = minute;
        setAlarmTimeTextView();
    }

    /**
     * Stores the mask as given; the label code ignores masks that are not seven characters long.
     */
    public void setRepeat(String repeatType) {

        if (mSettingsAlarmPO == null) {
            mSettingsAlarmPO = new SettingsAlarmPO();
        }

        mSettingsAlarmPO.repeatType = repeatType;
        setAlarmRepeatTextView();
    }

    /**
     * Stores any value, but only 0..4 updates the label or presets the snooze dialog.
     */
    public void setSnooze(int snoozeType) {
        if (mSettingsAlarmPO == null) {
            mSettingsAlarmPO = new SettingsAlarmPO();
        }

        mSettingsAlarmPO.snoozeType = snoozeType;
        setAlarmSnoozeTextView();
    }
}
