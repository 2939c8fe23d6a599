/*
 * Shows two narration settings, human narration only and narrate full stories, and saves them when
 * they change. onCreate reads the single settings row through the content resolver into both the
 * working flags and their "original" copies, then sets the radio image, switch and description
 * views to match. The button and switch listeners change only the working flags and the views.
 * actionSaveIfChanged compares working and original flags and, if either differs, replaces the
 * table row and pushes both values onto the current user and to the server. It runs from the back
 * button and again from onDestroy, and BrandPermission decides whether each section is visible at
 * all.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.SettingsHumanNarrationTable;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.ui.TDVSwitch;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

public class SettingHumanNarrationOnly extends SettingAnimationBaseActivity {
	private static final String TAG = SettingHumanNarrationOnly.class
			.getSimpleName();
	/**
	 * Working value flipped by the radio button; mOriginalIsHumanNarration keeps the value loaded
	 * in onCreate so actionSaveIfChanged can tell whether anything changed.
	 */
	private boolean mIsHumanNarration = false;
	private boolean mOriginalIsHumanNarration = false;

	/**
	 * Same working/original pair for the full-stories switch; both start false, which is what the
	 * screen shows when the table has no row.
	 */
	private boolean mIsFullStories = false;
	private boolean mOriginalIsFullStories = false;

	private TextView mNarrateFullStoriesDesc;
	private ImageButton mHumanNarrationBtn;
	private TextView humanNarrationsDesc;
	private TDVSwitch mFullStoriesSwitchBtn;
	private ImageView mBackBtn;

	private View mHumanNarrationVG;
	private View mNarrateFullStoriesVG;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_human_narration_only);

		// Hiding a section only affects visibility; its state is still loaded and its listener
		// still set below.
		mHumanNarrationVG = findViewById(R.id.human_narrations_only_view_group);
		mHumanNarrationVG
				.setVisibility(BrandPermission.showSettingsHumanNarration() ? View.VISIBLE
						: View.GONE);

		mNarrateFullStoriesVG = findViewById(R.id.narrate_full_stories_view_group);
		mNarrateFullStoriesVG
				.setVisibility(BrandPermission.showSettingsNarrateFullStories() ? View.VISIBLE
						: View.GONE);

		mBackBtn = (ImageView) findViewById(R.id.iv_back_btn);

		mHumanNarrationBtn = (ImageButton) findViewById(R.id.ib_click_human_narrations);
		humanNarrationsDesc = (TextView) findViewById(R.id.human_narrations_only_description);
		mFullStoriesSwitchBtn = (TDVSwitch) findViewById(R.id.narrate_full_stories_switch);
		mNarrateFullStoriesDesc = (TextView) findViewById(R.id.narrate_full_stories_description);

		// Declared outside the try so the finally block can close the cursor even if the query or
		// a getInt call throws.
		Cursor c = null;
		try {

			Uri uri = UriHelper.getUri(
					SettingsHumanNarrationTable.TABLE_NAME, null);
			ContentResolver resolver = getContentResolver();

			String[] projection = {
					SettingsHumanNarrationTable.HUMAN_NARRATION_ONLY,
					SettingsHumanNarrationTable.NARRATE_FULL_STORIES };
			c = resolver.query(uri, projection, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// Just 1 row in the table.
					mIsHumanNarration = (c.getInt(0) == 1);
					mIsFullStories = (c.getInt(1) == 1);
					// The originals are copied only when a row exists; with an empty table they
					// stay false, matching the working flags, so nothing counts as changed.
					mOriginalIsHumanNarration = mIsHumanNarration;
					mOriginalIsFullStories = mIsFullStories;
				}
			}
		} finally {
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "onCreate(), " + e.toString());
			}
		}

		if (mIsHumanNarration) {
			mHumanNarrationBtn.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
			// The description is shown only when the brand also allows the human narration
			// section.
			if(BrandPermission.showSettingsHumanNarration())
				humanNarrationsDesc.setVisibility(View.VISIBLE);
		} else {
			mHumanNarrationBtn.setImageResource(R.drawable.news_play_category_radio_medium_nor);
			humanNarrationsDesc.setVisibility(View.GONE);
		}

		// findViewById returns null when the layout has no view with this id, so each optional
		// view is checked before use.
		if (mFullStoriesSwitchBtn != null) {
			mFullStoriesSwitchBtn.setChecked(mIsFullStories);
		}

		// Visibility is only touched when the brand shows this section; otherwise the layout's own
		// visibility stays.
		if (mNarrateFullStoriesDesc != null && BrandPermission.showSettingsNarrateFullStories())
			mNarrateFullStoriesDesc.setVisibility(mIsFullStories ? View.VISIBLE
					: View.GONE);

		setListener();
	}

	private void setListener() {
		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The isFinishing check stops a second tap during the finish from saving and
					// finishing again.
					if (!isFinishing()) {
						actionSaveIfChanged();
						finish();
					}
				}
			});
		}

		if (mHumanNarrationBtn != null) {
			mHumanNarrationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsHumanNarration = !mIsHumanNarration;
					if (mIsHumanNarration) {
						mHumanNarrationBtn
								.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
						humanNarrationsDesc.setVisibility(View.VISIBLE);
					} else {
						mHumanNarrationBtn
								.setImageResource(R.drawable.news_play_category_radio_medium_nor);
						humanNarrationsDesc.setVisibility(View.GONE);
					}
				}
			});
		}

		if (mFullStoriesSwitchBtn != null) {
			mFullStoriesSwitchBtn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean checked) {
							// Only the working flag changes here; nothing is written until
							// actionSaveIfChanged runs.
							mIsFullStories = checked;
							if (mNarrateFullStoriesDesc != null)
								mNarrateFullStoriesDesc
										.setVisibility(checked ? View.VISIBLE
												: View.GONE);
						}
					});
		}
	}

	private void actionSaveIfChanged() {
		// Compares against the loaded values, not the previous tap: loaded (true, false), toggling
		// human narration twice gives (true, false) again, so nothing is saved.
		if (mOriginalIsHumanNarration != mIsHumanNarration
				|| mIsFullStories != mOriginalIsFullStories) {
			Log.i(TAG, "isHumanNarration: " + mIsHumanNarration
					+ "; isFullStories: " + mIsFullStories);

			Uri uri = UriHelper.getUri(
					SettingsHumanNarrationTable.TABLE_NAME, "");
			ContentResolver resolver = getContentResolver();
			// Deleting every row and then inserting one keeps the table at a single row, which
			// onCreate relies on when it reads only the first row.
			resolver.delete(uri, null, null);

			ContentValues cv = new ContentValues();
			// Stored as 1 or 0 to match the == 1 test used when reading in onCreate.
			if (mIsHumanNarration) {
				cv.put(SettingsHumanNarrationTable.HUMAN_NARRATION_ONLY, 1);
			} else {
				cv.put(SettingsHumanNarrationTable.HUMAN_NARRATION_ONLY, 0);
			}

			if (mIsFullStories) {
				cv.put(SettingsHumanNarrationTable.NARRATE_FULL_STORIES, 1);
			} else {
				cv.put(SettingsHumanNarrationTable.NARRATE_FULL_STORIES, 0);
			}

			resolver.insert(uri, cv);

			// The same two values are copied onto the current user and sent to the server, so
			// local table and user record carry the same settings.
			User user = UserHelper.getCurrentUser(this);
			user.isHumanNarration = mIsHumanNarration;
			user.fullBodyNarrationOnly = mIsFullStories;
			UserHelper.updateUserToServer(this, user);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "Robin HN onDestroy()");
		super.onDestroy();
		// Saving here also covers ways of leaving that do not go through the back image button.
		actionSaveIfChanged();
	}
}
