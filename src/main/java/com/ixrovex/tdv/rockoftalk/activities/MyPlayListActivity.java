/*
 * Lets the user choose whether the now-playing source is the brand feed or their bookmarks, and
 * stores that choice through SharedPreferenceHelper. The two radio buttons' change listeners keep
 * only one checked and write the preference. Taps on the row layouts go through onClick into
 * setChecked, which fires those listeners. onResume loads the stored value back into the buttons.
 * onCreate takes a snapshot of the value, and onDestroy notifies NewsPollPolicy only when the
 * current value differs from that snapshot.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

public class MyPlayListActivity extends SettingAnimationBaseActivity implements
View.OnClickListener {

	private LinearLayout brandLL;
	private RadioButton brandRB;
	private LinearLayout bookmarkLL;
	private RadioButton bookmarkRB;

	/**
	 * Preference value read once in onCreate; onDestroy compares the current value against it to
	 * decide whether the source changed while this screen was open.
	 */
	private String currentNowPlayingMode;
	private ImageView backIV;
	private TextView brandNameTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_my_play_list);

		brandNameTV = (TextView)findViewById(R.id.my_play_list_brand_name_tv);
		brandNameTV.setText(BrandUtils.getBrandName());
		if(BrandUtils.isNewsABQ() || BrandUtils.isNewsbeat() || BrandUtils.isNewsp()) {
			TextView bookMarkTV = (TextView)findViewById(R.id.my_play_list_bookmark_tv);
			bookMarkTV.setText("My Newsbeat Stream");
		}

		brandLL = (LinearLayout) findViewById(R.id.my_play_list_source_brand_ll);
		brandLL.setOnClickListener(this);
		bookmarkLL = (LinearLayout) findViewById(R.id.my_play_list_source_bookmark_ll);
		bookmarkLL.setOnClickListener(this);
		backIV = (ImageView)findViewById(R.id.setting_back_iv);
		backIV.setOnClickListener(this);

		// Read before the listeners exist and before onResume calls setChecked, so it holds the
		// value from before this screen made any write.
		currentNowPlayingMode = SharedPreferenceHelper.getNowPlayingPreference(MyPlayListActivity.this);
		brandRB = (RadioButton) findViewById(R.id.my_play_list_brand_rb);
		brandRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Clears the other button so only one stays checked; the other button's
					// listener ignores this because isChecked is false.
					bookmarkRB.setChecked(false);
					// The channel name NewsHelper stores already means the brand, so keep it as it is.
					String stored = SharedPreferenceHelper.getNowPlayingPreference(MyPlayListActivity.this);
					if (!"Conservative Politics News".equalsIgnoreCase(stored))
						SharedPreferenceHelper.setNowPlayingPreference(MyPlayListActivity.this, "brand");
				}
			}
		});
		bookmarkRB = (RadioButton) findViewById(R.id.my_play_list_bookmark_rb);
		bookmarkRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Same exclusivity as the brand listener; the bookmark choice always
					// overwrites the stored value, with no name kept.
					brandRB.setChecked(false);
					SharedPreferenceHelper.setNowPlayingPreference(MyPlayListActivity.this, "My Bookmarks");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any stored value other than "brand" or "Conservative Politics News" (the name NewsHelper
		// stores for this brand's channel), compared ignoring case, selects bookmarks. That
		// includes no stored value at all.
		String nowPlaying = SharedPreferenceHelper.getNowPlayingPreference(MyPlayListActivity.this);
		// Checking a button here also fires its listener, so opening the screen rewrites the same
		// choice. For example, a stored "BRAND" is stored again as "brand".
		if ("brand".equalsIgnoreCase(nowPlaying) || "Conservative Politics News".equalsIgnoreCase(nowPlaying))
			brandRB.setChecked(true);
		else
			bookmarkRB.setChecked(true);
	}

	@Override
	protected void onDestroy() {
		// Case is ignored, so "Brand" and "brand" count as no change. For example, opened with "My
		// Bookmarks", then the brand row is tapped, the value becomes "brand", the two differ, and
		// event 4 is sent.
		if(!currentNowPlayingMode.equalsIgnoreCase(SharedPreferenceHelper.getNowPlayingPreference(MyPlayListActivity.this))) {
			NewsPollPolicy.getInstance(MyPlayListActivity.this).handleEvent(MyPlayListActivity.this,
					4);
		}

		// The comparison runs before super.onDestroy, while the activity still serves as the
		// Context for the preference read.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_iv:
			// The header back arrow behaves like the system back button.
			MyPlayListActivity.this.onBackPressed();
			break;
		// Row and button ids share a case so a tap anywhere on the row selects that source;
		// setChecked then triggers the listener that saves it.
		case R.id.my_play_list_source_brand_ll:
		case R.id.my_play_list_brand_rb:
			if (!brandRB.isChecked())
				brandRB.setChecked(true);
			break;
		case R.id.my_play_list_source_bookmark_ll:
		case R.id.my_play_list_bookmark_rb:
			if (!bookmarkRB.isChecked())
				bookmarkRB.setChecked(true);
			break;
		}
	}

}
