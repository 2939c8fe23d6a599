/*
 * Shows and edits the wake-up alarm and sleep timer settings, reading them from the first row of a
 * content-provider table and writing changes back with updates that have no selection. On activity
 * creation it finds the views, loads the row into mSettingsAlarmPO, renders it and hides the sleep
 * choices. Only after that does it attach listeners, so the initial rendering does not write
 * anything back. Each user change updates mSettingsAlarmPO, writes the changed columns through the
 * content resolver and asks AlarmSleepController to reschedule or cancel. A broadcast receiver,
 * registered in onActivityCreated and unregistered in onDestroy, refreshes the remaining sleep
 * time and, when flagged, the selected sleep choice.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.SettingsAlarmPO;
import com.ixrovex.tdv.rockoftalk.ui.TDVSwitch;
import com.ixrovex.tdv.rockoftalk.utils.AlarmHelper;
import com.ixrovex.tdv.rockoftalk.utils.AlarmSleepController;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;

import java.util.ArrayList;

public class SettingsAlarmFragment extends Fragment {

	private static final String TAG = SettingsAlarmFragment.class.getSimpleName();

	/**
	 * A button's position in this list is its sleep type. Index i is stored as SLEEP_TIMER_TYPE
	 * and selects mSleepTimerValues[i], so the add order in onActivityCreated defines that
	 * mapping, with index 0 being the off choice.
	 */
	private ArrayList<RadioButton> mSleepTypeRadioButtonArray = new ArrayList<>();
	/**
	 * Display labels indexed by sleep type, loaded from a string array resource.
	 */
	private String[] mSleepTimerValues;
	private ImageView mBackBtn, mSleepTimerArrow;
	private RadioGroup mSleepGroup;
	/**
	 * Kept so a running fade of the same kind can be cancelled before a new one starts on the
	 * group.
	 */
	private AlphaAnimation mHideAnimation, mShowAnimation;
	private TextView mWakeUpTimeTV, mSleepTimerTV;
	private RelativeLayout mSetAlarmRL;
	private TDVSwitch mWakeUpAlarmSwitch;

	/**
	 * In-memory copy of the settings row. Listeners and the receiver change it first, then persist
	 * or render from it.
	 */
	private SettingsAlarmPO mSettingsAlarmPO;
	private UpdateSleepTimerTextReceiver mUpdateSleepTimerTextReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		View view = null;
		view = inflater.inflate(R.layout.setting_alarm_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated()");

		mUpdateSleepTimerTextReceiver = new UpdateSleepTimerTextReceiver();
		// The same receiver instance must be unregistered in onDestroy; the action string here
		// must match the one checked in onReceive.
		getActivity().registerReceiver(mUpdateSleepTimerTextReceiver, new IntentFilter("com.ixrovex.AlarmSleepController.ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT"));

		mBackBtn = (ImageView) getActivity().findViewById(R.id.iv_back_btn);
		mSleepTimerArrow = (ImageView) getActivity().findViewById(R.id.iv_sleep_timer_arrow);
		mSleepGroup = (RadioGroup) getActivity().findViewById(R.id.settings_alarm_choices);
		// Add order matters: off, 5, 15, 30, 45, 60 minutes become sleep types 0 through 5.
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_off));
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_05_mins));
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_15_mins));
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_30_mins));
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_45_mins));
		mSleepTypeRadioButtonArray.add((RadioButton) getActivity().findViewById(R.id.settings_alarm_choice_60_mins));
		mSetAlarmRL = (RelativeLayout) getActivity().findViewById(R.id.settings_set_alarm);
		mWakeUpTimeTV = (TextView) getActivity().findViewById(R.id.tv_wake_up_time);
		mSleepTimerTV = (TextView) getActivity().findViewById(R.id.tv_sleep_timer);
		mWakeUpAlarmSwitch = (TDVSwitch) getActivity().findViewById(R.id.settings_alarm_switch);

		// Must exist before updateAlarmSleepView, because every update helper reads and fills it.
		mSettingsAlarmPO = new SettingsAlarmPO();

		mSleepTimerValues = getActivity().getResources().getStringArray(R.array.settings_sleep_type);

		// Runs before setListener, so the setChecked calls made while rendering fire no listeners
		// and trigger no database writes or timer changes.
		updateAlarmSleepView();
		// start with the sleep timer choices hidden
		setHideAnimation(mSleepGroup, 0);
		// The group's clickable flag doubles as its expanded state for the arrow toggle. The
		// buttons are also disabled because a faded-out group stays in the layout and could still
		// be tapped.
		mSleepGroup.setClickable(false);
		setRadioButtonStatus(false);
		setListener();
	}

	private void setListener() {
		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!getActivity().isFinishing()) {
						getActivity().finish();
					}
				}
			});
		}
		if (mSleepTimerArrow != null) {
			mSleepTimerArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSleepGroup != null) {
						// Toggle: an expanded group fades out over 400 ms with the down arrow; a
						// collapsed one fades in with the up arrow.
						if (mSleepGroup.isClickable()) {
							setHideAnimation(mSleepGroup, 400);
							mSleepGroup.setClickable(false);
							setRadioButtonStatus(false);
							if (mSleepTimerArrow != null) {
								mSleepTimerArrow.setImageResource(R.drawable.settings_arrow_down_btn);
							}
						} else {
							setShowAnimation(mSleepGroup, 400);
							mSleepGroup.setClickable(true);
							setRadioButtonStatus(true);
							if (mSleepTimerArrow != null) {
								mSleepTimerArrow.setImageResource(R.drawable.settings_arrow_up_btn);
							}
						}
					}
				}
			});
		}
		if (mSetAlarmRL != null) {
			mSetAlarmRL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Reuses the set-alarm fragment if one with this tag already exists, so
					// repeated taps do not stack duplicates.
					SettingsSetAlarmFragment fragment = (SettingsSetAlarmFragment) fm.findFragmentByTag("com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_SET_ALARM");
					if (fragment == null) {
						fragment = new SettingsSetAlarmFragment();
					}
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

					// An already added fragment is only shown, with no new back-stack entry;
					// otherwise it is added to the content frame.
					if (fragment.isAdded()) {
						ft.show(fragment);
					} else {
						ft.add(R.id.settings_alarm_content_frame, fragment, "com.ixrovex.tdv.rockoftalk.fragments.SETTINGS_SET_ALARM");
						ft.addToBackStack(null); // 원래흐름을 위한 백스택 처리
					}
					ft.commit();

				}
			});
		}
		if (mWakeUpAlarmSwitch != null) {
			mWakeUpAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// DB
					mSettingsAlarmPO.alarmEnable = isChecked ? 1 : 0;
					Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
					ContentValues contentValues = new ContentValues();
					// The status column is always written; the time columns are added only when
					// the 7:00 default is applied below.
					contentValues.put("WAKE_UP_ALARM_STATUS", mSettingsAlarmPO.alarmEnable);
					if (isChecked) {
						// no alarm time stored yet: default to 7:00
						if (mSettingsAlarmPO != null && mSettingsAlarmPO.hourOfDay < 0 && mSettingsAlarmPO.minute < 0) {
							mSettingsAlarmPO.hourOfDay = 7;
							mSettingsAlarmPO.minute = 0;

							contentValues.put("ALARM_TIME_HOUR_OF_DAY", mSettingsAlarmPO.hourOfDay);
							contentValues.put("ALARM_TIME_MINUTE", mSettingsAlarmPO.minute);
						}
						// Refreshes the label so a freshly defaulted time shows as "7:00  AM".
						updateWakeUpTimeTextView();
						// The table is updated before handleAlarmTimer runs, so anything the
						// controller reads from it already holds the new values.
						getActivity().getContentResolver().update(uri, contentValues, null, null);
						AlarmSleepController.getInstance().handleAlarmTimer(getActivity());

					} else {
						getActivity().getContentResolver().update(uri, contentValues, null, null);
						AlarmSleepController.getInstance().cancelAlarmTimer(getActivity());
					}
				}
			});
		}
		setRadioButtonListener();
	}

	private void setRadioButtonListener() {
		if (mSleepTypeRadioButtonArray != null) {
			for (int i = 0; i < mSleepTypeRadioButtonArray.size(); i++) {
				RadioButton radioButton = mSleepTypeRadioButtonArray.get(i);
				if (radioButton != null) {
					final int radioIdx = i;
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Checking one button in a RadioGroup unchecks the previous one, which
							// also calls its listener with false. Reacting only to true gives one
							// write per selection.
							if (mSettingsAlarmPO != null && isChecked) {
								mSettingsAlarmPO.sleepType = radioIdx;
								// Guards against a label array shorter than the button list; the
								// type is still saved if no label exists.
								if (mSleepTimerTV != null && mSleepTimerValues != null && mSleepTimerValues.length > radioIdx) {
									mSleepTimerTV.setText(mSleepTimerValues[radioIdx]);
								}
								// DB
								Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
								ContentValues contentValues = new ContentValues();
								contentValues.put("SLEEP_TIMER_TYPE", mSettingsAlarmPO.sleepType);
								getActivity().getContentResolver().update(uri, contentValues, null, null);
								AlarmSleepController.getInstance().handleSleepTimer(getActivity());
							}
						}
					});
				}
			}
		}
	}

	private void setHideAnimation(View view, int duration) {
		// A negative duration is ignored. A duration of 0 applies the end alpha at once, which is
		// how the group starts hidden.
		if (view != null && duration >= 0) {
			if (mHideAnimation != null) {
				mHideAnimation.cancel();
			}
			mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
			mHideAnimation.setDuration(duration);
			// Keeps the final alpha after the animation ends; without it the view would snap back
			// to its previous opacity.
			mHideAnimation.setFillAfter(true);
			view.startAnimation(mHideAnimation);
		}
	}

	private void setShowAnimation(View view, int duration) {
		if (view != null && duration >= 0) {
			if (mShowAnimation != null) {
				mShowAnimation.cancel();
			}
			mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			mShowAnimation.setDuration(duration);
			mShowAnimation.setFillAfter(true);
			view.startAnimation(mShowAnimation);
		}
	}

	private void setRadioButtonStatus(boolean enable) {
		// Only changes the enabled state; callers set the group's clickable flag separately.
		for (RadioButton radioButton : mSleepTypeRadioButtonArray) {
			radioButton.setEnabled(enable);
		}
	}

	public void updateAlarmSleepView() {
		Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingsAlarmTable.TABLE_NAME, "");
		String[] projection = new String[]{
				"ALARM_TIME_HOUR_OF_DAY", //
				"ALARM_TIME_MINUTE", //
				"WAKE_UP_ALARM_STATUS", //
				"SLEEP_TIMER_TYPE", //
				"SLEEP_REMAINING_TIME" //
		};
		Cursor c = getActivity().getContentResolver().query(uri, projection, null, null, null);
		// Only the first row is read, and the column indexes 0 to 4 follow the projection order.
		// With no row, mSettingsAlarmPO keeps whatever it already held.
		if (c != null && c.moveToFirst()) {
			mSettingsAlarmPO.hourOfDay = c.getInt(0);
			mSettingsAlarmPO.minute = c.getInt(1);
			mSettingsAlarmPO.alarmEnable = c.getInt(2);
			mSettingsAlarmPO.sleepType = c.getInt(3);
			mSettingsAlarmPO.sleepRemainingTime = c.getInt(4);
		}
		// The cursor is closed here, whether or not a row was found.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		// day
		updateWakeUpTimeTextView();
		if (mWakeUpAlarmSwitch != null && mSettingsAlarmPO != null) {
			// When called after setListener, a change in checked state fires the switch listener,
			// which writes the status and schedules or cancels the alarm.
			mWakeUpAlarmSwitch.setChecked(mSettingsAlarmPO.alarmEnable == 1 ? true : false);
		}
		// sleep type
		updateSleepRadio();
		// sleep remaining minutes
		updateSleepTimerText();
	}

	private void updateWakeUpTimeTextView() {
		if (mWakeUpTimeTV != null && mSettingsAlarmPO != null) {
			// -1 marks an unset time and leaves the label unchanged. For example, 13:05 shows
			// "1:05  PM", 0:30 shows "12:30  AM" and 12:00 shows "12:00  PM".
			if (mSettingsAlarmPO.hourOfDay != -1 && mSettingsAlarmPO.minute != -1) {
				// 12-hour display with AM/PM suffix
				mWakeUpTimeTV.setText(
						(mSettingsAlarmPO.hourOfDay > 12 ? mSettingsAlarmPO.hourOfDay - 12
								: (mSettingsAlarmPO.hourOfDay == 0 ? 12 : mSettingsAlarmPO.hourOfDay))
								+ ":"
								+ (mSettingsAlarmPO.minute < 10 ? "0" + mSettingsAlarmPO.minute : mSettingsAlarmPO.minute + "")
								+ "  "
								+ (mSettingsAlarmPO.hourOfDay >= 12 ? "PM" : "AM")
				);
			}
		}
	}

	private void updateSleepRadio() {
		if (mSleepTypeRadioButtonArray != null && mSettingsAlarmPO != null) {
			for (int i = 0; i < mSleepTypeRadioButtonArray.size(); i++) {
				RadioButton radioButton = mSleepTypeRadioButtonArray.get(i);
				if (radioButton != null) {
					// Exactly one button is checked when sleepType is 0 to 5; any other value
					// clears them all. After setListener, a newly checked button fires its
					// listener, which writes the type and calls handleSleepTimer.
					radioButton.setChecked(i == mSettingsAlarmPO.sleepType);
				}
			}
		}
	}

	private void updateSleepTimerText() {
		if (mSettingsAlarmPO != null && mSleepTimerTV != null) {
			if (mSettingsAlarmPO.sleepType == 0) {
				// 0 is always OFF
				mSleepTimerTV.setText("Off");
			} else {
				// For example, a remaining time of 12 shows "12 min". A negative value shows a
				// bare "0".
				mSleepTimerTV.setText(mSettingsAlarmPO.sleepRemainingTime < 0 ? "0" : mSettingsAlarmPO.sleepRemainingTime + " min");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		if (mUpdateSleepTimerTextReceiver != null) {
			// Pairs with the registration in onActivityCreated.
			getActivity().unregisterReceiver(mUpdateSleepTimerTextReceiver);
		}
	}

	/**
	 * For TIMER
	 */
	public class UpdateSleepTimerTextReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "UpdateSleepTimerTextReceiver: " + intent.getAction());

			if ("com.ixrovex.AlarmSleepController.ACTION_UPDATE_SLEEP_TIMER_TEXT_EVENT".equals(intent.getAction())) {
				// The remaining time comes from AlarmHelper, not from the intent. The intent only
				// signals that the value changed.
				mSettingsAlarmPO.sleepRemainingTime = AlarmHelper.getSleepRemainingTime(context);
				updateSleepTimerText();
				// if need to change radio button
				boolean needRadio = intent.getBooleanExtra("com.ixrovex.tdv.rockoftalk.EXTRA_ALARM_SLEEP_TIMER", false);
				// The extra defaults to false. When it is true, the type is re-read and the radios
				// are re-synced, which fires the newly checked button's listener.
				if (needRadio) {
					mSettingsAlarmPO.sleepType = AlarmHelper.getSleepType(context);
					updateSleepRadio();
				}
			}
		}
	}
}
