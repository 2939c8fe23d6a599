/*
 * Builds the settings side menu. onActivityCreated first records whether the sections row may
 * show, then looks up every row through the host activity, makes this fragment their click
 * listener, and applies brand rules. onClick either opens a settings screen, some of them only
 * when online, or swaps the main content between the live radio fragment and the news detail. One
 * Handler connects two broadcast receivers to the UI: one resets live radio mode and its icon, and
 * the other refreshes the subscriber-dependent rows. The receivers are registered in
 * onActivityCreated and unregistered in onDestroy, and showSubscriberContent runs again on every
 * resume.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.boardcast.PaidSubscriberChangerBroadcastReceiver;
import com.ixrovex.tdv.rockoftalk.AllowPermissionsActivity;
import com.ixrovex.tdv.rockoftalk.BuildVersion;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.InAppPurchaseActivity;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.activities.MyPlayListActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingAlarmActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingCategories;
import com.ixrovex.tdv.rockoftalk.activities.SettingHumanNarrationOnly;
import com.ixrovex.tdv.rockoftalk.activities.SettingMusicThemes;
import com.ixrovex.tdv.rockoftalk.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingMyInterestsActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingNewsSources;
import com.ixrovex.tdv.rockoftalk.activities.SettingNotification;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.logging.LoggingManager;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.utils.DeviceHelper;
import com.ixrovex.tdv.rockoftalk.utils.PackageHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;

import java.io.File;

public class SettingsMenuFragment extends Fragment implements View.OnClickListener{

	/**
	 * Log tag taken from the simple class name.
	 */
	private static final String TAG = SettingsMenuFragment.class.getSimpleName();
	private RelativeLayout settings_topics_sports;
	private RelativeLayout settings_section;
	private RelativeLayout settings_news_sources;
	private RelativeLayout settings_alarm;
	private RelativeLayout settings_rate_app;
	private RelativeLayout settings_share_app;
	private RelativeLayout settings_live_radio;
	/**
	 * Held as a plain View although it is cast to RelativeLayout when looked up, so only View
	 * methods are used on it.
	 */
	private View settings_play_list;
	private RelativeLayout settings_music_themes;
	private RelativeLayout settings_notification;
	private RelativeLayout settings_human_narration;
	private RelativeLayout settings_user_info;
	/**
	 * Plain View like settings_play_list; showSubscriberContent and addListenerOnListItems change
	 * its visibility.
	 */
	private View settings_newsbeat_plus;
	private TextView feedbackTV;
	private TextView privacyTV;
	private TextView termsTV;
	private TextView nowPlayingTV;
	private TextView poweredByNewsbeatTV;

	/**
	 * Public static, so it is shared by every instance; setWhetherShowMySection and
	 * addListenerOnListItems both reassign it to the same preferences file.
	 */
	public static SharedPreferences _settings;
	private LiveRadioStopBroadCastReceiver liveRadioStopBroadCastReceiver;
	private Handler handler;

	private PaidSubscriberChangerBroadcastReceiver paidSubscriberChangerBroadcastReceiver;

	/**
	 * The handler's "what" code for a live radio stop; the handler checks it before any other
	 * code.
	 */
	private static final int MESSAGE_UPDATE_LIVE_RADIO_TO_STOP  = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null parent means the root element's layout parameters are not resolved against the
		// container; the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.settings_menu_fragment, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
		// Stores whether My Section should be displayed in the menu, based on the number of categories.
		setWhetherShowMySection();		
		// Must run before anything below, because it assigns every row field; the brand block at
		// the end and the handler both rely on those fields being set.
		addListenerOnListItems(getActivity());

		// Built on the thread that runs onActivityCreated, which is the main thread, so messages
		// from both receivers are handled where views can be touched.
		handler = new Handler(){

			public void handleMessage(Message msg)
			{
				if(msg.what == MESSAGE_UPDATE_LIVE_RADIO_TO_STOP)
				{
					NewsPlayManager newsPlayManager =  NewsPlayApplication.getInstance().getNewsPlayManager();
					if(null != newsPlayManager){						
						// Clearing the flag means the next tap on the live radio row opens live
						// radio again instead of switching back to the news detail.
						newsPlayManager.isLiveRadioMode = false;
					}
					updateLiveRadioImage(false);
				}else if(msg.what == 1000000){
					Log.i("IabHelper", "HANDLER_MESSAGE_SUBSCRIBER on Settingmenu");
					showSubscriberContent();
				}
			};
		};

		liveRadioStopBroadCastReceiver = new LiveRadioStopBroadCastReceiver() ;
		// Both receivers share the one handler, so each turns its broadcast into a message handled
		// above.
		paidSubscriberChangerBroadcastReceiver = new PaidSubscriberChangerBroadcastReceiver(handler);
		// Any registration error is swallowed, so the menu is still built; onDestroy catches the
		// error raised when it unregisters a receiver that never got registered.
		try
		{
			if(null != getActivity()){
				// register live radio stop broadcast
				Log.e(TAG, "register live radio stop broadcast");
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.LIVE.RADIO.STOP");
				getActivity().registerReceiver(liveRadioStopBroadCastReceiver, intentFilter);
				
				IntentFilter paidUserFilter = new IntentFilter();
				paidUserFilter.addAction("com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE");
                getActivity().registerReceiver(paidSubscriberChangerBroadcastReceiver, paidUserFilter);
			}
		}catch (Exception e) {					
		}

		// For this brand the three content-customising rows and their two headings are hidden;
		// getView is non-null here because onCreateView returned the inflated layout.
		if(BrandUtils.isNewsbeatIndia()){
			settings_topics_sports.setVisibility(View.GONE);
			settings_section.setVisibility(View.GONE);
			settings_news_sources.setVisibility(View.GONE);

			final View rootView = getView();
			rootView.findViewById(R.id.customize_your_news_experience_tv).setVisibility(View.GONE);
			rootView.findViewById(R.id.other_tools_tv).setVisibility(View.GONE);			
		}

		// super is called last, after the rows, handler and receivers are set up.
		super.onActivityCreated(savedInstanceState);
    }
	
	@Override
    public void onAttach(Activity activity) 
    {
    	super.onAttach(activity);		
    }	
	
	@Override
    public void onDetach()
    {
    	super.onDetach();    
    }
	
	@Override
	public void onDestroy()
	{
		// Each unregister has its own catch, so a failure on the first receiver does not stop the
		// second from being removed.
		try {
			if(null != getActivity()){
				
				if(null != liveRadioStopBroadCastReceiver)
				{
					try {
						Log.e(TAG, "unregister live radio stop broadcast");
						getActivity().unregisterReceiver(liveRadioStopBroadCastReceiver);
					}catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
				if(null != paidSubscriberChangerBroadcastReceiver){
					try {
						Log.e(TAG, "unregister subscrip change broadcast");
						getActivity().unregisterReceiver(paidSubscriberChangerBroadcastReceiver);
					}catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
    /**
     * Stores whether My Section should be displayed in the Sliding menu, based on the number of categories.
     */
    public void setWhetherShowMySection()
    {
    	// Only the row count of the result is used; the projection and sort order have no effect
    	// on the outcome.
    	final Cursor categoryCursor  = getActivity().getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null), new String[]{NewsPlayDBStore.CategoryTable.CATEGORY_NAME
    		    , NewsPlayDBStore.CategoryTable.CATEGORY_SCORE, NewsPlayDBStore.CategoryTable._ID}, null, null, NewsPlayDBStore.CategoryTable._ID);
    	try
    	{
			if(null != categoryCursor)
    		{
	    		// Writes to the same preferences file that addListenerOnListItems reads right
	    		// after this method returns.
	    		_settings = getActivity().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = _settings.edit();

	    		// Two or more categories turn the flag on; 0 or 1 turns it off. A null cursor
	    		// leaves whatever value was stored before.
	    		if(categoryCursor.getCount() > 1)
	    		{
	    			editor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", true);	    			
	    		}
	    		else
	    		{
	    			editor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false);
	    		}
	    		// commit writes synchronously, so the flag is in place before the rows are set up.
	    		editor.commit();
    		}
    	}
    	catch (Exception e) 
		{
		}
    	finally
    	{
    		// The cursor is closed in finally, so it is released even when the preference write
    		// throws.
    		if(null != categoryCursor)
    		{
    			try
    			{
    				if(!categoryCursor.isClosed())
    				{
    					categoryCursor.close();    				
    				}
    			}
    			catch (Exception e)
    			{
    			}
    		}	
    	}
    }
    
    @Override
	public void onResume() 
	{
		super.onResume();
		// Runs on every resume and replaces the category-count choice made in
		// addListenerOnListItems with the brand permission.
		if(BrandPermission.showSettingSection()){
			settings_section.setVisibility(View.VISIBLE);
		}
		else{
			settings_section.setVisibility(View.GONE);
		}

		// Re-evaluated on every resume, so coming back from the purchase screen hides the Plus row
		// once the user has become a paid subscriber.
		showSubscriberContent();
		Log.e("IabHelper", "setting munu onResume");
	}	
    
    /**
     * The Plus row is shown only when the brand allows it and the user is not a paid subscriber.
     * For the label, "brand" or "Conservative Politics News" (the name NewsHelper stores for this
     * brand's channel) in any case shows the brand name. Any other value, including null,
     * shows My Bookmarks, because equalsIgnoreCase(null) is false.
     */
    public void showSubscriberContent(){
    	// The brand check comes first; if the brand disallows it, the row stays hidden whatever
    	// the subscription state.
    	if(BrandPermission.showSettingPlus()){
			if(NewsPlayApplication.getInstance().isPaidSubscriber()){
				settings_newsbeat_plus.setVisibility(View.GONE);
				Log.e("IabHelper", "settings_newsbeat_plus gone");
			}
			else{
				settings_newsbeat_plus.setVisibility(View.VISIBLE);
				Log.e("IabHelper", "settings_newsbeat_plus show");
			}
		}else{
			settings_newsbeat_plus.setVisibility(View.GONE);
		}

		Log.e("IabHelper", "isPaid = " +  NewsPlayApplication.getInstance().isPaidSubscriber());
		String nowPlaying = SharedPreferenceHelper.getNowPlayingPreference(getActivity());
		if("brand".equalsIgnoreCase(nowPlaying) || "Conservative Politics News".equalsIgnoreCase(nowPlaying))
			nowPlayingTV.setText("Now Playing " + BrandUtils.getBrandName() );
		else
			nowPlayingTV.setText("Now Playing My Bookmarks");

		// Repeats the playlist visibility rule from addListenerOnListItems, so it also applies
		// when the handler calls this method.
		if(BrandPermission.showSettingMyPlayList()){
			settings_play_list.setVisibility(View.VISIBLE);
		}
		else{
			settings_play_list.setVisibility(View.GONE);
		}
    }

	@Override
	public void onClick(View v) {
		// Every screen launch uses the same slide-in animation pair. Entries that fetch server
		// data check connectivity first and show the not-connected dialog instead when offline.
		switch(v.getId())
		{
		case R.id.powered_by_newsbeat_TV:
			try {

                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.newsapp.example");
                browserIntent.setData(content_url);
                // With no app able to view the link, startActivity throws
                // ActivityNotFoundException, which is caught and logged here.
                getActivity().startActivity(browserIntent);

            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
			break;			
		case R.id.settings_newsbeat_plus:
			startActivity(new Intent(getActivity(), InAppPurchaseActivity.class));
			getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
		case R.id.settings_my_playlist:
			startActivity(new Intent(getActivity(), MyPlayListActivity.class));
			getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
		case R.id.settings_topics_sports:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingMyInterestsActivity.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
		case R.id.settings_sections:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingCategories.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
		case R.id.settings_news_sources:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingNewsSources.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
			
		case R.id.settings_alarm:
			startActivity(new Intent(getActivity(), SettingAlarmActivity.class));
			getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
			
		case R.id.settings_human_narration:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingHumanNarrationOnly.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
			
		case R.id.settings_music_themes:
			startActivity(new Intent(getActivity(), SettingMusicThemes.class));
			getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			break;
			
		case R.id.settings_notification:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingNotification.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
		case R.id.settings_rate_app:
			try {
	            // The market: scheme is handled by the store app. When no app handles it, the
	            // https store page below is tried, and it is started only if some app resolves it.
	            // Otherwise the tap does nothing.
	            Uri uri = Uri.parse("market://details?id=" + PackageHelper.getPackageName(getActivity()));
	            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
	            // NEW_TASK starts the store as a separate task instead of inside this app's stack.
	            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(viewIntent);
	        } catch (ActivityNotFoundException e) {
	            Intent webIntent = new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageName(getActivity())));
	            if (webIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	                startActivity(webIntent);
	            }
	        }
			break;
		case R.id.settings_share_app:			
			// The cast has no type check, so this entry needs MainActivity as the host, because
			// shareWithApp is defined there.
			MainActivity mActivity = (MainActivity)getActivity();
			mActivity.shareWithApp();						
			break;	
			
		case R.id.settings_user_info:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				startActivity(new Intent(getActivity(), SettingMyInfoActivity.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}			
			break;
		case R.id.settings_permissions:
			if(!NewsPlayNetworkManager.isConnected(getActivity())){
				NewsPlayNetworkManager.showNotConnectedDialog(getActivity());
			}else{
				Intent back = new Intent(getActivity(), AllowPermissionsActivity.class);
				// Adds a boolean extra under "back" for the permissions screen.
				back.putExtra("back",true);
				startActivity(back);
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}
			break;
		// Acts as a toggle driven by isLiveRadioMode. Starting from false, it replaces
		// content_frame with the live radio fragment, shows the stop icon and flips the flag to
		// true. The next tap puts the news detail back, shows the play icon and flips the flag to
		// false.
		case R.id.settings_live_radio:
			try {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// An existing fragment found by tag is reused, so its state is kept rather than a
				// new one being created.
				Fragment liveRadioFragment = fm.findFragmentByTag("com.ixrovex.tdv.LiveRadioFragment");
				if (liveRadioFragment == null) {
					liveRadioFragment = new LiveRadioFragment();
				}
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				NewsPlayManager newsPlayManager =  NewsPlayApplication.getInstance().getNewsPlayManager();
				// With no manager, the transaction has no operations, so the flag and icon stay
				// unchanged, but the menu still closes.
				if(null != newsPlayManager)
				{
					if(newsPlayManager.isLiveRadioMode)
					{
						Fragment newsDetailFragment = fm.findFragmentByTag("com.ixrovex.tdv.NewsDetail");
						if (newsDetailFragment == null) {
							newsDetailFragment = new NewsDetailFragment();
						}
						ft.replace(R.id.content_frame, newsDetailFragment, "com.ixrovex.tdv.NewsDetail");
						updateLiveRadioImage(false);
					}
					else
					{
						ft.replace(R.id.content_frame, liveRadioFragment,
								"com.ixrovex.tdv.LiveRadioFragment");
						updateLiveRadioImage(true);
					}
					newsPlayManager.isLiveRadioMode = !newsPlayManager.isLiveRadioMode;
				}
				// commitAllowingStateLoss does not throw when the activity has already saved its
				// state; the swap may simply not be kept across a restore.
				ft.commitAllowingStateLoss();
				// Slides the menu back to show the content that was just replaced.
				if(null != getActivity() && getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).getSlidingMenu().showContent(true);
				}
			}
			catch(Exception e)
			{
				if(null != e)
				{
					Log.e(TAG, e.getMessage());
				}
				else
				{
					Log.e(TAG, "click settings_live_radio error ");
				}
			}
			break;
		case R.id.news_detail_feedback:

			sendFeedback();
			break;
		case R.id.news_detail_privacy:
			try {

                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getString(R.string.privacy_link));
                browserIntent.setData(content_url);
                getActivity().startActivity(browserIntent);

            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
			break;
		case R.id.news_detail_terms:
			try {

                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getString(R.string.terms_link));
                browserIntent.setData(content_url);
                getActivity().startActivity(browserIntent);

            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
			break;
		}
	}
	
	/**
	 * Every row is found through the activity's view hierarchy, so these ids must be unique across
	 * the whole activity, not just this layout.
	 */
	private void addListenerOnListItems(Activity activity){
		settings_topics_sports = (RelativeLayout)activity.findViewById(R.id.settings_topics_sports);
		settings_section = (RelativeLayout)activity.findViewById(R.id.settings_sections);
		settings_news_sources = (RelativeLayout)activity.findViewById(R.id.settings_news_sources);
		settings_human_narration = (RelativeLayout)activity.findViewById(R.id.settings_human_narration);


		// Sets a fixed title background colour for the two named brands.
		if(BrandUtils.isNewsp() || BrandUtils.isNewsbeatIndia()){
			final View view = activity.findViewById(R.id.title_settings);
			view.setBackgroundColor(0xFFD0D3D8);
		}
		
		_settings = getActivity().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
		// For brand packages whose name does not contain "newsplay", the sections row follows the
		// flag stored by setWhetherShowMySection, which defaults to hidden. onResume later applies
		// BrandPermission to this row.
		if(!NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay")){
			if(_settings.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false)){
				settings_section.setVisibility(View.VISIBLE);
			}
			else{
				settings_section.setVisibility(View.GONE);
			}
		}

		settings_alarm = (RelativeLayout)activity.findViewById(R.id.settings_alarm);
		settings_rate_app = (RelativeLayout)activity.findViewById(R.id.settings_rate_app);
		settings_share_app = (RelativeLayout)activity.findViewById(R.id.settings_share_app);
		settings_live_radio = (RelativeLayout)activity.findViewById(R.id.settings_live_radio);
		settings_play_list = (RelativeLayout)activity.findViewById(R.id.settings_my_playlist);
		settings_music_themes = (RelativeLayout)activity.findViewById(R.id.settings_music_themes);
		settings_notification = (RelativeLayout)activity.findViewById(R.id.settings_notification);
		settings_user_info = (RelativeLayout)activity.findViewById(R.id.settings_user_info);
		settings_user_info.setOnClickListener(this);
		RelativeLayout settings_permissions = (RelativeLayout)activity.findViewById(R.id.settings_permissions);
		settings_permissions.setOnClickListener(this);
		settings_newsbeat_plus = activity.findViewById(R.id.settings_newsbeat_plus);
		settings_newsbeat_plus.setOnClickListener(this);
		// This first pass looks only at subscription status; showSubscriberContent adds the brand
		// check on resume.
		if(NewsPlayApplication.getInstance().isPaidSubscriber())
			settings_newsbeat_plus.setVisibility(View.GONE);
		else
			settings_newsbeat_plus.setVisibility(View.VISIBLE);
		
		settings_topics_sports.setOnClickListener(this);
		settings_news_sources.setOnClickListener(this);
		settings_section.setOnClickListener(this);
		settings_music_themes.setOnClickListener(this);
		settings_live_radio.setOnClickListener(this);
		settings_play_list.setOnClickListener(this);
		
		if(BrandPermission.showSettingMyPlayList()){
			settings_play_list.setVisibility(View.VISIBLE);
		}
		else{
			settings_play_list.setVisibility(View.GONE);
		}

		// Only the alarm, share, rate and powered-by views are allowed to be missing from the
		// layout; all other rows are dereferenced without a null check.
		if(null != settings_alarm){
			settings_alarm.setOnClickListener(this);
		}
		if(null != settings_share_app){
			settings_share_app.setOnClickListener(this);
		}
		if(null != settings_rate_app){
			settings_rate_app.setOnClickListener(this);
		}
		settings_notification.setOnClickListener(this);
		settings_human_narration.setOnClickListener(this);	

		feedbackTV= (TextView) activity.findViewById(R.id.news_detail_feedback);
		termsTV = (TextView) activity.findViewById(R.id.news_detail_terms);
		privacyTV = (TextView)activity.findViewById(R.id.news_detail_privacy);
		// This is the text of the playlist row; showSubscriberContent fills it with the
		// now-playing label.
		nowPlayingTV = (TextView)activity.findViewById(R.id.settings_text_my_play_list);
		poweredByNewsbeatTV = (TextView)activity.findViewById(R.id.powered_by_newsbeat_TV);
		if (null != poweredByNewsbeatTV)
		{
			poweredByNewsbeatTV.setOnClickListener(this);
			// The powered-by link is hidden for one brand and shown for every other.
			if(BrandUtils.isNewsbeat())
				poweredByNewsbeatTV.setVisibility(View.GONE);
			else
				poweredByNewsbeatTV.setVisibility(View.VISIBLE);
		}
		feedbackTV.setOnClickListener(this);
		termsTV.setOnClickListener(this);
		privacyTV.setOnClickListener(this);

	}

	/**
	 * Opens an email draft whose subject identifies the app and device, and attaches collected
	 * logs when a usable log file exists. For example, app "X" version "2.1" on OS "Android" "8.0"
	 * gives the subject "X 2.1,Android 8.0", plus a build part when the build id differs from the
	 * fixed value checked below.
	 */
	public void sendFeedback() {
		// Uses the application context, so the name and version lookups do not depend on the
		// fragment still being attached; getActivity is still needed below for the package check.
		final Context context = NewsPlayApplication.getInstance();

		StringBuilder sb = new StringBuilder();
		//
		// Determine App identity
		if(BrandUtils.isNewsbeatIndia())
			sb .append("Newsbeat India").append(" ").append(PackageHelper.getVersionName(context)).append(",");
		else{
			// The comma ends the app identity; the OS name follows directly with no space.
			sb .append(PackageHelper.getAppName(context)).append(" ").append(PackageHelper.getVersionName(context)).append(",");
		}

		// Determine System identity
		sb.append(DeviceHelper.getOSName()).append(" ").append(DeviceHelper.getOSVersion());

		// Include build unless it is the standard build
		if (!"e2053db".equals(BuildVersion.buildVersion))
			sb.append("build ").append(BuildVersion.buildVersion);

		// Create email intent
		final Intent emailFeedbackIntent = new Intent(Intent.ACTION_SENDTO);

		// The recipient address is chosen by a substring of the running package name.
		if(getActivity().getApplicationContext().getPackageName().contains("oklahoman"))
		{
			emailFeedbackIntent.setData(Uri.parse("mailto:feedback-partner@newsapp.example"));
		}
		else
		{
			emailFeedbackIntent.setData(Uri.parse("mailto:feedback@newsapp.example"));
		}

		// Initialize email fields (subject, and user input)
		emailFeedbackIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
		// The body is left empty for the user to write.
		emailFeedbackIntent.putExtra(Intent.EXTRA_TEXT, ""); // Empty (for
																// user to
																// complete)

		// Try to find and attach recent logs
		final String logFilePath = LoggingManager.finalizeLogsCollection();
		// A null path means no logs were collected, and the email is sent without an attachment.
		if (logFilePath != null) {
			Uri logAttachment = null;
			// The file is attached only if it exists, can be read and is a regular file. Any other
			// case, or any exception, is logged, and the email goes out without the log.
			try {
				final File logFile = new File(logFilePath);
				if (logFile == null) {
					Log.w(TAG, "File error: " + logFilePath);
				} else if (!logFile.exists()) {
					Log.w(TAG, "File does not exist: " + logFilePath);
				} else if (!logFile.canRead()) {
					Log.w(TAG, "File can't be read: " + logFilePath);
				} else if (!logFile.isFile()) {
					Log.w(TAG, "Invalid file: " + logFilePath);
				} else {
					// Success - file exists, and can be read
					logAttachment = Uri.fromFile(logFile);
					Log.i(TAG, "Attachement path[size=" + logFile.length()
							+ "]: " + logFilePath);
					Log.i(TAG, "Attachement URI: " + logAttachment.toString());
				}
			} catch (Throwable ex) {
				// Report exceptions
				Log.w(TAG, "Error: " + ex.toString());
			}
			// If file is ok, attach it to feedback-email
			if (logAttachment != null)
				emailFeedbackIntent.putExtra(Intent.EXTRA_STREAM,
						logAttachment);
		}

		// Launch email intent
		try {
			// ACTION_SENDTO with a mailto: URI is offered only to email apps; when none is
			// installed, the failure is only logged and no draft opens.
			startActivity(emailFeedbackIntent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No email client available: " + e.toString());
		}
	}
	
	/**
	 * Does not change state itself; it posts the stop code so the mode reset and icon change run
	 * in the handler.
	 */
	private class LiveRadioStopBroadCastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.e(TAG, "receive live radio stop broadcast");
			if(null != handler)
			{
				handler.sendEmptyMessage(MESSAGE_UPDATE_LIVE_RADIO_TO_STOP);
			}
		}
		
	}
	
	/**
	 * Must be called while attached, because the icon is looked up through getActivity(). true
	 * shows the stop drawable and false shows the play drawable; if the icon view is missing,
	 * nothing changes.
	 */
	public void updateLiveRadioImage(boolean isPlaying){		
		final 	ImageView rivImage = (ImageView) getActivity().findViewById(R.id.settings_text_live_radio_img);
		if(null != rivImage){						
			if(isPlaying)
			{
				rivImage.setImageResource(R.drawable.settings_live_radio_stop_btn);				
			}
			else
			{
				rivImage.setImageResource(R.drawable.settings_live_radio_btn);
			}			
		}		
	}
}
