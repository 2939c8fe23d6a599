/*
 * Lists every league from the leagues table in name order, each with a checkbox, and writes a
 * league's checked state back as soon as its box changes. onCreate queries name, checked flag and
 * _ID, and hands the cursor to LeaguesCursorAdapter, registered for content changes. The adapter's
 * bindView restores each row's text, colour and checkbox with the checkbox listener detached. Its
 * onCheckedChanged reads the league name from the row's text view and replaces that league's row
 * with a delete followed by an insert. The activity owns the cursor and closes it in onDestroy.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.SettingLeaguesTable;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;

public class SettingLeagues extends SettingAnimationBaseActivity implements
		View.OnClickListener {

	/**
	 * Opened in onCreate, shared with the adapter for the whole screen, and closed and cleared in
	 * onDestroy.
	 */
	private Cursor _cursor;
	private ListView _leaguesList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_leagues);
		ImageView backIV = (ImageView) findViewById(R.id.setting_back_iv);
		backIV.setOnClickListener(this);

		_leaguesList = (ListView) this.findViewById(R.id.leagues_lv);

		Uri uri = UriHelper.getUri(SettingLeaguesTable.TABLE_NAME, null);
		String[] projection = { SettingLeaguesTable.LEAGUE_NAME,
				SettingLeaguesTable.IS_CHECKED, SettingLeaguesTable._ID };
		// Sorted by league name ascending, so rows appear alphabetically.
		_cursor = getContentResolver().query(uri, projection, null, null,
				SettingLeaguesTable.LEAGUE_NAME + " ASC");
		LeaguesCursorAdapter cursorAdapter = new LeaguesCursorAdapter(this,
				R.layout.setting_leagues_list_item, _cursor,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		_cursor.moveToFirst();
		_leaguesList.setAdapter(cursorAdapter);
	}

	@Override
	protected void onDestroy() {
		if (_cursor != null) {
			_cursor.close();
			_cursor = null;
		}
		super.onDestroy();
	}

	private class LeaguesCursorAdapter extends ResourceCursorAdapter implements
			CompoundButton.OnCheckedChangeListener {
		/**
		 * Layout resource id kept because newView inflates it directly instead of relying on the
		 * superclass.
		 */
		private int layout;

		public LeaguesCursorAdapter(Context context, int layout, Cursor c,
				int flags) {
			super(context, layout, c, flags);
			this.layout = layout;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds the view holder once per inflated row so bindView can reuse the view lookups;
			// the adapter itself is the checkbox listener.
			LeagueListItemCache cache = new LeagueListItemCache();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Cast to RelativeLayout; onCheckedChanged relies on the checkbox's parent being this
			// same RelativeLayout.
			RelativeLayout view = (RelativeLayout) inflater.inflate(layout,
					null, false);
			cache.leagueTV = (TextView) view.findViewById(R.id.text_league);
			cache.leagueChecked = (CheckBox) view
					.findViewById(R.id.checkbox_league);
			cache.leagueChecked.setOnCheckedChangeListener(this);
			view.setTag(cache);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Fallback for a view without a holder, so the holder read below is never null.
			if (view.getTag() == null) {
				LeagueListItemCache cache = new LeagueListItemCache();
				cache.leagueTV = (TextView) view.findViewById(R.id.text_league);
				cache.leagueChecked = (CheckBox) view
						.findViewById(R.id.checkbox_league);
				view.setTag(cache);
			}

			// Columns are found by name, so their order in the projection does not matter here.
			String leagueName = cursor.getString(cursor
					.getColumnIndex(SettingLeaguesTable.LEAGUE_NAME));
			int isChecked = cursor.getInt(cursor
					.getColumnIndex(SettingLeaguesTable.IS_CHECKED));
			LeagueListItemCache holder = (LeagueListItemCache) view.getTag();
			holder.leagueTV.setText(leagueName);
			// The checkbox text carries the raw stored flag, for example "1" for a checked league.
			holder.leagueChecked.setText(isChecked + "");
			holder.leagueChecked.setOnCheckedChangeListener(null);
			if (isChecked == 1) {
				holder.leagueTV.setTextColor(getResources().getColor(
						R.color.blue_ivy));
				// The league name is set before setChecked. The listener is detached while
				// binding, so restoring the row's state here does not write to the table.
				holder.leagueChecked.setChecked(true);
			} else {
				holder.leagueTV.setTextColor(getResources().getColor(
						R.color.black));
				holder.leagueChecked.setChecked(false);
			}
			// Reattached only after the state is restored, so from here on only real taps reach
			// onCheckedChanged and write to the table.
			holder.leagueChecked.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The write is keyed by the trimmed league name shown in the row, not by cursor
			// position or _ID.
			Uri uri = UriHelper.getUri(SettingLeaguesTable.TABLE_NAME, "");
			ContentValues cv = new ContentValues();
			// Works only while the checkbox and text_league are direct children of the same
			// RelativeLayout.
			RelativeLayout parent = (RelativeLayout) (buttonView.getParent());
			TextView botton_text = (TextView) parent
					.findViewById(R.id.text_league);
			String new_text_league = botton_text.getText().toString().trim();
			if (isChecked) {
				botton_text
						.setTextColor(getResources().getColor(R.color.blue_ivy));
				cv.put(SettingLeaguesTable.LEAGUE_NAME, new_text_league);
				cv.put(SettingLeaguesTable.IS_CHECKED, 1);
			} else {
				botton_text.setTextColor(getResources().getColor(R.color.black));
				cv.put(SettingLeaguesTable.LEAGUE_NAME, new_text_league);
				cv.put(SettingLeaguesTable.IS_CHECKED, 0);
			}
			// Delete then insert replaces the league's row: unticking "X" deletes every row named
			// "X" and inserts ("X", 0).
			getContentResolver().delete(uri,
					SettingLeaguesTable.LEAGUE_NAME + " = ? ",
					new String[] { new_text_league });
			getContentResolver().insert(uri, cv);
		}

		/**
		 * View holder stored in each row's tag by newView or bindView.
		 */
		final class LeagueListItemCache {
			TextView leagueTV;
			CheckBox leagueChecked;
		}
	}

	// ------------------OnClick Listener--------------------------
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener.
		switch (v.getId()) {
		case R.id.setting_back_iv:
			finish();
			break;
		}
	}

	// -----------------------------------------------------------
	// back button handler
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
