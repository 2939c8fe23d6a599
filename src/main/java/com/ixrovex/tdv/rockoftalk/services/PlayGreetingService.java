/*
 * Plays a startup audio sequence through one reused MediaPlayer: a greeting chosen by brand, then
 * a traffic report, then each queued quick update file, and then stops the service. Each step
 * starts the next one from its completion or error listener, or directly from its catch block, so
 * control moves greeting, optional interlude music, local greeting, traffic, quick updates, then
 * notifyGreetingDone. The steps share the player, the quick update index, the static sIsPlaying
 * flag and several application-wide flags. Start intents carry an "operation" extra to resume or
 * pause, and onDestroy releases the player and broadcasts NOTIFICATION.
 */
package com.ixrovex.tdv.rockoftalk.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingHelper;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.MusicManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.ui.QuickUpdateBroadcastSender;
import com.ixrovex.tdv.rockoftalk.utils.CacheFileUtils;
import com.ixrovex.tdv.rockoftalk.utils.ReloadHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayGreetingService extends Service 
{

	/**
	 * Action of the local broadcast sent from onDestroy, so listeners learn that the greeting
	 * sequence has ended.
	 */
	public static final String NOTIFICATION = "com.ixrovex.tdv.rockoftalk.greetingservice";
	
	private static final String TAG = PlayGreetingService.class.getSimpleName();
	
	/**
	 * The one player used by every step; most steps reset it before loading a new source, while
	 * the traffic step releases it and creates a new one.
	 */
	private MediaPlayer greetingPlayer;
	private NewsPlayManager newsPlayManager;
	private QuickUpdateManager quickUpdateManager;
	private Cursor cursor;
	
	/**
	 * Static, so other classes can read it without binding; set true on every start command, false
	 * on pause and in onDestroy.
	 */
	public static boolean sIsPlaying = false;
	private GreetingManager greetingManager;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}

	/**
	 * Position in the quick update file list; playQuickUpdate sets it, and its listeners advance
	 * it before chaining to the next file.
	 */
	int index = 0;

	public void onCreate() {
		Log.d(TAG, "onCreate()...");
		super.onCreate();
		// The player must exist before the brand branch below, because every play method works
		// through getGreetingPlayer().
		setGreetingPlayer(new MediaPlayer());
		
		// needed before playback starts, a failed greeting falls through to playQuickUpdate() right away
		newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		
		// Three brands take the personalized greeting path, the ABQ brand plays its bundled intro,
		// and every other brand plays the co-brand text-to-speech file.
		if (BrandUtils.isNewsbeatIndia() 
				|| BrandUtils.isNewsbeat()
				|| BrandUtils.isNewsp()
				) 
		{
			playMaleGreeting();
		}
		else if (BrandUtils.isNewsABQ()) 
		{
			playABQBrand();
		}
		else 
		{
			playCoBrand();
		}
		
		// Marked as playing after the chain has started; onDestroy clears the mark through the
		// same field.
		greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
		if (greetingManager != null) 
		{
			greetingManager.setGreetingPlaying(true);
		} 
		
	}
	
	/**
	 * Plays the bundled intro clip and hands off to playTraffic when it completes; an exception
	 * skips straight to the traffic step.
	 */
	private synchronized void playABQBrand() 
	{
		try
		{
			Log.d(TAG, "playABQBrand()");
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.abqfm_intro);
			
			if (null != afd) 
			{
				getGreetingPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				
				// setDataSource has already been given the descriptor, so the resource handle is
				// closed before prepare.
				afd.close();
				
				getGreetingPlayer().prepare();
				getGreetingPlayer().start();
				
				getGreetingPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{
						if (NewsPlayApplication.getInstance().getNewsPlayManager().getNewsPlayState() == NewsPlayState.PAUSE) 
						{
							pause();
						}
					}
				});
				
				getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						playTraffic();
					}
				});
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "playCoBrand(), " + e.toString());
			playTraffic();
		}
	}
	
	/**
	 * Plays a text-to-speech file stored in the greeting directory, then the female clip; a
	 * missing file or a playback exception goes to traffic instead.
	 */
	private synchronized void playCoBrand() 
	{
		try
		{
			
			Log.d(TAG, "playCoBrand()");
			String ttsFileName = GreetingHelper.getCoBrandTTSWithName(this);
			// The path is plain string concatenation, so getGreetingPath must already end with a
			// separator.
			final File file = new File(GreetingManager.getGreetingPath(this) + ttsFileName);
			FileInputStream fis = new FileInputStream(file);
			// The stream is closed in finally once its descriptor has been handed over, and also
			// when setDataSource throws; the outer catch then moves on to traffic.
			try {
				getGreetingPlayer().setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			
			getGreetingPlayer().prepare();
			getGreetingPlayer().start();
			
			getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					playFemale();
				}
			});
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "playCoBrand(), " + e.toString());
			playTraffic();
		}
	}
	
	/**
	 * Plays the bundled female clip after the co-brand speech and then moves on to traffic.
	 */
	private synchronized void playFemale() 
	{
		try
		{
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.female);
			if (null != afd) 
			{
				// reset is required because the player still holds the finished co-brand source,
				// and setDataSource is not allowed in that state.
				getGreetingPlayer().reset();
				getGreetingPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				
				getGreetingPlayer().prepare();
				getGreetingPlayer().start();
				
				getGreetingPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{	
						if (NewsPlayApplication.getInstance().getNewsPlayManager().getNewsPlayState() == NewsPlayState.PAUSE) 
						{
							pause();
						}
					}
				});
				
				getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						playTraffic();
					}
				});
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "playFemale(), " + e.toString());
			playTraffic();
		}
	}


	
	/**
	 * Newsbeat India skips the greeting entirely; a missing user or first name falls back to the
	 * time-of-day greeting; otherwise the name speech file plays, then interlude music.
	 */
	protected synchronized void playMaleGreeting() 
	{
		try
		{
			Log.d(TAG, "playMaleGreeting()");
			if (BrandUtils.isNewsbeatIndia()) 
			{
				playTraffic();
				return;
			}
			
			User currentUser = UserHelper.getCurrentUser(this);
			
			if (null == currentUser 
					|| TextUtils.isEmpty(currentUser.getFirstName()))
			{
				playLocalGreeting();
				return;
			}
			
			String hiName = GreetingHelper.getTTSWithName(this);
			final File file = new File(GreetingManager.getGreetingPath(this) + hiName);
			Log.d(TAG, "file path: " + file.getName());
			
			FileInputStream fis = new FileInputStream(file);
			try {
				getGreetingPlayer().setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			
			getGreetingPlayer().prepare();
			getGreetingPlayer().start();
			
			getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
						playInterludeMusic();
				}
			});
			
			// Returning true marks the error as handled, so the completion listener does not also
			// fire and the local greeting is started only once.
			getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					playLocalGreeting();
					return true;
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "playMaleGreeting(), " + e.toString());
			playLocalGreeting();
		}
	}
	
	/**
	 * When the music themes preference is on, plays a random interlude from the assets; every
	 * path, whether success, error, exception or preference off, ends in playLocalGreeting.
	 */
	private synchronized void playInterludeMusic() 
	{
		 boolean interlude = SharedPreferenceHelper.getMusicThemes(NewsPlayApplication.getInstance());
		 if(interlude)
		 {
				AssetFileDescriptor fileDescriptor = null;
				try {
					String musicName = MusicManager.getInstance().getRandomInteludeMusic();
					// The name returned by MusicManager has no extension, so ".mp3" is appended
					// before the asset lookup.
					musicName += ".mp3";
					fileDescriptor = NewsPlayApplication.getInstance()
							.getApplicationContext().getAssets()
							.openFd(musicName);
					getGreetingPlayer().reset();
					getGreetingPlayer().setDataSource(
							fileDescriptor.getFileDescriptor(),
							fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());

					getGreetingPlayer().prepare();
					getGreetingPlayer().start();

					getGreetingPlayer()
							.setOnCompletionListener(
									new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
											playLocalGreeting();
										}
									});

					getGreetingPlayer().setOnErrorListener(
							new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp,
										int what, int extra) {
									playLocalGreeting();
									return true;
								}
							});
							
				} catch (Exception e) {
					playLocalGreeting();
				} finally {
					// Runs on both the success and the failure path; a close error is only logged
					// and does not interrupt playback.
					if (fileDescriptor != null) {
						try {
							fileDescriptor.close();
						} catch (IOException e) {
							Log.e(TAG, "fileDescriptor.close() error");
						}
					}
				}
		 }
		 else
		 {
			 playLocalGreeting();
		 }
	 }

	/**
	 * Plays a bundled greeting whose resource GreetingHelper picks from the current time, then
	 * moves on to traffic; any exception goes straight to traffic.
	 */
	protected synchronized void playLocalGreeting() 
	{
		try
		{
			Log.d(TAG, "playLocalGreeting()");
			
			// Only logs the player state; nothing is stopped here, and the reset below discards
			// the current source.
			if (null != getGreetingPlayer()
					&& !getGreetingPlayer().isPlaying()) 
			{
				Log.d(TAG, "getGreetingPlayer().isPlaying(): "+getGreetingPlayer().isPlaying());
			}
			
			AssetFileDescriptor afd = getResources().openRawResourceFd(GreetingHelper.getGreetingResourceIdByCurrentTime());
			if (null != afd) 
			{
				getGreetingPlayer().reset();
				getGreetingPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				
				getGreetingPlayer().prepare();
				getGreetingPlayer().start();
				
				getGreetingPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{	
						if (NewsPlayApplication.getInstance().getNewsPlayManager().getNewsPlayState() == NewsPlayState.PAUSE) 
						{
							pause();
						}
					}
				});
				
				getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						playTraffic();
					}
				});
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "playLocalGreeting(), " + e.toString(), e.getCause());
			playTraffic();
		}
	}
	
	//play traffic report
	protected synchronized void playTraffic() 
	{
		// Plays the traffic report, or skips to the quick updates when traffic cannot play yet or
		// is not prepared; any exception also falls through to the quick updates at the current
		// index.
		try
		{
			Log.d(TAG, "playTraffic()");
			// Acts only when there is no player or it is not playing; if a clip is still playing,
			// the method returns without doing anything.
			if ((greetingPlayer != null && !greetingPlayer.isPlaying()) 
					|| greetingPlayer == null ) 
			{
					// When ReloadHelper refuses traffic, the quick updates start from the current
					// index instead.
					if (!ReloadHelper.trafficCanPlay(NewsPlayApplication.getInstance().getApplicationContext())) 
					{
						Log.d(TAG, "Don not play traffic, < 30 seconds");
						playQuickUpdate(index);
						return;
					}		
					if (NewsPlayApplication.getInstance().getGreetingManager().isTrafficPrepareDone)
					{
						String trafficFileFullPath = NewsPlayApplication.getInstance().getGreetingManager().getTrafficFileFullPath();
						Log.d(TAG, "The traffic file full path is:"+trafficFileFullPath);
						//for oklahoman, play the no-incidents clip when there is no traffic file
						String packageName = NewsPlayApplication.getInstance().getBrandPackageName();
						// Brand is detected by package name substring: oklahoman plays the traffic
						// file or the no-incidents clip, newsplay and rockoftalk play traffic only
						// when a file path exists, and any other package ends the service with
						// neither traffic nor quick updates.
						if (packageName.contains("oklahoman")) {
							QuickUpdateBroadcastSender.sendTrafficBroadcast(this);
							// The old player is released and replaced with a fresh one, and the
							// traffic prepare time is recorded before playback.
							releaseGreetingPlayer();

							ReloadHelper.updateGeoTrafficPrepareTime(NewsPlayApplication
									.getInstance().getApplicationContext());
							greetingPlayer = new MediaPlayer();
							// The stream type is set before setDataSource and prepare, the only
							// time the player accepts it.
							greetingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							if (TextUtils.isEmpty(trafficFileFullPath)) {
								AssetFileDescriptor afd = getResources()
										.openRawResourceFd(R.raw.notrafficincidents);
								if (afd == null) {
									return;
								}
								greetingPlayer.setDataSource(afd.getFileDescriptor(),
										afd.getStartOffset(), afd.getLength());
								afd.close();
								greetingPlayer.prepare();
							}
							
							else {
								greetingPlayer.setDataSource(trafficFileFullPath);
								greetingPlayer.prepare();
							}
							
							// Playback starts from this callback rather than inline; the isPlaying
							// check keeps a running player from being started again.
							greetingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						        
					            public void onPrepared(MediaPlayer mediaplayer) {
					               if (mediaplayer!=null && !mediaplayer.isPlaying()) {
					            	   mediaplayer.start();
					    			}
					            }
					        });

						} 
						//for newsplay
						else if (packageName.contains("newsplay") || packageName.contains("rockoftalk")) {
							if (TextUtils.isEmpty(trafficFileFullPath)) {
								// Without a traffic file there is nothing to play for these
								// brands, so the service stops here instead of going on to the
								// quick updates.
								notifyGreetingDone();
							}
							else {
								QuickUpdateBroadcastSender.sendTrafficBroadcast(this);
								releaseGreetingPlayer();

								ReloadHelper.updateGeoTrafficPrepareTime(NewsPlayApplication
										.getInstance().getApplicationContext());
								greetingPlayer = new MediaPlayer();
								greetingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								greetingPlayer.setDataSource(trafficFileFullPath);
								greetingPlayer.prepare();
								
								greetingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							        
						            public void onPrepared(MediaPlayer mediaplayer) {
						               if (mediaplayer!=null && !mediaplayer.isPlaying()) {
						            	   mediaplayer.start();
						    			}
						            }
						        });
							}

						}
						else {
							notifyGreetingDone();
						}
						// Attached to whichever player is current, which is the new one when a
						// traffic branch created it; on completion it deletes the traffic cache
						// file, starts the quick updates and records the traffic play time.
						getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
						{
							@Override
							public void onCompletion(MediaPlayer mp) 
							{
								CacheFileUtils.deleteQuickUpdateCacheFile(new StringBuilder(
										trafficFileFullPath));
								playQuickUpdate(index);
								ReloadHelper.updateGeoTrafficPlayTime(NewsPlayApplication
										.getInstance().getApplicationContext());
							}
						});
						
						  // Any playback error skips to the quick updates; returning true keeps
						  // the completion listener from running as well.
						  getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
					    	 @Override
					            public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
					    		 playQuickUpdate(index);
					                return true;
					            }
					    });
						
					} 
				else 
				{
					//If there is no traffic report ready to be played, 
					//play the quick updates
					playQuickUpdate(index);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "playTraffic(), " + e.getMessage(), e.getCause());
			playQuickUpdate(index);
		}
	}
	
	/**
	 * Exceptions from stop, reset or release are only logged; the field is not cleared, and
	 * callers assign a new player right after.
	 */
	private void releaseGreetingPlayer()
	{
	    if (greetingPlayer != null)
	    {
	        try
	        {
	            greetingPlayer.stop();
	            greetingPlayer.reset();
	            greetingPlayer.release();
	        }
	        catch (Exception e)
	        {
	            Log.e(TAG, "release mediaplay error: " + e.toString());
	        }
	    }
	}
	
	/**
	 * Requests the service's own stop; the cleanup and the end broadcast happen in onDestroy.
	 */
	private void notifyGreetingDone()
	{
		Log.d(TAG, "Play greeting - done");
		stopSelf();
	}
	
	@Override
	//like onStart, call the method every time received a Intent
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Operation 1 resumes and 2 pauses; a missing intent, a missing extra or any other value
		// is ignored, and START_NOT_STICKY keeps the service from being recreated after it is
		// killed.
		Log.d(TAG, "On start command greeting");
		
		
		// Set even for a pause command; pause() then clears it again.
		sIsPlaying = true;
		if (intent != null) {
			int op = intent.getIntExtra("operation", -1);
			if (op != -1) {
				switch (op) {
				case 1:
					play();
					break;
				case 2:
					pause();
					break;
				}
			}
		}
		return Service.START_NOT_STICKY;
	}
	private void playQuickUpdate(int listIndex)
	{ 
		// Plays the quick update file at listIndex and chains itself from the completion listener.
		// With 3 files the index goes 0, 1, 2, then reaches 3, which equals the size, so the lists
		// are cleared and the service stops.
		index = listIndex;
		// Read again on every call, so the size checks below see the manager's current lists.
		quickUpdateManager = newsPlayManager.getQuickUpdateManager();
		if (quickUpdateManager != null && quickUpdateManager.getGenericQuickUpdateFileListSize() > 0 && index < quickUpdateManager.getGenericQuickUpdateFileListSize())
		{
			try
			{
				getGreetingPlayer().reset();
				getGreetingPlayer().setDataSource(quickUpdateManager.getQuickUpdateListFile(index));
				// Registered before prepare(); on prepare the clip pauses if the app state is
				// PAUSE, otherwise a broadcast announces the item.
				getGreetingPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mediaplayer)
					{
						Log.d(TAG, "playQuickUpdate() -> onPrepared");
						
						if (NewsPlayApplication.getInstance().getNewsPlayManager().getNewsPlayState() == NewsPlayState.PAUSE) 
						{
							pause();
						}
						else
						{
							// Files whose path contains "summary" are played without the quick
							// update broadcast.
							if (!quickUpdateManager.getQuickUpdateListFile(index).contains("summary")) { //is  quickUpdate
								QuickUpdateBroadcastSender.sendQuickUpdateBroadcast(PlayGreetingService.this, index);
							}
						}
					}
				});
				getGreetingPlayer().prepare();
				getGreetingPlayer().start();
				getGreetingPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) 
					{
						// The bound is checked again before deleting, since the cache file is
						// looked up by the same index.
						if (index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
							CacheFileUtils.deleteQuickUpdateCacheFile(new StringBuilder(
									quickUpdateManager.getQuickUpdateListFile(index)));
						}
						
						
						/*Send the listen request only if
						 * 1. The listed file exist which has been played
						 * 2. The  list id has inserted into the table GenericQuickUpdate before
						 */
						if (quickUpdateManager.getGenericQuickUpdateIdListSize()>0
								&&index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
							
							// The listen request uses the id stored at the same index as the file
							// just played.
							sendQuickUpdateListenRequest(quickUpdateManager.getQuickUpdateListId(index));
						}
						else {
							quickUpdateManager.clearGenericQuickUpdateIdList();
						}
						// After advancing, reaching the end clears the ready flags, the file,
						// image and id lists, and the static file holder, and then stops the
						// service.
						index++;
						if (index >= quickUpdateManager.getGenericQuickUpdateFileListSize())
						{
							if (NewsPlayApplication.readyToPlayBreakingNews) {
								NewsPlayApplication.readyToPlayBreakingNews = false;
							}
							NewsPlayApplication.readyToPlayQuickUpdate = false;
							QuickUpdateTask.quickUpdateFiles = null;
							quickUpdateManager.clearGenericQuickUpdateFileList();
							quickUpdateManager.clearGenericQuickUpdateImageList();
							quickUpdateManager.clearGenericQuickUpdateIdList();
							notifyGreetingDone();
						}
						else
						{
							playQuickUpdate(index);
						}
					}
				});
				  getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			    	 @Override
			            public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
			    		 // A failed file is skipped without deleting its cache or sending a listen
			    		 // request; at the end only the file list is cleared, not the image or id
			    		 // lists.
			    		 index++;
							if (index >= quickUpdateManager.getGenericQuickUpdateFileListSize())
							{
								if (NewsPlayApplication.readyToPlayBreakingNews) {
									NewsPlayApplication.readyToPlayBreakingNews = false;
								}
								quickUpdateManager.clearGenericQuickUpdateFileList();
								NewsPlayApplication.readyToPlayQuickUpdate = false;
								QuickUpdateTask.quickUpdateFiles = null;
								notifyGreetingDone();
							}
							else
							{
								playQuickUpdate(index);
							}
			                return true;
			            }
			    });
			} catch (IllegalArgumentException e) {
				// Any setup failure ends the whole sequence rather than moving on to the next
				// file.
				notifyGreetingDone();
				e.printStackTrace();
			} catch (SecurityException e) {
				notifyGreetingDone();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				notifyGreetingDone();
				e.printStackTrace();
			} catch (IOException e) {
				notifyGreetingDone();
				e.printStackTrace();
			}
		}
		else {
			// No manager, an empty list, or an index already past the end all end the service.
			notifyGreetingDone();
		}
		
	}
		
	/**
	 * Send QuickUpdate/Breaking News listen request to server
	 * @param id
	 */
	protected void sendQuickUpdateListenRequest(final String id) 
	{
		// Sent only while connected, on a new background thread; without a current user nothing is
		// sent, and the type, action and value arguments are fixed.
		if (NewsPlayNetworkManager.isConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					User user = UserHelper.getCurrentUser(getApplicationContext());
					if (user == null) {
						return;
					}
					RecordUserActionRequest.sendSingleRequest(
							user.userId, id, "QUICKUPDATE",
							"Listen", "100",
							System.currentTimeMillis());
				}
			}).start();
		}

	}
	
	@Override
	public void onDestroy() 
	{
		Log.d(TAG, "Destroying greeting service");
		try
		{
			// Releases and clears the player and closes any open cursor; the finally block still
			// resets sIsPlaying and sends NOTIFICATION if a release step throws.
			if (getGreetingPlayer() != null) 
			{
				getGreetingPlayer().release();
				setGreetingPlayer(null);
			}
			if (cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
				cursor = null;
			}
			
			if (greetingManager != null) 
			{
				// Clears the playing mark that onCreate set, so the greeting manager no longer
				// reports a greeting in progress.
				greetingManager.setGreetingPlaying(false);
			}
		}
		finally
		{
			sIsPlaying = false;
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(NOTIFICATION));
		}
		
		
		
		super.onDestroy();
	}
	//pause the greeting
	private synchronized void pause() 
	{
		// Besides pausing the player, records PAUSE in the play manager; the prepared listeners
		// check that state, so clips loaded later start paused as well.
		Log.d(TAG, "pause()...");
		if (null != getGreetingPlayer()) 
		{
			Log.d(TAG, "getGreetingPlayer().isPlaying(): "+getGreetingPlayer().isPlaying());
		}
		if (null != getGreetingPlayer()) 
		{
			getGreetingPlayer().pause();
			NewsPlayApplication.getInstance().getNewsPlayManager().setNewsPlayState(NewsPlayState.PAUSE);
			sIsPlaying = false;
		}
	}

	//resume the greeting
	private synchronized void play() 
	{
		// Resumes the current player and records PLAY; sIsPlaying is left alone because
		// onStartCommand has already set it.
		if (null != getGreetingPlayer()) 
		{
			getGreetingPlayer().start();
			NewsPlayApplication.getInstance().getNewsPlayManager().setNewsPlayState(NewsPlayState.PLAY);
		}
	}
	
	/**
	 * Synchronized on the service instance, the same lock the synchronized play methods hold.
	 */
	public synchronized MediaPlayer getGreetingPlayer() 
	{
		return greetingPlayer;
	}
	
	public synchronized void setGreetingPlayer(MediaPlayer greetingPlayer) 
	{
		this.greetingPlayer = greetingPlayer;
	}
}
