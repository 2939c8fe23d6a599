/*
 * Lists the stations held by the application's station manager and lets the user switch to one of
 * them. Tapping a selectable station that is not already current can go three ways. It can switch
 * at once and close the screen. It can open the purchase screen. Or it can pause playback, send
 * PlayService operation 2 and start an ad through the inherited ad code. On that third path, item
 * and turnToNewsStation carry the chosen station until finishMe or onPause makes it current and
 * closes the activity.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.services.PlayService;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.stations.StationManager;
import com.ixrovex.tdv.rockoftalk.xapp.XappActivity;

import java.util.List;

public class NewsStationActivity extends XappActivity {

	private static final String                  TAG                      = NewsStationActivity.class.getSimpleName();
	private List<Station>                         newsStationList;
	private NewsStationAdapter                    adapter;
	private StationManager                        stationManager;
	private ImageView                              back;
	private ListView                              newsStationLV;

	/**
	 * Set only when an ad was started for a station switch. finishMe acts only while it is true
	 * and clears it first, so the pending station is applied once per ad.
	 */
	boolean turnToNewsStation;
    /**
     * The station waiting to become current while the ad runs. It is written by the click handler
     * and read in onPause and finishMe.
     */
    private Station item;

	@Override
	public void finish(){

		// Every exit goes through here: the back arrow, a direct switch and both ad paths.
		// MainActivity is started first only when the inherited imForeGound flag is true.
		if (imForeGound == true) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} 
			
		overridePendingTransition(R.anim. in_left_right, R.anim.out_left_right);
			
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.news_station_activity);

		// Two brands get a light grey title bar. Every other brand keeps the layout's colour.
		if (BrandUtils.isNewsp() || BrandUtils.isNewsbeatIndia())
			findViewById(R.id.title_settings).setBackgroundColor(0xffd0d3d8);
		back = (ImageView) findViewById(R.id.news_station_back_iv);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		newsStationLV = (ListView) findViewById(R.id.news_station_list_LV);
		adapter = new NewsStationAdapter();

		// Without an application instance, stationManager stays null and the adapter has no data.
		// The list is then empty and every tap stops at the null check in the click handler.
		if (NewsPlayApplication.getInstance() != null) {
			stationManager = NewsPlayApplication.getInstance().getStationManager();
			adapter.setData(stationManager.getStationsList());
	    }
		newsStationLV.setAdapter(adapter);
		newsStationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null && stationManager != null) {

					Station item = adapter.getItem(position);
					if (item != null) {

						// A tap on the current station, or on a station that is not selectable,
						// does nothing.
						if (item.isStationSelectable() && !item.equals(stationManager.getCurrentStation())) {
							// The switch is immediate on API 23 or higher, for two brands, or for
							// paid subscribers. All other cases go to the purchase or ad path
							// below.
							if (Build.VERSION.SDK_INT >= 23 || BrandUtils.isNewsp() || BrandUtils.isOklahoman() || NewsPlayApplication.getInstance().isPaidSubscriber()) {
								stationManager.setCurrentStation(item);
								adapter.setData(stationManager.getStationsList());
								adapter.notifyDataSetChanged();

								finish();
							}else{
								// Only when the first brand test below holds is uniqueName
								// compared case-insensitively against the two names.
								String uniqueName = item.uniqueName;

								if((BrandUtils.isNewsbeat() || BrandUtils.isNewsp())
										&& (uniqueName.equalsIgnoreCase("apUpdates") || uniqueName.equalsIgnoreCase("mySources"))
										&& (!NewsPlayApplication.getInstance().isPaidSubscriber()))
								{
									startActivity(new Intent(NewsStationActivity.this,InAppPurchaseActivity.class));
									overridePendingTransition(R.anim. in_left_right, R.anim.out_left_right);
								}
								else {
									((NewsPlayApplication) getApplication()).getNewsPlayManager().pauseNews();
									// Before the ad, playback is stopped in three ways. The news
									// manager is paused, this action is broadcast, and PlayService
									// is started with operation 2.
									Intent pauseIntent = new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.LIVE.RADIO.STOP");
									sendBroadcast(pauseIntent);
									Intent in = new Intent(NewsPlayApplication.getInstance(), PlayService.class);
									in.setAction("com.ixrovex.tdv.rockoftalk.services.PlayService");
									in.putExtra("operation", 2);
									NewsPlayApplication.getInstance().startService(in);
									// start ad
									NewsStationActivity.this.item = item;
									setProgressBar(findViewById(R.id.progress));
									onCreateAd();
									Log.i(TAG, "start xapp activity");
									turnToNewsStation = true;
									// The list is refreshed, but no station has become current
									// yet, so the check marks stay where they were.
									adapter.setData(stationManager.getStationsList());
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}

			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Caches a row's two views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		private TextView newsStationTitleTV;
		private CheckBox newsStationRB;
	}

	class NewsStationAdapter extends BaseAdapter {
		private List<Station> newsStationList;
		private LayoutInflater inflater;

		public NewsStationAdapter() {
			inflater = getLayoutInflater();
		}

		/**
		 * Stores the given list reference itself. Rows change only after notifyDataSetChanged is
		 * called.
		 */
		public void setData(List<Station> sList) {
			newsStationList = sList;
		}

		public List<Station> getData() {
			return newsStationList;
		}

		@Override
		public int getCount() {
			return newsStationList != null ? newsStationList.size() : 0;
		}

		@Override
		public Station getItem(int position) {
			// An out-of-range position or a missing list gives null, which is why the click
			// handler checks the item for null.
			return (newsStationList != null && position >= 0 && position < newsStationList.size()) ? newsStationList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh Holder is built on every call. For a recycled row it is replaced by the one
			// in the tag.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_station_list_item, null);

				holder.newsStationTitleTV = (TextView) convertView.findViewById(R.id.news_station_list_item_title_TV);
				holder.newsStationRB = (CheckBox) convertView.findViewById(R.id.news_station_list_item_CB);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			if (newsStationList != null && (position >= 0 && position < newsStationList.size())) {
				
				Station s = newsStationList.get(position);
				// There are three display cases. NOT_VISIBLE_NOT_SELECTABLE hides the check box
				// and drops the icon. NEWS_SELECTABLE shows the playlist icon. Any other state
				// value shows the channel icon.
				if (s.selectableState == Station.NOT_VISIBLE_NOT_SELECTABLE) {
					holder.newsStationRB.setVisibility(View.GONE);
					holder.newsStationTitleTV.setText(s.stationName);

					holder.newsStationTitleTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else if (s.selectableState == Station.NEWS_SELECTABLE) {
					holder.newsStationRB.setVisibility(View.VISIBLE);
					holder.newsStationTitleTV.setText(s.stationName);
					holder.newsStationTitleTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_playlist_blue), null, null, null);
					// The check box is set in both directions because a recycled row keeps the
					// checked state of the station it showed before.
					if (s.isCurrentStation) {
						holder.newsStationRB.setChecked(true);
					} else {
						holder.newsStationRB.setChecked(false);
					}
				} else {
					holder.newsStationTitleTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_channel_blue), null, null, null);
					holder.newsStationRB.setVisibility(View.VISIBLE);
					holder.newsStationTitleTV.setText(s.stationName);
					if (s.isCurrentStation) {
						holder.newsStationRB.setChecked(true);
					} else {
						holder.newsStationRB.setChecked(false);
					}
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// If an ad request is still running when the screen pauses, the ad is terminated and the
		// switch is completed. finishMe runs while turnToNewsStation is still true, so it already
		// applies item and calls finish. The lines after it clear the flag and apply item again.
		if(adRequestInProgress)
		{
            xappManager.terminateXappAd();
            adRequestInProgress = false;
            finishMe();
            turnToNewsStation = false;
            stationManager.setCurrentStation(item);
            finish();
		}
	}

	@Override
	protected void finishMe() {
		// Does nothing unless an ad was started for a station switch. In that case super.finishMe
		// is also skipped.
		if(turnToNewsStation)
		{
			turnToNewsStation = false;
            stationManager.setCurrentStation(item);
			super.finishMe();
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The activity is closed only when onAdBackPressed returns false.
		if(!onAdBackPressed())
		{
			finish();
		}
	}

}
