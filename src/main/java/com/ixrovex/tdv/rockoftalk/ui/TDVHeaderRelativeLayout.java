/*
 * A header bar built on RelativeLayout that inflates its layout, wires the menu, news-list and
 * news-station buttons, shows weather taken from static fields of QuickUpdateTask, and shows or
 * hides a progress bar in response to app-local broadcasts. The constructors call init, which
 * inflates the views and picks which navigation button to show based on BrandPermission.
 * onAttachedToWindow fills the weather views once, then registers two receivers with
 * LocalBroadcastManager. A weather broadcast re-runs updateUiForWeather, and the reload and
 * readspeaker actions toggle the progress bar. onDetachedFromWindow unregisters both receivers, so
 * each attach is paired with a detach.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.rockoftalk.activities.NewsStationActivity;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;

import java.util.Calendar;

/**
 * 
 * Custom header showing weather, reload progress and navigation buttons.
 *
 */
public class TDVHeaderRelativeLayout extends RelativeLayout {

	/**
	 * Hour bounds for getRiconWeather are exclusive: only hours 7 through 18 count as day, so
	 * 06:xx and 19:xx already get the night icons.
	 */
	private static final int DAY_TIME_START = 6;
    private static final int DAY_TIME_END = 19;

	/**
	 * Changed only by mReloadReceiver. It is null-checked there because findViewById returns null
	 * if the inflated layout lacks this id.
	 */
	private ProgressBar mReloadProgressBar;
	private static final String LOG_TAG = TDVHeaderRelativeLayout.class.getSimpleName();
	private ImageView weather_o_IV, menuIV,newsStationIV;
	private TextView temperature_o_TV,weather_o_TV,weather_o_location_TV,temperature_o_degree_TV;
	/**
	 * Holds the last results computed by updateUiForWeather. An icon value of 0 means the code
	 * matched no drawable.
	 */
	int R_icon_weather =0;
	String r_weather_disp="";
	public ImageView mNewsList;
	/**
	 * Static, so it is shared by every header instance. It becomes true after the first weather
	 * broadcast has been applied and is never reset here.
	 */
	public static boolean weatherUpdateCalled = false;
	private ImageView mHeaderLogo;
	private static final String TAG = TDVHeaderRelativeLayout.class.getSimpleName();
	
