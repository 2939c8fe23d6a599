/*
 * A compound view that inflates the play-control layout and drives playback through the
 * application's shared NewsPlayManager. The play button toggles play and pause, the next button
 * skips ahead, and the third button forwards taps to a ShareListener. Listener callbacks and
 * broadcasts all post messages to one Handler, which updates the play icon and the round progress
 * bar. Playback position arrives as a "current_position" broadcast, is cached in progress and
 * copied onto the playing News, and skips read that cached value to report analytics before
 * switching stories. Receivers and manager listeners are registered when the view is attached and
 * removed when it is detached.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.PlayProgressChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.PlayStateChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.ShareListener;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;

/**
 * Widget for controlling news play, including play/pause, next and share buttons.
 * 
 */
public class PlayControl extends LinearLayout implements NextNewsChangeListener, LastNewsChangeListener, PlayStateChangeListener,
        PlayProgressChangeListener {
    private static final String TAG = PlayControl.class.getSimpleName();

    /**
     * Refreshed from the manager by sendSkipSignToServer just before a skip is reported; nothing
     * else keeps it in sync.
     */
    private News currentNews;
    /**
     * Fetched again in onAttachedToWindow; the playback actions do nothing while it is null.
     */
    private NewsPlayManager playManager;
    public ImageView playIV;
    public ImageView rewindIV;
    public ImageView playNextIV;
    public ProgressBar readSpeakerLoading;
    private RoundProgressBar roundProgressBar;
    private Handler handler;
    private ProgressBroadcastReceiver progressBroadcastReceiver;
    private Context context;
    /**
     * Last position from the progress broadcast, 0 when the extra is missing; read by
     * sendSkipSignToServer and getProgress.
     */
    private int progress;

    /**
     * Message codes for handler; NEXT_NEWS, LAST_NEWS and CLEAR_PROGRESS all reset the progress
     * ring to zero.
     */
    private static final int HANDLER_MESSAGE_NEXT_NEWS = 0;
    private static final int HANDLER_MESSAGE_UPDATE_CONTROL = 1;
    private static final int UPDATE_PROGRESS = 2;
    private static final int HANDLER_MESSAGE_LAST_NEWS = 3;
    private static final int HANDLER_MESSAGE_CLEAR_PROGRESS = 4;
    /**
     * Called by the third button; with no listener set, a tap on it does nothing.
     */
    ShareListener shareListener;
    private PlayControlCallback mPlayControlCallback;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener=shareListener;
    }

    /**
     * Lets the host steer a skip: animationUpdate makes playNext and playLast return without
     * switching, needNotify switches with notification, and any other status switches without it.
     */
    public interface PlayControlCallback {
        TDVConstants.FlingStatus needFling();
    }

    public void setPlayControlCallback(PlayControlCallback playControlCallback) {
        this.mPlayControlCallback = playControlCallback;
    }

    public void clearPlayControlCallback() {
        mPlayControlCallback = null;
    }

    /**
     * Local receiver that shows or hides the readSpeakerLoading spinner for the two loading
     * actions and ignores any other action.
     */
    BroadcastReceiver mLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW".equals(intent.getAction())) {
                if (readSpeakerLoading != null) {
                    readSpeakerLoading.setVisibility(View.VISIBLE);
                }
            } else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE".equals(intent.getAction())) {
                if (readSpeakerLoading != null) {
                    readSpeakerLoading.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Unlike the attribute constructor, this one inflates nothing and leaves context, handler,
     * playManager and the view fields null.
     */
    public PlayControl(Context context) {
        super(context);
    }

    /**
     * Layout constructor: registers the loading receiver, inflates R.layout.play_control into this
     * view, builds the handler and wires the button clicks.
     */
    public PlayControl(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        final Context cxt = context;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW");
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE");
        // Registered at construction so loading broadcasts are handled before the view is
        // attached.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mLoadingReceiver, intentFilter);

        // Created here but registered with the context only once the view is attached.
        progressBroadcastReceiver = new ProgressBroadcastReceiver();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.play_control, this);
        readSpeakerLoading = (ProgressBar) view.findViewById(R.id.readSpeakerLoading);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
        // Handler bound to the constructing thread's looper; callbacks and broadcasts route their
        // UI updates through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HANDLER_MESSAGE_NEXT_NEWS:
                case HANDLER_MESSAGE_LAST_NEWS:
                case HANDLER_MESSAGE_CLEAR_PROGRESS: {
                    if (roundProgressBar != null) {
                        roundProgressBar.setProgress(0);
                        roundProgressBar.invalidate();
                    }
                }
                    break;
                case HANDLER_MESSAGE_UPDATE_CONTROL:
                    updatePlayControl();
                    break;
                case UPDATE_PROGRESS:
                    if (roundProgressBar != null) {
                        // Values outside 0 to 100, such as -1 or 150, are dropped so the ring
                        // keeps its previous value.
                        if (msg.arg1 >= 0 && msg.arg1 <= 100) {
                            roundProgressBar.setProgress(msg.arg1);
                        }
                    }

                    break;
                default:
                    // illegal message handle
                }
            }
        };

        // Fetched here so clicks work before attachment.
        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        playIV = (ImageView) view.findViewById(R.id.play_iv);
        playIV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Broadcasts the application's ad-timer-expired action before toggling playback.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NewsPlayApplication.adTimerExpired));
                Log.i(TAG, "this.playIV  on click...");
                play(cxt);
            }
        });
        playNextIV = (ImageView) view.findViewById(R.id.play_next_iv);
        playNextIV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playNext(context);
            }
        });
        rewindIV = (ImageView) view.findViewById(R.id.rewind_iv);
        rewindIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (shareListener!=null){
					shareListener.onShare();
				}

            }
        });
		new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.e(TAG, "onDoubleTap========");
				if (playLast()) {
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.e(TAG, "onSingleTapConfirmed========");

				if (playManager != null) {
					if (playManager.isPlaying()) {
						playLast();
					} else {
						onDoubleTap(e);
					}
				}

				return super.onSingleTapConfirmed(e);
			}
		});

	}

	/**
	 * Reports a skip, then asks the manager for the previous story; returns true only when the
	 * callback reports animationUpdate, in which case nothing is switched.
	 */
	public boolean playLast() {

        // With no callback set, the switch always notifies.
        boolean isNotify = true;
		if (mPlayControlCallback != null) {
			TDVConstants.FlingStatus flingStatus = mPlayControlCallback.needFling();

            if (flingStatus == TDVConstants.FlingStatus.animationUpdate) {
				return true;
			} else if (flingStatus == TDVConstants.FlingStatus.needNotify) {
				isNotify = true;
			} else {
				isNotify = false;
			}
		}
		if (playManager != null) {
            // Runs before the switch, so it reports the story skipped with its progress.
            sendSkipSignToServer();
			playManager.playLastNews(isNotify);
		}

		return false;
	}

    /**
     * Same decision flow as playLast, but it moves to the next story and returns nothing.
     */
    public void playNext(Context context) {
        boolean isNotify = true;
        if (mPlayControlCallback != null) {
            TDVConstants.FlingStatus flingStatus = mPlayControlCallback.needFling();

            if (flingStatus == TDVConstants.FlingStatus.animationUpdate) {
                return;
            } else if (flingStatus == TDVConstants.FlingStatus.needNotify) {
                isNotify = true;
            } else {
                isNotify = false;
            }
        }
        if (playManager != null) {
            // Must precede playNextNews so the report still names the story being left and its
            // progress.
            sendSkipSignToServer();
            playManager.playNextNews(isNotify);
        }
    }

	/**
	 * Reports a skip only mid-story: progress strictly between 0 and 99, the manager playing and a
	 * current story present. For example, progress 45 on a playing story sends the skip request
	 * when the brand permits it, a screen view with the story's custom dimensions and a Skip event
	 * valued 45, while progress 0 or 99 sends nothing.
	 */
	private void sendSkipSignToServer() {
		if (playManager != null) {
			currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
			if (progress > 0 && progress < 99 && playManager.isPlaying() && currentNews != null) {

				// send skip action to server
                if (BrandPermission.sendListenSkipSignal()) {
                    // Progress goes as a decimal string, so 45 becomes "45".
                    HttpUtils.createSkipActionRequest(String.valueOf(progress),
							currentNews.id);
				}

				// send google analytics
				Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();

				HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

				// Set custom dimensions of the skipped news.
                screenViewBuilder.setCustomDimension(1, currentNews.affiliateCode)
                        .setCustomDimension(2, currentNews.source)
                        .setCustomDimension(3, currentNews.id)
                        .setCustomDimension(4, currentNews.affiliate)
                        .setCustomDimension(5, currentNews.displayCategory)
                        .setCustomDimension(6, currentNews.author)
                        .setCustomDimension(7, currentNews.publishTime)
                        .setCustomDimension(8, BrandPermission.partnerId);
				// Dimension 9 is added only when the story has a voice name.
				if (!TextUtils.isEmpty(currentNews.voiceName)) {
					screenViewBuilder.setCustomDimension(9, currentNews.voiceName);
				}

                String userID = UserHelper.getCurrentUserID(context);

                // Dimension 13 carries the user id only when one exists; otherwise the screen view
                // is sent without it.
                if (!TextUtils.isEmpty(userID))
                    mTracker.send(screenViewBuilder.setCustomDimension(13, userID).build());
                else
                    mTracker.send(screenViewBuilder.build());

                mTracker.enableAdvertisingIdCollection(true);

				// Track skip event
				TrackerUtil.onEvent(context, "NEWSSTORY", "Skip", currentNews.id, (long) progress);
			}
		}
	}

	/**
	 * play or pause news
	 */
	public void play(Context cxt) {
		Log.d(TAG, "play()");
		if (playManager != null) {
			// When playing, pauses, logs a Pause event and clears keep-screen-on; otherwise starts
			// playback and keeps the screen on.
			if (playManager.isPlaying()) {
				playManager.pauseNews();
				if (playManager.getCurrentNews() != null) {
					TrackerUtil.onEvent(cxt, "NEWSSTORY", "Pause", playManager.getCurrentNews().id, null);
				}

                turnOffScreen();
			} else {
				// While isInitiatedbyUser is false, a start only buffers the current story, or the
				// first listed story when none is current, and plays the greeting if none is
				// playing; once the flag is set, starts call playNews directly.
				if (!playManager.isInitiatedbyUser) {
					NewsPlayApplication app = NewsPlayApplication.getInstance();
					// Local copy fetched from the application; it shadows the field until the end
					// of this block.
					NewsPlayManager playManager = app.getNewsPlayManager();

					try {
						News currentNews = playManager.getCurrentNews();
						if (currentNews == null) {
							ArrayList<News> list = playManager.getNewsList();
							if (list != null && list.size() > 0) {
								News news = list.get(0);
                                app.getBufferNewsManager().bufferNews(list.get(0));
							}
						} else {
							app.getBufferNewsManager().bufferNews(currentNews);
						}
					} catch (Exception e) {
						Log.e(TAG, "PROBLEM DOWNLOADING CURRNET NEWS");
						e.printStackTrace();
					}
					GreetingManager greetingManager = NewsPlayApplication.getInstance().getGreetingManager();

					if (greetingManager != null && !greetingManager.isGreetingPlaying()) {
						greetingManager.playGreeting();
					}

					// Setting the flag sends later starts down the playNews branch.
					playManager.isInitiatedbyUser = true;
				} else {
					playManager.playNews();
				}

				if (playManager.getCurrentNews() != null) {
					TrackerUtil.onEvent(cxt, "NEWSSTORY", "Play", playManager.getCurrentNews().id, null);
				}

                turnOnScreen();
			}

			// The icon refresh is posted through the handler rather than done inline.
			if (handler != null) {
				handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
			}

		}
	}

    /**
     * Clearing FLAG_KEEP_SCREEN_ON needs an Activity window; for any other context this only logs.
     */
    private void turnOffScreen() {
        Log.d(TAG, "Will turn off screen");
        if (context instanceof Activity)
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else {
            Log.d(TAG, "turnOffScreen(), The context is not Activity");
        }
    }

    /**
     * Counterpart of turnOffScreen, adding the flag so the screen stays on during playback.
     */
    private void turnOnScreen() {
        Log.d(TAG, "Keep screen on");
        if (context instanceof Activity)
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else {
            Log.d(TAG, "turnOnScreen(), The context is not Activity");
        }
    }

    /**
     * Starts playback unconditionally, bypassing the pause check and the first-start greeting path
     * that play uses.
     */
    public void playAlways(Context cxt) {
		if (playManager != null) {
			playManager.playNews();
			if (playManager.getCurrentNews() != null) {
				TrackerUtil.onEvent(cxt, "NEWSSTORY", "Play", playManager.getCurrentNews().id, null);
			}

            turnOnScreen();

			if (handler != null) {
				handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
			}

		}
	}

    /**
     * Acts only while playing, so calling it when paused sends no event and posts no refresh.
     */
    public void pause(Context cxt) {
        Log.d(TAG, "pause()");
        if (playManager != null) {
            if (playManager.isPlaying()) {
                playManager.pauseNews();
                if (playManager.getCurrentNews() != null) {
                    TrackerUtil.onEvent(cxt, "NEWSSTORY", "Pause", playManager.getCurrentNews().id, null);
                }

                turnOffScreen();

                if (handler != null) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
                }
            }
        }
    }

    /**
     * Sets the play or pause icon from the manager's state and syncs the ring with the playing
     * story's saved progress.
     */
    public void updatePlayControl() {

		NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();

		if (newsPlayManager != null && playIV != null) {
			if (newsPlayManager.isPlaying()) {
                // A connected MySpin session swaps in its own play and pause drawables.
                if (MySpinServerSDK.sharedInstance().isConnected()) {
                    playIV.setImageResource(R.drawable.bosch_pause_btn);
                } else {
                    playIV.setImageResource(R.drawable.news_play_button_pause);
                }
            } else {
                if (MySpinServerSDK.sharedInstance().isConnected()) {
                    playIV.setImageResource(R.drawable.bosch_play_btn);
                } else {
                    playIV.setImageResource(R.drawable.news_play_button_play);
                }
			}

			// The ring shows saved progress only when the playing story is also the current one;
			// for example, a playing story at 60 with a different current story sets the ring to
			// 0.
			if (playManager.getPlayingNews() != null) {
				if (roundProgressBar != null) {
					if (playManager.getPlayingNews().equals(playManager.getCurrentNews())) {
						int p = playManager.getPlayingNews().getProgress();

						if (p >= 0 && p <= 100) {
							roundProgressBar.setProgress(p);
						}
					} else {
						roundProgressBar.setProgress(0);
					}
				}
			} else {
				// No news is playing
				if (roundProgressBar != null) {
					roundProgressBar.setProgress(0);
				}
			}

		} else {
			Log.e(TAG, "updatePlayControl() failed" + ",newsPlayManager is null or playIV is null ");
		}
	}

	/**
	 * Registers the progress receiver on the context and the loading receiver locally, subscribes
	 * this view to the four manager listener lists, then refreshes the controls.
	 */
	@Override
	protected void onAttachedToWindow() {
		Log.i(TAG, "onAttachedToWindow");
		IntentFilter intentFilter = new IntentFilter("com.ixrovex.newsplay.current.progress");

		if (context != null) {
			// Recreated because onDetachedFromWindow nulls it, so registration still works after
			// reattaching.
			if (progressBroadcastReceiver == null) {
				progressBroadcastReceiver = new ProgressBroadcastReceiver();
			}
			context.registerReceiver(progressBroadcastReceiver, intentFilter);
			IntentFilter loadingFilter = new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW");
			loadingFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE");
			// Unregistering first keeps the constructor's registration from being added twice.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mLoadingReceiver);
			LocalBroadcastManager.getInstance(context).registerReceiver(mLoadingReceiver, loadingFilter);
		}

		playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		if (playManager != null) {
			playManager.registerNextNewsChangeListenerList(this);
			playManager.registerLastNewsChangeListenerList(this);
			playManager.registerPlayStateChangeListener(this);
			playManager.registerPlayProgressChangeListener(this);
		}
		updatePlayControl();
		super.onAttachedToWindow();
	}

	/**
	 * Undoes the registrations made on attach; the progress receiver is nulled so a second detach
	 * does not unregister it again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.i(TAG, "onDetachedFromWindow");

		if (context != null && progressBroadcastReceiver != null) {
			context.unregisterReceiver(progressBroadcastReceiver);
			progressBroadcastReceiver = null;
		}
		if (context != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mLoadingReceiver);
		}

		if (playManager != null) {
			playManager.unregisterNextNewsChangeListenerList(this);
			playManager.unregisterLastNewsChangeListenerList(this);
			playManager.unRegisterPlayStateChangeListener(this);
			playManager.unRegisterPlayProgressChangeListener(this);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Both story-change callbacks only reset the ring through the handler.
	 */
	@Override
	public void onLastNewsChange(News nextNews) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_LAST_NEWS);
		}
	}

	public void onNextNewsChange(News nextNews) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_NEXT_NEWS);
		}
	}

	/**
	 * Any state change schedules a full control refresh through the handler.
	 */
	public void onPlayStateChange(NewsPlayState state) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
		}

	}

	/**
	 * Resets the ring to zero through the handler.
	 */
	public void onPlayProgressChange() {
		Log.i(TAG, "clear progress!");

		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_CLEAR_PROGRESS);
		}
	}

	/**
	 * Stores the broadcast position in progress, posts it to the handler for the ring and saves it
	 * on the playing News so updatePlayControl can restore it later.
	 */
	private class ProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixrovex.newsplay.current.progress")) {
				// A missing extra reads as 0, which also stops sendSkipSignToServer from
				// reporting.
				progress = intent.getIntExtra("current_position", 0);
				if (handler != null) {
					Message message = handler.obtainMessage(UPDATE_PROGRESS);
					message.arg1 = progress;
					handler.sendMessage(message);
				}
				NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
				if (newsPlayManager != null) {
					News playingNews = newsPlayManager.getPlayingNews();
					if (playingNews != null) {
						playingNews.setProgress(progress);
					}
				}
			}
		}
	}

	/**
	 * Returns the last broadcast position; nothing recomputes it from the player.
	 */
	public int getProgress() {
		return progress;
	}
}
