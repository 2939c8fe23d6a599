/*
 * Shows and plays a live radio stream for the current station while pausing news playback, and
 * leaves it for the news detail screen when asked. Heavy player work (release, create, prepare,
 * start) runs in order on one background thread, while each UI change is posted back through
 * mHandler as a message code. Broadcast receivers for a stop request, station changes,
 * connectivity and headset plugging, plus a call-state listener, drive restarts, pauses and exits.
 * They are registered in onActivityCreated and unregistered in onDestroy, and the player is
 * released again on detach.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.stations.StationBroadCastReceiver;
import com.ixrovex.tdv.rockoftalk.stations.StationManager;
import com.ixrovex.tdv.rockoftalk.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.rockoftalk.utils.LiveRadioRemoteControlClientManager;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveRadioFragment extends Fragment{

	public static final String FRAGMENT_TAG = "com.ixrovex.tdv.LiveRadioFragment";
	private static final String TAG = LiveRadioFragment.class.getSimpleName();
	private TDVHeaderRelativeLayout mHeader;//top bar view
	private ImageView mPlayBtn;
	private ProgressBar progressBar;
	private ImageView bufferingIV;
	private View mRetryIV;
	private LiveRadioStopBroadCastReceiver liveRadioStopBroadCastReceiver;
	/**
	 * Snapshot of the news manager's playing state, taken once in onActivityCreated and not
	 * refreshed elsewhere in this class.
	 */
	public boolean mIsNewsPlaying;
	private NewsPlayManager mNewsPlayManager;
	private Station currentStation;
	/**
	 * Message codes handled by mHandler; background callbacks send these instead of touching views
	 * from their own thread.
	 */
	private static final int WHAT_PLAY_STATUS = 1;
	private static final int WHAT_LOADING_STATUS = 2;
	private static final int WHAT_PROGRESSBAR_DETECTER = 3;
	private static final int MESSAGE_UPDATE_LIVE_RADIO_TO_STOP = 4;
	private static final int WHAT_PLAY_ERROR_STATUS = 5;
	AdView mAdView;
	/**
	 * True from onResume until onDetach.
	 */
	public boolean mIsShow;
	private ConnectionBroadcastReceiver connectionBroadcastReceiver;
	private StationBroadCastReceiver stationBroadCastReceiver;
	private StationManager mStationManager;
	/**
	 * A single worker thread runs queued tasks one at a time in order, so a release queued after a
	 * start waits until prepare() and start() have finished.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Network the stream was started on: 1 for Wi-Fi, 0 for mobile, -1 for none, as returned by
	 * returnNetworkType and reset by the connectivity receiver.
	 */
	private int playNetworkType;
	/**
	 * Set when a phone call pauses a playing stream, so the stream is rebuilt once the call ends.
	 */
	private boolean isPrePlay;
	private ImageView stationImageIV;
	private HeadSetReceiver headSetReceiver;
	/**
	 * Starts false, so an unplug broadcast only leaves live radio after a plug-in broadcast was
	 * seen.
	 */
	private boolean isHeadSet;
	private PhoneListener mPhoneListener;
	/**
	 * Created and released on the executor thread; also read from the main thread by onResume, the
	 * handler and the phone listener.
	 */
	public MediaPlayer mMediaPlayer;
	
	/**
	 * Delay in milliseconds before the detector retries while no player exists; it grows by 3000
	 * per retry, so retries come after 10000, 13000, 16000 and so on.
	 */
	private int timeInteval = 10000;
	
	/**
	 * A Handler built without an explicit Looper is bound to the thread constructing the fragment,
	 * so every branch below runs there and may update views.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == WHAT_PLAY_STATUS)
			{
				
				hideBuffering();
				if(getActivity() != null)
				    ((MainActivity)getActivity()).updateLiveRadioInMenus(true);
				// getActivity() can be null here even after the earlier check guarded only the
				// menu call, so the remote-control setup is kept inside the try.
				try
				{
					if(LiveRadioRemoteControlClientManager.getInstance() != null)
					{
						LiveRadioRemoteControlClientManager.getInstance().setMetadata("Live "+getActivity().getResources().getString(R.string.app_name), 3);
						LiveRadioRemoteControlClientManager.getInstance().registerRemoteControl();
					}
				}catch (Exception e) {
					Log.e(TAG,"handleMessage error, " + e.toString());
				}
			}
			else if(msg.what == WHAT_PLAY_ERROR_STATUS)
			{
				hideBuffering();
				if(mRetryIV != null)
					mRetryIV.setVisibility(View.VISIBLE);
				if(getActivity() != null)
				    ((MainActivity)getActivity()).updateLiveRadioInMenus(true);
			}
			else if(msg.what == WHAT_LOADING_STATUS)
			{
				showBuffering();
			}
			else if(msg.what == WHAT_PROGRESSBAR_DETECTER)
			{
				// With a playing player the detector just reports playing; with an existing but
				// idle player it stops and does not repost itself.
				if(mMediaPlayer != null)
				{
					try
					{
						if(mMediaPlayer.isPlaying())
						{
							mHandler.sendEmptyMessage(WHAT_PLAY_STATUS);
						}
					}
					catch (Exception e)
					{
						Log.e(TAG,e.getMessage());
					}
				}
				else
				{
					// No player exists yet, so the detector schedules itself again and widens the
					// wait for the next round.
					postDelayed( new Runnable(){
						@Override
						public void run() {
							mHandler.sendEmptyMessage(WHAT_PROGRESSBAR_DETECTER);
						}
					}, timeInteval);
					timeInteval += 3000;
				}
			}
			else if(msg.what == MESSAGE_UPDATE_LIVE_RADIO_TO_STOP)
			{
				// Remote control is dropped right away on this thread, while the player release is
				// queued behind any pending executor work.
				LiveRadioRemoteControlClientManager.getInstance().unregisterRemoteControl();
				mExecutorService.execute(new Runnable(){
					@Override
					public void run() {
						releaseLiveRadio();
					}		
				});
			}
			// request to (re)start the live radio
			else if (msg.what == 200000001)
			{
				playLiveRadio();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreateView()");
		// Inflates the layout and starts loading the ad; the other views are looked up later in
		// onActivityCreated.
		View rootview = inflater.inflate(R.layout.live_radio_fragment, container, false);
		mAdView = (AdView)rootview.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(TAG, "onActivityCreated()");

		if(NewsPlayApplication.getInstance() != null)
		{
			mStationManager = NewsPlayApplication.getInstance().getStationManager();
			if(mStationManager != null)
				currentStation = mStationManager.getCurrentStation();
		}
		// Views are found through the activity, whose hierarchy by now contains this fragment's
		// inflated layout.
		mPlayBtn = (ImageView) getActivity().findViewById(R.id.iv_live_radio_play);
		mRetryIV = getActivity().findViewById(R.id.iv_live_radio_retry);
		
		mHeader = (TDVHeaderRelativeLayout) getActivity().findViewById(R.id.tdv_header);
		if(mHeader.mNewsList != null)
			mHeader.mNewsList.setImageResource(R.drawable.icon_playlist_detail);

		stationImageIV= (ImageView) getActivity().findViewById(R.id.news_station_image_IV);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_live_radio_loading);
		bufferingIV = (ImageView) getActivity().findViewById(R.id.iv_live_radio_buffering);
		
		// Assumes the application instance exists here, unlike the guarded station-manager lookup
		// above.
		mNewsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		mIsNewsPlaying = mNewsPlayManager.isPlaying();
		liveRadioStopBroadCastReceiver = new LiveRadioStopBroadCastReceiver();
		stationBroadCastReceiver = new StationBroadCastReceiver(mHandler);
		connectionBroadcastReceiver = new ConnectionBroadcastReceiver();
		// Starts playback before the listeners and receivers are set up, so the first start does
		// not depend on any broadcast.
		playLiveRadio();
		setListener();
		
		try{
    		if(getActivity() != null)
    		{
    			IntentFilter intentFilter = new IntentFilter();
    			intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.LIVE.RADIO.STOP");
    			getActivity().registerReceiver(liveRadioStopBroadCastReceiver, intentFilter);
    			
    			IntentFilter intentFilterForStation = new IntentFilter();
    			intentFilterForStation.addAction(TDVConstants.BROADCAST_NEWS_STATION);
    			getActivity().registerReceiver(stationBroadCastReceiver, intentFilterForStation);
    			
    			// Connectivity changes decide whether the stream is restarted on a newly connected
    			// network.
    			getActivity().registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    			
    			registerHeadsetPlugReceiver();
    		}
		}catch (Exception e) {
			Log.e(TAG,"onActivityCreated(), " + e.toString());
		}
		// The call-state listener is registered outside the try, so a failure here is not caught
		// by it.
		TelephonyManager telephonyManager = (TelephonyManager) this.getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		mPhoneListener = new PhoneListener();
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void playLiveRadio()
	{
		Log.d(TAG,"playLiveRadio");
		// Retries the lookup in case it failed in onActivityCreated; without a station manager
		// there is nothing to play.
		if(mStationManager == null)
		{
			mStationManager = NewsPlayApplication.getInstance().getStationManager();
		}
		if(mStationManager == null)
		{
			Log.e(TAG,"playLiveRadio() mStationManager is null");
			return;
		}
		// When the activity was opened from a notification whose actionType is "Article", the
		// station named by the "stream" extra becomes current before the station is read below.
		Intent intent = (getActivity()).getIntent();
		if(intent != null && intent != null){
			if(intent.getBooleanExtra("notification", false)){
				if(intent.getStringExtra("actionType") != null){
					if("Article".equalsIgnoreCase(intent.getStringExtra("actionType"))){
						String stationUniqueName = intent.getStringExtra("stream");
						Log.d(TAG,"stationUniqueName: "+stationUniqueName);
						if(mStationManager != null){
							mStationManager.setCurrentStationByUniqueName(stationUniqueName);
						}
					}
				}
			}
		}
		if(mStationManager != null)
		currentStation = mStationManager.getCurrentStation();
		
		// Only a station that exists and is not news-selectable is streamed; otherwise the
		// fragment leaves live radio through existLiveStation.
		if(currentStation!= null && !currentStation.isNewsSelectable()){
			if(stationImageIV != null){
				stationImageIV.setVisibility(View.VISIBLE);
				stationImageIV.setImageResource(currentStation.imageResource);
				stationImageIV.invalidate();
			}
			
			// Pauses news before streaming starts so the two do not play together; onPrepared
			// pauses it again.
			pauseNews();
			// Recorded on the calling thread before the worker runs, so the connectivity receiver
			// compares against the network at start time.
			playNetworkType = returnNetworkType();
			mExecutorService.execute(new Runnable(){

				@Override
				public void run() {
					try{
						// Shows the buffering views through the handler, since this code runs on
						// the executor thread.
						mHandler.sendEmptyMessage(WHAT_LOADING_STATUS);
						// Any previous player is stopped and freed first, so a restart never
						// leaves two players alive.
						releaseLiveRadio();
						
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// Hands the new player to the application object before it is prepared.
						NewsPlayApplication.getInstance().registerLiveRadioMediaPlayer(mMediaPlayer);
						mMediaPlayer.setDataSource(currentStation.stationUrl);
						// The prepared callback pauses news again and posts WHAT_PLAY_STATUS to
						// hide buffering and mark live radio active.
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

							@Override
							public void onPrepared(MediaPlayer mp) {
								Log.d(TAG, "onPrepared");
								try
								{
									pauseNews();
									mHandler.sendEmptyMessage(WHAT_PLAY_STATUS);
								}
								catch (Exception e) 
								{
									Log.e(TAG, "mMediaPlayer onPrepared exception");
								}
							}
						});
						// Playback errors after setup show the retry view through
						// WHAT_PLAY_ERROR_STATUS.
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) 
							{
								Log.e(TAG, "MediaPlayer Play Radio Error");
								mHandler.sendEmptyMessage(WHAT_PLAY_ERROR_STATUS);
								return false;
							}
						});
						// prepare() blocks this worker thread until the stream is ready or fails;
						// a failure lands in the catch below and shows retry.
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					}
					catch(Exception e)
					{
						mHandler.sendEmptyMessage(WHAT_PLAY_ERROR_STATUS);
						Log.e(TAG, "Play Live Radio, " + e.toString());
					}
				}
			}
			);
		}else{
			Log.e(TAG,"playLiveRadio() current Station is null");
			// Reached with no current station or a news-selectable one, which sends the user back
			// to news detail.
			existLiveStation();
		}
	}
	
	private void pauseNews()
	{
		if((mNewsPlayManager != null) && (mNewsPlayManager.isPlaying()))
		{
			mNewsPlayManager.pauseNews();
		}
	}
	
	private void setListener()
	{
		if(mPlayBtn != null)
		{
			// The play button leaves live radio rather than toggling playback.
			mPlayBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try
					{
						existLiveStation();
					}
					catch (Exception e) {
						Log.e(TAG, "mPlayBtn click exception, " + e.toString());
					}
				}
			});
		}
		if(mRetryIV != null)
		{
			mRetryIV.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try
					{
						// Hides retry before restarting; showBuffering would hide it too once the
						// worker posts the loading message.
						mRetryIV.setVisibility(View.GONE);
						playLiveRadio();	
					}
					catch (Exception e) {
						Log.e(TAG, "mRetryIV click exception, " + e.toString());
					}
				}
			});
		}
	}
	
	/**
	 * Leaves live radio. It releases the player on the executor, swaps in the news detail
	 * fragment (reusing one found by tag), clears the current station, and hands remote control
	 * and lock screen back to news playback.
	 */
	private void existLiveStation()
	{
		mExecutorService.execute(new Runnable(){
			@Override
			public void run() {
				releaseLiveRadio();
			}
		});
		
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		// Reuses an existing news detail fragment found by tag instead of building a second one.
		Fragment fragment = fm.findFragmentByTag("com.ixrovex.tdv.NewsDetail");
		if(fragment == null)
			fragment = new NewsDetailFragment();

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
		ft.replace(R.id.content_frame,fragment, "com.ixrovex.tdv.NewsDetail");
		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, where commit() would throw.
		ft.commitAllowingStateLoss();

		((MainActivity)getActivity()).updateLiveRadioInMenus(false);
		// Clearing the station makes the next playLiveRadio take the exit path unless a station is
		// set again.
		if(mStationManager != null)
		{	
			mStationManager.releaseCurrentStation();
		}
		
		try
		{
			LiveRadioRemoteControlClientManager.getInstance().unregisterRemoteControl();
		}
		catch(Exception e)
		{
			Log.e(TAG, "LiveRadioRemoteControlClientManager.getInstance().unregisterRemoteControl() error");
		}
		
		// News playback takes back the lock screen once live radio's remote control is gone.
		NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		if(newsPlayManager != null)
		{
			newsPlayManager.registerLockScreen();
		}
	}
	
	private void releaseLiveRadio()
	{
		try
		{
			if(mMediaPlayer != null)
			{
				// Only a playing player is stopped; reset and release then run in either case, and
				// the field is cleared so later checks see no player.
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.stop();
				}
				Log.e(TAG, "mMediaPlayer.release();");
				mMediaPlayer.reset();
				mMediaPlayer.release();
				Log.e(TAG, "mMediaPlayer.release() done ;");
				mMediaPlayer = null;
			}
		}
		catch (IllegalStateException e) 
		{
			Log.e(TAG, "releaseLiveRadio() IllegalStateException ");
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		mIsShow = true;
		Log.d(TAG, "onResume()");
		try{
			// Re-posts the playing state so the buffering views match a stream that kept playing
			// while the fragment was hidden.
			if(mMediaPlayer != null)
			{
				if(mMediaPlayer != null)
					if(mMediaPlayer.isPlaying())
						if(mHandler != null)
						mHandler.sendEmptyMessage(WHAT_PLAY_STATUS);
				Log.d(TAG, "mMediaPlayer.isPlaying() : " + mMediaPlayer.isPlaying());
			}
		}
		catch (Exception e) {
			Log.e(TAG,"onResume(), " + e.toString());
		}
		// Always starts the detector, which keeps polling while no player exists and ends once one
		// is found.
		mHandler.sendEmptyMessage(WHAT_PROGRESSBAR_DETECTER);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() 
	{
		// Each receiver is unregistered in its own try, so one failure does not stop the others
		// from being removed.
		if(getActivity() != null)
		{
			if(liveRadioStopBroadCastReceiver != null)
			{
				try
				{
					getActivity().unregisterReceiver(liveRadioStopBroadCastReceiver);
				}
				catch (Exception e) {
					Log.e(TAG,"onDestroy(), " + e.toString());
				}
			}
			
			if(stationBroadCastReceiver != null)
			{
				try
				{
					getActivity().unregisterReceiver(stationBroadCastReceiver);
				}
				catch (Exception e) {
					Log.e(TAG,"onDestroy(), " + e.toString());
				}
			}
			
			if(connectionBroadcastReceiver != null)
			{
				try
				{
					getActivity().unregisterReceiver(connectionBroadcastReceiver);
				}
				catch (Exception e) {
					Log.e(TAG,"onDestroy(), " + e.toString());
				}
			}
			if(headSetReceiver != null){
				try{
					getActivity().unregisterReceiver(headSetReceiver);
				}catch (Exception e) {
					Log.e(TAG,"onDestroy(), " + e.toString());
				}
			}
			// LISTEN_NONE stops call-state callbacks to this listener.
			if(mPhoneListener != null){
				TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		// Cleanup runs before super.onDestroy(), while getActivity() still returns the activity.
		super.onDestroy();
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		mIsShow = false;
		// Release is queued on the executor, so it runs after any pending start task.
		mExecutorService.execute(new Runnable(){

			@Override
			public void run() {
				releaseLiveRadio();
			}		
		});
	}
	
	public void showBuffering()
	{
		if(progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		if(bufferingIV != null)
		{
			bufferingIV.setVisibility(View.VISIBLE);
		}
		// Starting to buffer hides retry, while hideBuffering leaves retry alone so the error
		// branch can show it.
		if(mRetryIV != null)
		{
			mRetryIV.setVisibility(View.GONE);
		}
			
	}
	
	public void hideBuffering()
	{
		if(progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
		if(bufferingIV != null)
		{
			bufferingIV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restarts the stream when a different network connects than the one it was started on.
	 * Example: started on Wi-Fi (playNetworkType 1), Wi-Fi drops and mobile is connected, so the
	 * Wi-Fi check fails, the mobile check matches 1, and playLiveRadio runs and records 0.
	 */
	class ConnectionBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean wifi = false;
			boolean mobile = false;
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(netWorkInfo != null){
				wifi = netWorkInfo.isConnected();
				Log.d(TAG,"wifi == "+wifi);
				// ConnectivityManager.TYPE_MOBILE is 0 and TYPE_WIFI is 1, matching the values
				// returnNetworkType stores.
				if(netWorkInfo.isConnected() && (playNetworkType == ConnectivityManager.TYPE_MOBILE || playNetworkType == -1)){
					playLiveRadio();
					return;
				}
			}
			netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(netWorkInfo != null){
				mobile = netWorkInfo.isConnected();
				Log.d(TAG,"mobile == "+mobile);
				if(netWorkInfo.isConnected() && (playNetworkType == ConnectivityManager.TYPE_WIFI || playNetworkType == -1)){
					playLiveRadio();
					return;
				}
				
			}
			// With neither network connected, playNetworkType becomes -1, so whichever network
			// connects next triggers a restart.
			if(!wifi && !mobile){
				playNetworkType = -1;
				Toast.makeText(getActivity(), "please check your network!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Prefers Wi-Fi: returns 1 when Wi-Fi is connected, else 0 when mobile is connected, else -1.
	 */
	public int returnNetworkType(){
		int type = -1;
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(netWorkInfo == null || !netWorkInfo.isConnected()){
			netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(netWorkInfo != null && netWorkInfo.isConnected()){
				type = 0;
			}
		}else{
			type = 1;
		}
		return type;
	}
	
	private void registerHeadsetPlugReceiver(){
		headSetReceiver = new HeadSetReceiver();
		IntentFilter filter = new IntentFilter();
		// Headset plug broadcasts carry a "state" extra of 0 for unplugged and 1 for plugged.
		filter.addAction("android.intent.action.HEADSET_PLUG");
		getActivity().registerReceiver(headSetReceiver, filter);
	}
	
	class HeadSetReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(intent.hasExtra("state")){
					if(intent.getIntExtra("state", 0) == 0){
						Log.i(TAG, "headset not connected");
						// Leaves live radio only on a plugged-to-unplugged change, then records
						// the unplugged state.
						if(isHeadSet){
							existLiveStation();
						}
						isHeadSet = false;
					}else if(intent.getIntExtra("state", 0) == 1){
						Log.i(TAG, "headset connected");
						isHeadSet = true;
					}
				}
			}

		}
	}
	
	private class LiveRadioStopBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.e(TAG, "receive live radio stop broadcast in liveRadioFragment");
			// Forwards the stop request to the handler so remote-control and release work start
			// from the handler's thread.
			if(mHandler != null)
			{
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_LIVE_RADIO_TO_STOP);
			}
		}
	};
	
	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// After a call ends, a stream paused by the call is rebuilt through playLiveRadio
			// rather than resumed, and news is told the call is over.
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPrePlay) {
					playLiveRadio();
				}
				
				if (mNewsPlayManager != null) {
					mNewsPlayManager.setNativePhoneGoing(false);

				}
				isPrePlay = false;
				break;
			// Ringing or an active call pauses a playing stream and marks it for restart; news is
			// told a call is in progress.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					if (mMediaPlayer != null
							&& mMediaPlayer.isPlaying()) {
						isPrePlay = true;
						mMediaPlayer.pause();
					}

					if (mNewsPlayManager != null) {
						mNewsPlayManager.setNativePhoneGoing(true);
					}
				} catch (Exception e) {
					Log.e(TAG,
							"on live radio ,call is coming.but pause failed");
				}
				break;
			// Any other state tells news that no call is in progress.
			default:
				if (mNewsPlayManager != null) {
					mNewsPlayManager.setNativePhoneGoing(false);
				}
				break;
			}
		}
	}
}
