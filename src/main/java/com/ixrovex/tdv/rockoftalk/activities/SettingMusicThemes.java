/*
 * Lets the user pick a music theme from a radio group, switch music interludes on or off, and
 * leave with a back button. onCreate restores the saved theme name and radio button id through
 * SharedPreferenceHelper. When no id was stored it maps the theme name to a button, and it sets
 * the interludes switch from preferences. addListenerOnRadioButton then checks the restored button
 * and starts listening. Picking a button turns its label into a theme key, plays the asset
 * "loop_<key>.mp3" once through a fresh MediaPlayer, and commits key and id to the
 * "SHARED_PREFERENCES_SHARE" preferences. onStop commits the same pair again and releases the
 * player.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.ui.TDVSwitch;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import java.util.Locale;

public class SettingMusicThemes extends SettingAnimationBaseActivity implements
		android.view.View.OnClickListener {

	private static final String TAG = SettingMusicThemes.class.getSimpleName();
	private RadioGroup _radioMusicGroup;
	/**
	 * Id of the selected theme's radio button; 0 is treated as nothing stored.
	 */
	protected int _radioCheckId;

	/**
	 * Static fields, so their values are shared across instances of this activity and outlive any
	 * one of them.
	 */
	public static SharedPreferences _settings;
	public static String _musicTheme;
	/**
	 * The player is replaced on each selection, so this field holds at most one player at a time.
	 */
	MediaPlayer _loopMusic_mp;
	private TDVSwitch tdvSwitch;

    ImageView backIV;

	// ------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_music_themes);

		backIV = (ImageView) findViewById(R.id.setting_back_iv);

		// enlarge the back button's touch area vertically
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		// Posted so the hit rect is read after layout has placed the back button; a button
		// spanning 20..60 vertically gets a touch band of 10..70, with its width unchanged.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				backIV.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;
				parent.setTouchDelegate(new TouchDelegate(r, backIV));
			}
		});
		backIV.setOnClickListener(this);

		_radioMusicGroup = (RadioGroup) findViewById(R.id.choices);
		_musicTheme = SharedPreferenceHelper.getCurrentMusicTheme(this);
		_radioCheckId = SharedPreferenceHelper
				.getCurrMusicThemeRadioCheckedId(this);
		// A stored id of 0 means none was saved; the name mapping both picks the id and checks
		// that button.
		if (_radioCheckId == 0)
			_radioCheckId = getCheckedIdByThemeName(_radioMusicGroup,
					_musicTheme);

		// loop music player
		_loopMusic_mp = new MediaPlayer();
		
		// music interludes on/off switch
		tdvSwitch = (TDVSwitch) findViewById(R.id.music_interludes_switch);
		if (tdvSwitch != null) {
			tdvSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
						SharedPreferenceHelper.setMusicThemes(SettingMusicThemes.this, checked);					
						Log.i(TAG, "music intelude state="+checked);
				}
			});
		
			boolean _musicSwitch = SharedPreferenceHelper.getMusicThemes(this);
			tdvSwitch.setChecked(_musicSwitch);
		}
		addListenerOnRadioButton();
	}

	// ------------------------------------------------------------------
	private int getCheckedIdByThemeName(RadioGroup rmGroup,
			String musicThemeName_checked) {
		// A name not in the list keeps 0, the same value onCreate treats as nothing stored.
		int radioCheckId = 0;

		// Keys are the lowercased labels except "riseshine", which maps to choice_riseandshine.
		if (musicThemeName_checked.equals("none")){
    		radioCheckId = R.id.choice_none;
		}else if (musicThemeName_checked.equals("brisk")){
    		radioCheckId = R.id.choice_brisk;
		}else if (musicThemeName_checked.equals("christine")){
    		radioCheckId = R.id.choice_christine;
		}else if (musicThemeName_checked.equals("copilot")){
    		radioCheckId = R.id.choice_copilot;
		}else if (musicThemeName_checked.equals("newsbeat")){
    		radioCheckId = R.id.choice_newsbeat;
		}else if (musicThemeName_checked.equals("nightcap")){
    		radioCheckId = R.id.choice_nightcap;
		}else if (musicThemeName_checked.equals("quiet")){
    		radioCheckId = R.id.choice_quiet;
		}else if (musicThemeName_checked.equals("riseshine")){
    		radioCheckId = R.id.choice_riseandshine;
		}else if (musicThemeName_checked.equals("shop")){
    		radioCheckId = R.id.choice_shop;
		}else if (musicThemeName_checked.equals("strums")){
    		radioCheckId = R.id.choice_strums;
		}else if (musicThemeName_checked.equals("sunset")){
    		radioCheckId = R.id.choice_sunset;
		}
		
		rmGroup.check(radioCheckId);
		return radioCheckId;
	}

	// ------------------------------------------------------------------
	private void addListenerOnRadioButton() {
		_radioMusicGroup = (RadioGroup) findViewById(R.id.choices);
		// The saved selection is checked before the listener is attached, so opening the screen
		// neither plays music nor rewrites the preferences.
		_radioMusicGroup.check(_radioCheckId);
		_radioMusicGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The id is read back from the group, so _radioCheckId always matches the
						// group's current selection.
						_radioCheckId = _radioMusicGroup
								.getCheckedRadioButtonId();
						String value = ((RadioButton) findViewById(_radioCheckId))
								.getText().toString();
						// Label to key: lowercased with a fixed locale and trimmed, so "Rise and
						// Shine" becomes "riseshine" and "Christine Wu" becomes "christine"; any
						// other label, such as "Brisk" to "brisk", must match an asset name.
						_musicTheme = value.toLowerCase(Locale.US).trim();
						if(_musicTheme.equals("rise and shine"))
								_musicTheme = "riseshine";
						else if(_musicTheme.equals("christine") || _musicTheme.equals("christine wu"))
								_musicTheme = "christine";
						// play music
						playLoopMusic(_musicTheme);
						// music theme
						_settings = getSharedPreferences("SHARED_PREFERENCES_SHARE",Activity.MODE_PRIVATE);
						// commit writes synchronously, so the choice is stored before this
						// callback returns.
						SharedPreferences.Editor editor = _settings.edit();
						editor.putString("musicTheme", _musicTheme);
						editor.putInt("musicThemeradioCheckId", _radioCheckId);
						editor.commit();
						Log.i(TAG, "Robin: music " + _musicTheme+ " is checkedradiobutton Id = " + _radioCheckId + " or "+checkedId);
					}

					// ------------------------------------------------------------------
					private void playLoopMusic(String _musicTheme) {
						// Asset name built from the key, for example "brisk" gives
						// "loop_brisk.mp3".
						String loop_musicTheme = "loop_" + _musicTheme + ".mp3";
						try {
							if (_loopMusic_mp != null) {
								// The previous player is released before a new one is made, so two
								// previews never play at once.
								_loopMusic_mp.release();
							}
							_loopMusic_mp = new MediaPlayer();
							AssetFileDescriptor descriptor = getAssets().openFd(loop_musicTheme);
							_loopMusic_mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(), descriptor.getLength());
							// The descriptor is closed once setDataSource has taken it; prepare
							// runs on this thread before start.
							descriptor.close();
							_loopMusic_mp.prepare();

							_loopMusic_mp.setVolume(1f, 1f);
							_loopMusic_mp.setLooping(false);
							_loopMusic_mp.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// ------------------------------------------------------------------
	@Override
	protected void onStop() {
		super.onStop();

		// Stores the current key and id again on stop, so the last selection is kept however the
		// screen is left.
		_settings = getSharedPreferences("SHARED_PREFERENCES_SHARE",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = _settings.edit();
		editor.putString("musicTheme", _musicTheme);
		editor.putInt("musicThemeradioCheckId", _radioCheckId);
		editor.commit();

		// Leaving the screen stops and releases any preview still playing.
		if (_loopMusic_mp != null)
			_loopMusic_mp.release();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	// ------------------OnClick Listener--------------------------
	@Override
	public void onClick(View v) {
			// Every view using this listener finishes the screen; only the back image is
			// registered.
			finish();
	}
}