	/**
	 * Both show actions make the bar visible and both hide actions make it gone. Nothing is
	 * counted, so a hide from one source hides the bar even while the other source is still busy.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Calling equals on the literal rather than on getAction() means a broadcast with a
            // null action simply matches nothing instead of throwing.
            if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW".equals(intent.getAction())
            		|| "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW".equals(intent.getAction())) {
            	if (mReloadProgressBar != null) {
            		mReloadProgressBar.setVisibility(View.VISIBLE);
            	}
            } else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE".equals(intent.getAction())
            		|| "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE".equals(intent.getAction())) {
            	if (mReloadProgressBar != null) {
            		mReloadProgressBar.setVisibility(View.GONE);
            	}
            }
        }
    };

	/**
	 * Inflating constructor. init already stores the context, so the later assignment to ctx sets
	 * the same value again.
	 */
	public TDVHeaderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		ctx = context;
	
	}

	public TDVHeaderRelativeLayout(Context context) {
		super(context);
		init(context, null);
		ctx = context;
	}

    /**
     * Inflates the header, looks up its child views and attaches click handlers. The lambdas
     * capture the constructor's context, so the view must be created with an Activity context for
     * the casts below to succeed.
     */
    private void init(final Context context, AttributeSet attrs) {

        ctx = context;
        // Passing this as the root attaches the layout's children directly to this view, so v is
        // this layout and the lookups search its new children.
        View v = inflate(context, R.layout.header, this);
        mReloadProgressBar = (ProgressBar) v.findViewById(R.id.header_reload_progress_bar);
        weather_o_IV = (ImageView) v.findViewById(R.id.weather_o_iv);
   	    temperature_o_TV = (TextView) v.findViewById(R.id.temperature_o_tv);
   	    weather_o_TV = (TextView) v.findViewById(R.id.weather_o_tv);
   	    weather_o_location_TV = (TextView) v.findViewById(R.id.weather_o_tv_location);
   	    temperature_o_degree_TV = (TextView) v.findViewById(R.id.temperature_o_degree_tv);
   	    mHeaderLogo = (ImageView) v.findViewById(R.id.iv_header_logo);
   	    // The logo starts hidden. updateUiForWeather shows it only when no weather data at all is
   	    // available.
   	    mHeaderLogo.setVisibility(View.GONE);
        
   	    
   	    

		// The click casts the context to SlidingFragmentActivity. A header hosted by any other
		// activity type throws ClassCastException when this button is tapped.
		menuIV = (ImageView) v.findViewById(R.id.news_details_back_iv);

		menuIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				((SlidingFragmentActivity) context).toggle();

			}
		});

		// Looked up with a null check because not every layout variant may contain this id. The
		// field is public so other code can reach the button directly.
		mNewsList = (ImageView) v.findViewById(R.id.news_list);
		if (mNewsList != null) {
    		mNewsList.setOnClickListener(new OnClickListener() {
   			
   				@Override
   				public void onClick(View arg0) {
   					
   					// If the list activity is already showing, it is asked to go to its main story
   					// screen instead of starting a second copy. Either way the change uses a fade
   					// transition.
   					if (context instanceof HorizontalNewsListActivity) {
   						((HorizontalNewsListActivity)context).gotoMainStoryScreen();
	   					((HorizontalNewsListActivity)context).overridePendingTransition(
	   							android.R.anim.fade_in, android.R.anim.fade_out);
	   				} else {
	   					
	   					// From any other screen, a new HorizontalNewsListActivity is started. The
	   					// cast to Activity is needed only for the transition call.
	   					context.startActivity(new Intent(context, HorizontalNewsListActivity.class));
	   					((Activity)context).overridePendingTransition(
	   							android.R.anim.fade_in, android.R.anim.fade_out);
	   				}
   				}
   			});
		}
		
		// The permission decides which of the two buttons is visible. With it, the station button
		// replaces the news-list button; without it, the reverse applies.
		if(BrandPermission.hasStationPermission())
		{
			newsStationIV = (ImageView) v.findViewById(R.id.news_station);
			if (newsStationIV != null) 
			{
				newsStationIV.setVisibility(View.VISIBLE);
				if(mNewsList!=null) mNewsList.setVisibility(View.GONE);
				
				newsStationIV.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View arg0) {				
						// Any failure to start the station screen, including a non-Activity
						// context in the cast, is caught and logged, so the user stays on the
						// current screen.
						try {
							Intent intent = new Intent(context, NewsStationActivity.class);
							context.startActivity(intent);
							((Activity)context).overridePendingTransition( 
									R.anim.in_right_to_left,
									R.anim.out_right_to_left);
						} catch (Exception e) {
							Log.e(TAG, "start NewsStationActivity failed");
						}					
					}
				});
			}
		}
		else
		{
			// Without the permission, the station button is hidden and the news-list button is
			// shown, whatever visibility the layout XML gave them.
			newsStationIV = (ImageView) v.findViewById(R.id.news_station);
			if(newsStationIV!=null) newsStationIV.setVisibility(View.GONE);
			if(mNewsList!=null){
			mNewsList.setVisibility(View.VISIBLE);
			}
		}
		
		
	}

	/**
	 * Maps a weather code to a drawable id, choosing a day or night variant from the device clock
	 * at the moment of the call. For a null, empty or unrecognised code it returns 0, which
	 * callers treat as "leave the image unchanged".
	 */
	private int getRiconWeather(String iconCode) { 
		int R_icon_weather=0;
		
			if (!TextUtils.isEmpty(iconCode)) {
			// The hour is read from the local time zone each time this runs. An icon is therefore
			// re-chosen only when updateUiForWeather runs again, and a header left on screen
			// across 19:00 keeps the day icon until the next update.
			Calendar c = Calendar.getInstance();
			int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			// Example: "fog_07" at hourOfDay 14 gives 6 < 14 < 19, so the day icon_weather_fog_07
			// is used. At hourOfDay 6 the first test fails, so the night variant is used.
			if (DAY_TIME_START < hourOfDay && hourOfDay < DAY_TIME_END) {

				if (iconCode.equals("blowingdust_01")) {
					R_icon_weather = R.drawable.icon_weather_blowingdust_01;
				} else if (iconCode.equals("blowingsnow_02")) {
					R_icon_weather = R.drawable.icon_weather_blowingsnow_02;
				} else if (iconCode.equals("clear_03")) {
					R_icon_weather = R.drawable.icon_weather_clear_03;
				} else if (iconCode.equals("clearing_04")) {
					R_icon_weather = R.drawable.icon_weather_clearing_04;
				} else if (iconCode.equals("cloudy_05")) {
					R_icon_weather = R.drawable.icon_weather_cloudy_05;
				} else if (iconCode.equals("drizzle_06")) {
					R_icon_weather = R.drawable.icon_weather_drizzle_06;
				} else if (iconCode.equals("fog_07")) {
					R_icon_weather = R.drawable.icon_weather_fog_07;
				} else if (iconCode.equals("frezzingdrizzle_08")) {
					R_icon_weather = R.drawable.icon_weather_frezzingdrizzle_08;
				} else if (iconCode.equals("frezzingfog_09")) {
					R_icon_weather = R.drawable.icon_weather_frezzingfog_09;
				} else if (iconCode.equals("frezzingrain_10")) {
					R_icon_weather = R.drawable.icon_weather_frezzingrain_10;
				} else if (iconCode.equals("haze_11")) {
					R_icon_weather = R.drawable.icon_weather_haze_11;
				} else if (iconCode.equals("heavydrizzle_12")) {
					R_icon_weather = R.drawable.icon_weather_heavydrizzle_12;
				} else if (iconCode.equals("heavyrain_13")) {
					R_icon_weather = R.drawable.icon_weather_heavyrain_13;
				} else if (iconCode.equals("heavysnow_14")) {
					R_icon_weather = R.drawable.icon_weather_heavysnow_14;
				} else if (iconCode.equals("lightdrizzle_15")) {
					R_icon_weather = R.drawable.icon_weather_lightdrizzle_15;
				} else if (iconCode.equals("lightfog_16")) {
					R_icon_weather = R.drawable.icon_weather_lightfog_16;
				} else if (iconCode.equals("lightrain_17")) {
					R_icon_weather = R.drawable.icon_weather_lightrain_17;
				} else if (iconCode.equals("lightsnow_18")) {
					R_icon_weather = R.drawable.icon_weather_lightsnow_18;
				} else if (iconCode.equals("mostlyclear_19")) {
					R_icon_weather = R.drawable.icon_weather_mostlyclear_19;
				} else if (iconCode.equals("mostcloudy_20")) {
					R_icon_weather = R.drawable.icon_weather_mostcloudy_20;
				} else if (iconCode.equals("overcast_21")) {
					R_icon_weather = R.drawable.icon_weather_overcast_21;
				} else if (iconCode.equals("partlycloudy_22")) {
					R_icon_weather = R.drawable.icon_weather_partlycloudy_22;
				} else if (iconCode.equals("rain_23")) {
					R_icon_weather = R.drawable.icon_weather_rain_23;
				} else if (iconCode.equals("rainshower_24")) {
					R_icon_weather = R.drawable.icon_weather_rainshower_24;
				} else if (iconCode.equals("showers_25")) {
					R_icon_weather = R.drawable.icon_weather_showers_25;
				} else if (iconCode.equals("sleet_26")) {
					R_icon_weather = R.drawable.icon_weather_sleet_26;
				} else if (iconCode.equals("snow_27")) {
					R_icon_weather = R.drawable.icon_weather_snow_27;
				} else if (iconCode.equals("snowshowers_28")) {
					R_icon_weather = R.drawable.icon_weather_snowshowers_28;
				} else if (iconCode.equals("sunny_29")) {
					R_icon_weather = R.drawable.icon_weather_sunny_29;
				} else if (iconCode.equals("thunderstorms_30")) {
					R_icon_weather = R.drawable.icon_weather_thunderstorms_30;

				} else if (iconCode.equals("verycold_32")) {
					R_icon_weather = R.drawable.icon_weather_verycold_32;
				} else if (iconCode.equals("veryhot_33")) {
					R_icon_weather = R.drawable.icon_weather_veryhot_33;
				} else if (iconCode.equals("windy_34")) {
					R_icon_weather = R.drawable.icon_weather_windy_34;
				}

			} else {
				
				// Night branch, also reached in the early morning up to and including hour 6. It
				// uses the same codes with the night_ drawable prefix.
				if (iconCode.equals("blowingdust_01")) {
					R_icon_weather = R.drawable.night_icon_weather_blowingdust_01;
				} else if (iconCode.equals("blowingsnow_02")) {
					R_icon_weather = R.drawable.night_icon_weather_blowingsnow_02;
				} else if (iconCode.equals("clear_03")) {
					R_icon_weather = R.drawable.night_icon_weather_clear_03;
				} else if (iconCode.equals("clearing_04")) {
					R_icon_weather = R.drawable.night_icon_weather_clearing_04;
				} else if (iconCode.equals("cloudy_05")) {
					R_icon_weather = R.drawable.night_icon_weather_cloudy_05;
				} else if (iconCode.equals("drizzle_06")) {
					R_icon_weather = R.drawable.night_icon_weather_drizzle_06;
				} else if (iconCode.equals("fog_07")) {
					R_icon_weather = R.drawable.night_icon_weather_fog_07;
				} else if (iconCode.equals("frezzingdrizzle_08")) {
					R_icon_weather = R.drawable.night_icon_weather_frezzingdrizzle_08;
				} else if (iconCode.equals("frezzingfog_09")) {
					R_icon_weather = R.drawable.night_icon_weather_frezzingfog_09;
				} else if (iconCode.equals("frezzingrain_10")) {
					R_icon_weather = R.drawable.night_icon_weather_frezzingrain_10;
				} else if (iconCode.equals("haze_11")) {
					R_icon_weather = R.drawable.night_icon_weather_haze_11;
				} else if (iconCode.equals("heavydrizzle_12")) {
					R_icon_weather = R.drawable.night_icon_weather_heavydrizzle_12;
				} else if (iconCode.equals("heavyrain_13")) {
					R_icon_weather = R.drawable.night_icon_weather_heavyrain_13;
				} else if (iconCode.equals("heavysnow_14")) {
					R_icon_weather = R.drawable.night_icon_weather_heavysnow_14;
				} else if (iconCode.equals("lightdrizzle_15")) {
					R_icon_weather = R.drawable.night_icon_weather_lightdrizzle_15;
				} else if (iconCode.equals("lightfog_16")) {
					R_icon_weather = R.drawable.night_icon_weather_lightfog_16;
				} else if (iconCode.equals("lightrain_17")) {
					R_icon_weather = R.drawable.night_icon_weather_lightrain_17;
				} else if (iconCode.equals("lightsnow_18")) {
					R_icon_weather = R.drawable.night_icon_weather_lightsnow_18;
				} else if (iconCode.equals("mostlyclear_19")) {
					R_icon_weather = R.drawable.night_icon_weather_mostlyclear_19;
				} else if (iconCode.equals("mostcloudy_20")) {
					R_icon_weather = R.drawable.night_icon_weather_mostcloudy_20;
				} else if (iconCode.equals("overcast_21")) {
					R_icon_weather = R.drawable.night_icon_weather_overcast_21;
				} else if (iconCode.equals("partlycloudy_22")) {
					R_icon_weather = R.drawable.night_icon_weather_partlycloudy_22;
				} else if (iconCode.equals("rain_23")) {
					R_icon_weather = R.drawable.night_icon_weather_rain_23;
				} else if (iconCode.equals("rainshower_24")) {
					R_icon_weather = R.drawable.night_icon_weather_rainshower_24;
				} else if (iconCode.equals("showers_25")) {
					R_icon_weather = R.drawable.night_icon_weather_showers_25;
				} else if (iconCode.equals("sleet_26")) {
					R_icon_weather = R.drawable.night_icon_weather_sleet_26;
				} else if (iconCode.equals("snow_27")) {
					R_icon_weather = R.drawable.night_icon_weather_snow_27;
				} else if (iconCode.equals("snowshowers_28")) {
					R_icon_weather = R.drawable.night_icon_weather_snowshowers_28;
				} else if (iconCode.equals("sunny_29")) {
					R_icon_weather = R.drawable.night_icon_weather_sunny_29;
				} else if (iconCode.equals("thunderstorms_30")) {
					R_icon_weather = R.drawable.night_icon_weather_thunderstorms_30;

				} else if (iconCode.equals("verycold_32")) {
					R_icon_weather = R.drawable.night_icon_weather_verycold_32;
				} else if (iconCode.equals("veryhot_33")) {
					R_icon_weather = R.drawable.night_icon_weather_veryhot_33;
				} else if (iconCode.equals("windy_34")) {
					R_icon_weather = R.drawable.night_icon_weather_windy_34;
				}
			}
		}
		// Still 0 if no branch matched.
		return R_icon_weather;
	}
		
	
	/**
	 * Assigned in init and used for string resources and for getting the LocalBroadcastManager in
	 * both the attach and detach callbacks.
	 */
	private Context ctx;

    private LocationManager locationManager;

    private LocationListener locationListener;

    /**
     * Registered only while the view is attached. It reads nothing from the intent: the data comes
     * from QuickUpdateTask's static fields, which must already be set when the broadcast arrives.
     */
    private BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Received from weather task, time to update UI");
            updateUiForWeather();
            // Set after the UI update, so the flag is true only once a broadcast has actually been
            // applied.
            weatherUpdateCalled = true;
        }

    };

    /**
     * Set the header text based on static variables updated from the QuickUpdateTask.
     */
    public void updateUiForWeather() {
        // Each weather field is applied independently. A null field leaves the view showing
        // whatever it showed before, rather than clearing it.
        Log.d(LOG_TAG, "Updating weather");
        if (QuickUpdateTask.iconCode != null) {
            R_icon_weather = getRiconWeather(QuickUpdateTask.iconCode);
            r_weather_disp = getWeatherDisp(QuickUpdateTask.iconCode);
            // A code with no matching drawable keeps the previous image. The text is still
            // replaced, with an empty string for an unknown code.
            if (R_icon_weather != 0) {
                weather_o_IV.setImageResource(R_icon_weather);
            }
            weather_o_TV.setText(r_weather_disp);
        }
        if (QuickUpdateTask.city != null) {
            weather_o_location_TV.setText(QuickUpdateTask.city);
        }
        if (QuickUpdateTask.temperature != null) {
            // The empty-string concatenation turns the value into text whatever its type, and the
            // degree suffix comes from string resources.
            temperature_o_TV.setText("" + QuickUpdateTask.temperature);
            temperature_o_degree_TV.setText(ctx.getResources().getString(R.string.degrees));
        }
        // The logo takes the weather area's place only when all three fields are null. For
        // example, having only the city makes the logo go away.
        if (QuickUpdateTask.iconCode == null
                && QuickUpdateTask.city == null
                && QuickUpdateTask.temperature == null) {
            mHeaderLogo.setVisibility(View.VISIBLE);
        } else {
            mHeaderLogo.setVisibility(View.GONE);
        }
    }

	
	/**
	 * Returns a display label for the code, or "" for a null, empty or unrecognised code. The
	 * trailing spaces are part of each label and pad it inside the TextView.
	 */
	private String getWeatherDisp(String iconCode) {
		String r_weather_disp="";
		if(TextUtils.isEmpty(iconCode)){
        	r_weather_disp="";
        } else if(iconCode.equals("blowingdust_01")) { r_weather_disp="Blowing dust    ";}
        else if(iconCode.equals("blowingsnow_02")) { r_weather_disp="Blowing snow    ";}
        else if(iconCode.equals("clear_03")) { r_weather_disp="Clear    ";}
        else if(iconCode.equals("clearing_04")) { r_weather_disp="Clearing   ";}
        else if(iconCode.equals("cloudy_05")) { r_weather_disp="Cloudy    ";}
        else if(iconCode.equals("drizzle_06")) { r_weather_disp="Drizzle    ";}
        else if(iconCode.equals("fog_07")) { r_weather_disp="Fog    ";}
        else if(iconCode.equals("frezzingdrizzle_08")) { r_weather_disp="Frezzing drizzle   ";}
        else if(iconCode.equals("frezzingfog_09")) { r_weather_disp="Frezzing fog    ";}
        else if(iconCode.equals("frezzingrain_10")) { r_weather_disp="Frezzing rain    ";}
        else if(iconCode.equals("haze_11")) { r_weather_disp="Haze    ";}
        else if(iconCode.equals("heavydrizzle_12")) { r_weather_disp="Heavy drizzle    ";}
        else if(iconCode.equals("heavyrain_13")) { r_weather_disp="Heavy rain    ";}
        else if(iconCode.equals("heavysnow_14")) { r_weather_disp="Heavy snow    ";}
        else if(iconCode.equals("lightdrizzle_15")) { r_weather_disp="Light drizzle    ";}
        else if(iconCode.equals("lightfog_16")) { r_weather_disp="Light fog    ";}
        else if(iconCode.equals("lightrain_17")) { r_weather_disp="Light rain   ";}
        else if(iconCode.equals("lightsnow_18")) { r_weather_disp="Light snow    ";}
        else if(iconCode.equals("mostlyclear_19")) { r_weather_disp="Mostly clear    ";}
        else if(iconCode.equals("mostcloudy_20")) { r_weather_disp="most cloudy    ";}
        else if(iconCode.equals("overcast_21")) { r_weather_disp="Overcast    ";}
        else if(iconCode.equals("partlycloudy_22")) { r_weather_disp="Partly cloudy    ";}
        else if(iconCode.equals("rain_23")) { r_weather_disp="Rain    ";}
        else if(iconCode.equals("rainshower_24")) { r_weather_disp="Rain shower    ";}  
        else if(iconCode.equals("showers_25")) { r_weather_disp="Showers    ";}   
        else if(iconCode.equals("sleet_26")) { r_weather_disp="Sleet    ";}        
        else if(iconCode.equals("snow_27")) { r_weather_disp="Snow    ";}          
        else if(iconCode.equals("snowshowers_28")) { r_weather_disp="Snow showers   ";}
        else if(iconCode.equals("sunny_29")) { r_weather_disp="Sunny   ";}          
        else if(iconCode.equals("thunderstorms_30")) { r_weather_disp="Thunder storm    ";}
        else if(iconCode.equals("verycold_32")) { r_weather_disp="Very cold    ";}      
        else if(iconCode.equals("veryhot_33")) { r_weather_disp="Very hot    ";}
        else if(iconCode.equals("windy_34")) { r_weather_disp="Windy    ";}
        // Still "" if no branch matched, which clears the condition text in updateUiForWeather.
        return r_weather_disp;
	}

	/**
	 * Fills the views from whatever data is already cached before registering, so a header
	 * attached after the weather task has finished shows data without waiting for another
	 * broadcast.
	 */
	@Override
    protected void onAttachedToWindow() {
        Log.d(LOG_TAG, "onAttachedToWindow()...");
        super.onAttachedToWindow();
        updateUiForWeather();
        // Only broadcasts whose action exactly equals this string reach the weather receiver. They
        // are local to the app process and not system-wide.
        LocalBroadcastManager.getInstance(ctx).
        registerReceiver(weatherUpdateReceiver, new IntentFilter("com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask.Weather"));
        // One filter carries all four show and hide actions, so the single mReloadReceiver handles
        // both the reload and the readspeaker progress states.
        IntentFilter intentFilter = new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW");
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE");
        LocalBroadcastManager.getInstance(ctx).
                registerReceiver(mReloadReceiver, intentFilter);
    }

    /**
     * Undoes the registrations made in onAttachedToWindow. Each attach must be followed by this
     * detach, or the receivers keep a reference to a view that is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(LOG_TAG, "onDetachedFromWindow()...");
        super.onDetachedFromWindow();
        // Location updates are removed only if both the manager and the listener have been set.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (weatherUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(ctx).
                    unregisterReceiver(weatherUpdateReceiver);
        }
        if (mReloadReceiver != null) {
            LocalBroadcastManager.getInstance(ctx).
                    unregisterReceiver(mReloadReceiver);
        }
    }

}
