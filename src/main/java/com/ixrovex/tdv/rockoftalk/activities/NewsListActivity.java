/*
 * Shows the news items marked available (AVAILABILITY = "1") in a list fragment, with a settings
 * menu fragment behind it in a sliding menu, and closes itself after 30 seconds without touches. A
 * repeating alarm broadcasts to NewsListAlarmReceiver, which posts MSG_FINISH_ACTIVITY to the
 * static handler, and the handler finishes the activity. Each touch dispatched to the activity
 * cancels the alarm and sets it again. Tapping a row plays that item and opens MainActivity.
 * Tapping its close icon slides the row out, marks it unavailable, collapses it and requeries the
 * list. Vertical swipes collapse or expand the header, and onDestroy marks every row available
 * again.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.rockoftalk.fragments.SettingsMenuFragment;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsListActivity extends BaseActivity {

	private static final String LOG_TAG = "[TDV]NewsListActivity";

	protected Fragment mBehindContent;
	private Fragment mListAboveContent;
	
	/**
	 * Static so the static alarm receiver can reach the activity; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	private static NewsListHandler mHandler;
	private static final int MSG_FINISH_ACTIVITY = 100;
	/**
	 * Set on the alarm intent and checked again in the receiver, so only this alarm's broadcast
	 * finishes the activity.
	 */
	private static final String RECEIVER_ACTION = "com.ixrovex.tdv.rockoftalk.activities.NewsListActivity.RECEIVER_ACTION";
	/**
	 * 30,000 ms, used both as the delay before the first alarm and as the repeat interval.
	 */
	private static final long TIMEOUT_30_SEC = 30000;
	
	private AlarmManager mAlarmManager;
	private PendingIntent mSender;
	private Intent mIntent;
	
	/**
	 * Runs setTimer off the main thread; cancelTimer is written to cope with that task not having
	 * run yet.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	
	private interface NewsListInterface {
		void onTouchEvent();
	}
	/**
	 * Receives every dispatched touch; the fragment instance here only forwards to the activity's
	 * timer methods.
	 */
	private NewsListInterface mNewsListInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mHandler = new NewsListHandler(this);
		// A separate fragment instance from the one shown; it is never attached and is used only
		// for its onTouchEvent.
		mNewsListInterface = new NewsListFragment();
		
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				setTimer();
			}
		});

		// After recreation, reuses the list fragment saved under "mContent" if one is there, and
		// otherwise creates a new one.
		if (savedInstanceState != null) {
			mListAboveContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		if (mListAboveContent == null) {
			mListAboveContent = new NewsListFragment();
		}

		// Set content view to set Fragment.
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mListAboveContent).commit();

		// Set behind content view to Behind Settings Menu.
		setBehindContentView(R.layout.menu_frame);
		// Creates the menu fragment only on first launch; after recreation the fragment manager
		// has already restored it, so it is looked up by container id.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mBehindContent = new SettingsMenuFragment();
			t.replace(R.id.menu_frame, mBehindContent);
			t.commit();
		} else {
			mBehindContent = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// Customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// A scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale((float) 0.0);
		// The later call wins, so swipes on the content do not open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		
		
		Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
		mTracker.setScreenName("List View");
		
		String userID = UserHelper.getCurrentUserID(NewsPlayApplication.getInstance().getApplicationContext());		
		// The user ID is attached as a custom dimension only when one is stored; otherwise a plain
		// screen view is sent.
		if(!TextUtils.isEmpty(userID)) {
			mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(13,userID).build());
		} else {
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
						
		mTracker.enableAdvertisingIdCollection(true);
	}
	
	@SuppressLint("ValidFragment")
	public class NewsListFragment extends ListFragment implements NewsListInterface {
		/** Last touch position */
		private float lastX = 0.0f;
		private float lastY = 0.0f;
		/**
		 * Full header height in pixels, used as the expanded end of the header animation.
		 */
		private int mHeaderHeight;
		private TDVHeaderRelativeLayout mHeaderRelativeLayout;
		/**
		 * True while a header animation runs; touch handling is skipped until onAnimationEnd
		 * clears it.
		 */
		private boolean mIsTitleHide = false;
		private boolean mIsAnim = false;
		
		private NewsListAdapter mListAdapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			Log.d(LOG_TAG, "onActivityCreated()");

			super.onActivityCreated(savedInstanceState);			

			// Only available rows are queried; startManagingCursor ties the cursor to the activity
			// lifecycle.
			Cursor c = getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, null), null,
					NewsTable.AVAILABILITY + " = ?", new String[] { "1" }, null); 
			startManagingCursor(c);

			mListAdapter = new NewsListAdapter(getActivity(), c);
			setListAdapter(mListAdapter);
			
			mHeaderRelativeLayout = (TDVHeaderRelativeLayout) findViewById(R.id.news_list_header);
			mHeaderRelativeLayout.mNewsList.setImageResource(R.drawable.icon_player_list);
			mHeaderRelativeLayout.invalidate();
			
			// Read from resources instead of the header's current layout height, which changes
			// during animation.
			mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);			
			
			getListView().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!mIsAnim) {
						boolean up = false;
						final int action = event.getAction();
						final float x = event.getX();
						final float y = event.getY();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							lastY = y;
							lastX = x;
							break;
						case MotionEvent.ACTION_UP:
							break;
						case MotionEvent.ACTION_MOVE:
							// Distances are per event, because lastX and lastY are updated on
							// every MOVE.
							float dY = Math.abs(y-lastY);
							float dX = Math.abs(x-lastX);
							// A larger y means the finger moved down the screen; that sets up and
							// expands the header.
							if (y > lastY) {
								up = true;
							}
							
							lastY = y;
							lastX = x;
							
							// A move counts only if it is mostly vertical, with under 8 px
							// horizontal and over 8 px vertical. For example, going from (100,200)
							// to (103,185) gives dX 3 and dY 15 with y falling, so the header
							// collapses.
							if (dX < 8 && dY > 8 && !up) {
								Log.d(LOG_TAG, "up..." + mHeaderHeight);
								// Collapsing starts only from full height; a partly collapsed or
								// hidden header returns before mIsAnim is set.
								if (mHeaderRelativeLayout.getLayoutParams().height < mHeaderHeight) {
									return false;
								} else {
									// Animates from full height to 0 over 300 ms, writing each
									// frame's value into the header's layout params.
									ValueAnimator animator = ValueAnimator.ofInt(mHeaderHeight, 0).setDuration(300);
									animator.addListener(new AnimatorListenerAdapter() {
										
										@Override
										public void onAnimationEnd(Animator animation) { mIsAnim = false; }
									
									});
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator valueAnimator) {
											RelativeLayout.LayoutParams header_lp = (RelativeLayout.LayoutParams)mHeaderRelativeLayout.getLayoutParams();
											header_lp.height = (Integer) valueAnimator.getAnimatedValue();
											mHeaderRelativeLayout.setLayoutParams(header_lp);
										}
									});
									animator.start();
								}
							} else if (dX < 8 && dY > 8 && up) {
								Log.d(LOG_TAG, "down..." + mHeaderHeight);
								// Expanding starts only from a fully collapsed header at height 0.
								if (mHeaderRelativeLayout.getLayoutParams().height > 0) {
									return false;
								} else {
									ValueAnimator animator = ValueAnimator.ofInt(0, mHeaderHeight).setDuration(300);
									animator.addListener(new AnimatorListenerAdapter() {
										
										@Override
										public void onAnimationEnd(Animator animation) { mIsAnim = false; }
									
									});
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator valueAnimator) {
											RelativeLayout.LayoutParams header_lp = (RelativeLayout.LayoutParams)mHeaderRelativeLayout.getLayoutParams();
											header_lp.height = (Integer) valueAnimator.getAnimatedValue();
											mHeaderRelativeLayout.setLayoutParams(header_lp);
										}
									});
									animator.start();
								}
							} else {
								// Any other move leaves mIsAnim unchanged and starts no animation.
								break;
							}
							
							// Set after start, and cleared by the animation's end listener.
							mIsAnim = true;
							break;
						}
					}
					// Always returns false, so the ListView still scrolls on the same gesture.
					return false;
				}
			});
			
		}
		
		@Override
		public void onTouchEvent() {
			resetTimer();
		}

	    /**
	     * Cancelling first means the 30 seconds count from the latest touch. cancelTimer also
	     * creates mSender if the background setTimer has not run, and setTimerRepeating needs it.
	     */
	    private void resetTimer() {
	    	cancelTimer();
	    	setTimerRepeating();
	    }
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Only logs; playback is started by the click listener that getView puts on each row.
			Log.i("NewsListFragment", "Item clicked: " + id);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Log.d(LOG_TAG, "onCreateView()");
			View view = inflater.inflate(R.layout.news_list, null);
			return view;
		}

		class ViewHolder {
			TextView location;
			ImageView icon;
			ImageView closeBtn;
			TextView title;
		}

		/**
		 * Rows are built in getView straight from the cursor; because of that, bindView is left
		 * empty.
		 */
		private class NewsListAdapter extends ResourceCursorAdapter {

			private Bitmap mNewsIcon;
			private Bitmap mCloseBtn;
			private LayoutInflater mInflater;

			/**
			 * autoRequery is off; the two bitmaps are decoded once and shared by every row.
			 */
			public NewsListAdapter(Context context, Cursor c) {
				super(context, R.layout.news_list_items, c, false);
				mInflater = LayoutInflater.from(context);

				mNewsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.news_list_img_default);
				mCloseBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tap_close);
			}

			private static final int ADAPTER_LENGTH = 30;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A ViewHolder keeps references to children views to avoid
				// unnecessary calls
				// to findViewById() on each row.
				final ViewHolder holder;

				// When convertView is not null, we can reuse it directly, there
				// is no need
				// to re-inflate it. We only inflate a new View when the
				// convertView supplied
				// by ListView is null.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.news_list_items, null);

					// Creates a ViewHolder and stores references to the
					// child views
					holder = new ViewHolder();
					holder.location = (TextView) convertView
							.findViewById(R.id.news_location);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.news_icon);
					holder.closeBtn = (ImageView) convertView
							.findViewById(R.id.news_close_btn);
					holder.title = (TextView) convertView
							.findViewById(R.id.news_title);

					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the child views.
					holder = (ViewHolder) convertView.getTag();
				}

				// Rows come from the cursor by list position; if the move fails, an exception is
				// thrown.
				final Cursor c = getCursor();
				if (c.moveToPosition(position)) {
					holder.icon.setImageBitmap(mNewsIcon);
					holder.closeBtn.setImageBitmap(mCloseBtn);
					holder.location.setText(c.getString(c.getColumnIndex(NewsTable.DISPLAY_CATEGORY)));
					holder.title.setText(c.getString(c.getColumnIndex(NewsTable.HEADLINE)));
					
					// The local _id keys the update URI when a row is closed; the item ID and
					// order are what playNews receives.
					final int _id = c.getInt(c.getColumnIndex(NewsTable._ID));
					final View view = convertView;
					final String news_id = c.getString(c.getColumnIndex(NewsTable.ID));
					final long news_order = c.getLong(c.getColumnIndex(NewsTable.NEWS_ORDER));
					
					// Listeners are replaced on every bind, so a recycled row always acts on the
					// item it currently shows.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
	        				NewsPlayManager playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
	        				playManager.playNews(news_id, news_order);

	        				startActivity(new Intent(NewsListActivity.this, MainActivity.class));
						}
					});
					holder.closeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Slides the row right by its own width over 300 ms; the row is marked
							// unavailable only once the slide ends.
							ViewPropertyAnimator.animate(view).translationX(view.getWidth()).setDuration(300).setListener(new Animator.AnimatorListener() {								
								@Override
								public void onAnimationStart(Animator arg0) {}
								
								@Override
								public void onAnimationRepeat(Animator arg0) {}
								
								@Override
								public void onAnimationEnd(Animator arg0) {
									ContentValues values = new ContentValues();
									values.put(NewsTable.AVAILABILITY, "0");
									// Updates the single row addressed by its _id URI; rows still
									// in the cursor keep AVAILABILITY "1".
									getContentResolver().update(UriHelper.getUri(NewsTable.TABLE_NAME, String.valueOf(_id)), values, null, null);
									// Passes the captured position, which is the row's list
									// position when it was bound.
									performDismiss(view, position);
								}
								
								@Override
								public void onAnimationCancel(Animator arg0) {}
							});
							
						}
					});
				} else {
					throw new IllegalStateException("couldn't move cursor to position " + position);
				}
				return convertView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {}

		}
		
		/**
		 * Rows whose collapse animation is running; every entry is restored and cleared when any
		 * collapse ends.
		 */
		private ArrayList<PendingDismissData> pendingDismisses = new ArrayList<NewsListFragment.PendingDismissData>();
		/**
		 * Shrinks the dismissed row from its current height to 1 px over 300 ms; when it ends,
		 * recycled rows are restored and the list is requeried.
		 */
		private void performDismiss(final View dismissView, final int dismissPosition) {
			final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
			final int originalHeight = dismissView.getHeight();

			ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(300);

			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Recycled views are restored to full opacity, zero offset and original height
					// before the cursor swap. Otherwise reused rows would stay shrunk or
					// off-screen. The activity stops managing the cursor that changeCursor closes and
					// manages the new one, so a restart doesn't requery a closed cursor.
					removePendingDismisses(originalHeight);
					// The new query uses the same filter, so the row just marked "0" drops out of
					// the list.
					Cursor c = getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, null), 
							null, NewsTable.AVAILABILITY + " = ?", new String[] {"1"}, null);
					stopManagingCursor(mListAdapter.getCursor());
					startManagingCursor(c);
					mListAdapter.changeCursor(c);
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					lp.height = (Integer) valueAnimator.getAnimatedValue();
					dismissView.setLayoutParams(lp);
				}
			});

			// Recorded before start so the end listener finds this row among the pending
			// dismisses.
			pendingDismisses.add(new PendingDismissData(dismissPosition, dismissView));
			animator.start();
		}

	    /**
	     * Each pending view is reset to the height passed in, which is the height of the row whose
	     * animation just ended.
	     */
	    private void removePendingDismisses(int originalHeight) {
	        // Sort by descending position
	        Collections.sort(pendingDismisses);

	        int[] dismissPositions = new int[pendingDismisses.size()];
	        for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
	            dismissPositions[i] = pendingDismisses.get(i).position;
	        }

	        for (PendingDismissData pendingDismiss : pendingDismisses) {
	            if (pendingDismiss.view != null) {
	                ViewHelper.setAlpha(pendingDismiss.view, 1);
	                ViewHelper.setTranslationX(pendingDismiss.view, 0);
		            ViewGroup.LayoutParams lp = pendingDismiss.view.getLayoutParams();
		            lp.height = originalHeight;
		            pendingDismiss.view.setLayoutParams(lp);
	            }
	        }

	        pendingDismisses.clear();
	    }
	    
	    class PendingDismissData implements Comparable<PendingDismissData> {
	        public int position;
	        public View view;

	        public PendingDismissData(int position, View view) {
	            this.position = position;
	            this.view = view;
	        }

	        /**
	         * Subtracting in this order sorts by descending position. For example, with positions
	         * 2 and 5, comparing 2 to 5 gives 5 - 2 = 3, so 5 sorts first.
	         */
	        @Override
	        public int compareTo(PendingDismissData other) {
	            // Sort by descending position
	            return other.position - position;
	        }
	    }
	}


	/**
	 * Cancels the alarm, then sets AVAILABILITY to "1" on every row, because the update has no
	 * selection; dismissals last only while this activity lives.
	 */
	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG, "onDestroy()");

		super.onDestroy();
		
		cancelTimer();
		
		ContentValues values = new ContentValues();
		values.put(NewsPlayDBStore.NewsTable.AVAILABILITY, "1");
		getContentResolver().update(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), values, null, null);

	}
	
    /**
     * Runs on the executor thread. Request code 0 and the fixed action make this PendingIntent
     * match the one cancelTimer builds, so cancel finds it.
     */
    private void setTimer() {
		mIntent = new Intent(this, NewsListAlarmReceiver.class);
		mIntent.setAction(RECEIVER_ACTION);
		mSender = PendingIntent.getBroadcast(this, 0, mIntent, 0);

		setTimerRepeating();
	}
	
	/**
	 * Fires first 30 s from now on the elapsed-realtime clock and then every 30 s, waking the
	 * device if it sleeps. For example, at elapsed 1,000,000 ms the first alarm is at 1,030,000.
	 */
	private void setTimerRepeating() {
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += TIMEOUT_30_SEC;
		mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, TIMEOUT_30_SEC, mSender);
	}

	/**
	 * Rebuilds any missing pieces the same way setTimer does, so it also works before the
	 * background task has run.
	 */
	private void cancelTimer() {
		if (mSender == null) {
			if (mIntent == null) {
				mIntent = new Intent(this, NewsListAlarmReceiver.class);
				mIntent.setAction(RECEIVER_ACTION);
			}
			mSender = PendingIntent.getBroadcast(this, 0, mIntent, 0);
		}
		// The timer may not have been set up yet by the background task.
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		}
		mAlarmManager.cancel(mSender);
	}
	
	/**
	 * Every touch event, including each MOVE, re-arms the alarm before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mNewsListInterface.onTouchEvent();
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Static nested receiver that reaches the activity only through the static mHandler; nothing
	 * happens if no handler exists in this process.
	 */
	public static class NewsListAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RECEIVER_ACTION.equals(intent.getAction())) {
				Log.d(LOG_TAG, "The News List Activity will be finished...");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
				}
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so finish runs on the main looper.
	 */
	private static class NewsListHandler extends Handler {

		private Activity mActivity;

		public NewsListHandler(Activity activity) {
			super();
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FINISH_ACTIVITY) {
				if (mActivity != null) {
					mActivity.finish();
				}
			}
			super.handleMessage(msg);
		}
	}
}
