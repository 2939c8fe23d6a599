/*
 * Shows the playlist's stories as swipeable pages in a ViewPager: one page per story, plus a
 * trailing reload page. It keeps the pager in step with the shared NewsPlayManager. Callbacks from
 * the manager and local or global broadcasts (banner and video ads, greeting, xapp done, reload,
 * quick update, subscription change) become Handler messages or direct view changes, so most view
 * work runs on the thread that built the Handler. Listeners are registered in onAttach and
 * onActivityCreated and undone in onDetach. Each story page gets share, like, read-full-story and
 * voice-command controls, and non-paid users get a banner ad area.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.boardcast.PaidSubscriberChangerBroadcastReceiver;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.InAppPurchaseActivity;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.httpclient.CreateUserActionRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.GetNewsRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.SendAdListenedRequest;
import com.ixrovex.tdv.rockoftalk.interfaces.MyTouchListener;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyInterestPriority;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.NewsStyle;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.CurrentNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.LoadDataDoneListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsEdgeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsIdOrder;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsStateChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.ShareListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.VideoAdManager;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tasks.FetchAdTask;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.ui.MyScrollView;
import com.ixrovex.tdv.rockoftalk.ui.NBSwipeToRefresh;
import com.ixrovex.tdv.rockoftalk.ui.PlayControl;
import com.ixrovex.tdv.rockoftalk.ui.RoundProgressBar;
import com.ixrovex.tdv.rockoftalk.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.rockoftalk.utils.AdModHelper;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.DateUtils;
import com.ixrovex.tdv.rockoftalk.utils.ImageLoaderHelper;
import com.ixrovex.tdv.rockoftalk.utils.MyInterestHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;
import com.ixrovex.tdv.rockoftalk.xapp.XappActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the manager's listener interfaces so it hears about story changes, state changes,
 * data loads and the playlist edges. currentNews, mNewsList and lastSelectedIndex are written both
 * from these callbacks and from the page-change listener, so both paths must agree on which page
 * shows which story.
 */
public class NewsDetailFragment extends Fragment implements NextNewsChangeListener, LastNewsChangeListener,
CurrentNewsChangeListener, NewsStateChangeListener, LoadDataDoneListener, TextToSpeech.OnInitListener,
NewsEdgeListener, GestureDetector.OnGestureListener, MyTouchListener, AdDelegate,NewsPlayManager.UpdateViewPager {

	/**
	 * Message codes for the handler built in onActivityCreated. HANDLER_NEWS_STATE_CHANGE has no
	 * case of its own and falls to the default branch, which needs msg.obj to carry the story id.
	 */
	public static final int HANDLER_MESSAGE_ADD_MORE_NEWS_DONE = 8;
	private static final int HANDLER_MESSAGE_LAST_NEWS = 3;
	private static final int HANDLER_MESSAGE_LOAD_ADMOD = 10;
	private static final int HANDLER_MESSAGE_NEXT_NEWS = 0;
	private static final int HANDLER_MESSAGE_RETRY = 9;
   private static final int HANDLER_MESSAGE_SUBSCRIBER_CHANGE = 11;
	private static final int HANDLER_NEWS_STATE_CHANGE = 1;
	private static final int HANDLE_MESSAGE_INIT_CONTROL = 4;
	public static final int HANDLE_MESSAGE_LOAD_DATA_CONTROL = 5;
	private static final String TAG = NewsDetailFragment.class.getSimpleName();
	/**
	 * With this code arg1 carries a percentage; the handler ignores values outside 0 to 100.
	 */
	private static final int UPDATE_PROGRESS = 2;
	// Site placement id of the video ad network
	private static final int SITE_PLACEMENT_ID = 0;

	/**
	 * Static, so every instance shares it: set once a banner ad is shown, then cleared on the next
	 * NEXT or LAST news message, which also shows the skip and rewind buttons again.
	 */
	private static boolean adPlayed = false;
	/**
	 * Also static: set by the disable-control broadcast and cleared by the same NEXT or LAST news
	 * messages.
	 */
	private static boolean playControlsDisabled = false;
	private AdView adView;
	/**
	 * The single voice dialog; each new voice alert dismisses the previous one before replacing
	 * it, and onEndOfSpeech closes it.
	 */
	private Dialog mDialog;
	/**
	 * Built once on first use and reused for every end-of-playlist notice.
	 */
	private AlertDialog mEndDialog;
	/**
	 * Traffic quick-update image decoded from resources; onDetach recycles it if it is not already
	 * recycled.
	 */
	private Bitmap mBitmap;
	// declare global views
	private TDVHeaderRelativeLayout mTDVTdvHeaderRelativeLayout;
	private ImageView quickUpdateIV;
	private ProgressBar retryPB;
	private ImageView adImage;
	private WebView adWebView;
	private LinearLayout adHolderLinearLayout;
	private TextToSpeech _tts;
	private Ad videoAd;
	private SpeechRecognizer sr;
	public PlayControl playControl;
	private RoundProgressBar roundProgressBar;
	private Resources resources;
	private Handler handler;
	private Typeface fontFace;
	/**
	 * The story whose state changes this fragment listens to. onNextNewsChange and
	 * onLastNewsChange swap it and move the listener registration; the handler uses its id to
	 * decide whether the visible page needs a refresh.
	 */
	private News currentNews;
	private ViewPager viewPager;
	/**
	 * Replaced by a new adapter when more news is added; the receivers read its currentView to
	 * reach the visible page.
	 */
	private NewsPagerAdapter pagerAdapter;
	private ProgressBar dataLoadProgress;
	// upgrade_pop_out is used for handling the click event for ad, when the
	// pop out ad is showing.
	protected boolean upgrade_pop_out;
	/**
	 * Loaded lazily from BrandPermission the first time a page body is rendered; supplies the body
	 * text size in dp.
	 */
	NewsStyle newsStyle;
	private NewsPlayManager playManager;
	/**
	 * The list the adapter reads: index i is page i, and the page at mNewsList.size() is the
	 * reload page.
	 */
	private List<News> mNewsList;
	private LayoutInflater mInflater;
	private GestureDetector detector;
	private PaidSubscriberChangerBroadcastReceiver paidSubscriberChangerBroadcastReceiver;
	private QuickUpdateBroadcastReceiver quickReceiver;
	private ImageView quickUpdateImage;
	private LinearLayout newsFragmentLayout;
	NBSwipeToRefresh swiperefresh;

	/**
	 * Last story page the user landed on, never the reload page. Used to restore the pager, to
	 * pick the story for the play control's share button, and to choose what plays after the xapp
	 * is done.
	 */
	public int lastSelectedIndex=0;

	// Set when the pager jumps to the reload page at the end of the playlist.
	boolean isSetAfterReload = false;

	private int height = 0;

	/**
	 * The receiver for receiving the intent with action
	 * 'com.ixrovex.tdv.rockoftalk.playservice.displayBanner'
	 * 
	 * Displays the banner ad fetched by the fetch ad task.
	 * 
	 * */
	private BroadcastReceiver adReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi") @Override
		public void onReceive(Context context, Intent intent) {

			// Without a fetched resource nothing is drawn, but the controls are still hidden and
			// adPlayed set at the end.
			if (FetchAdTask.resourceList != null && !FetchAdTask.resourceList.isEmpty()) {
				// staticResource selects an image ad and iFrameResource an ad page in a WebView;
				// with neither flag set, only the control change at the end happens.
				if (FetchAdTask.staticResource) {
					adImage = new ImageView(getActivity());
					adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					resources = getResources();

					// imageAttributesList holds the width at index 0 and the height at index 1 in
					// dp; each is converted to pixels. For example, 300 by 250 dp on a density-2
					// screen becomes 600 by 500 px. The image is attached and loaded only when
					// these sizes exist.
					if(FetchAdTask.imageAttributesList != null && !FetchAdTask.imageAttributesList.isEmpty()){

						// Setting the parameter for ad size based on the float values for different screens.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,Integer.valueOf(FetchAdTask.imageAttributesList.get(0).trim()),resources.getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,Integer.valueOf(FetchAdTask.imageAttributesList.get(1).trim()),resources.getDisplayMetrics()));
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
						adImage.setLayoutParams(layoutParams);

						// The ad takes the place of the story pages: the holder is shown and the
						// pager hidden until a NEXT news message or updateControl brings the pager
						// back.
						if (adHolderLinearLayout != null) {
							// The ad will be filled into the particular layout.
							adHolderLinearLayout.removeAllViews();
							adHolderLinearLayout.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.GONE);
							adHolderLinearLayout.addView(adImage);
						}
						ImageLoader.getInstance().displayImage(FetchAdTask.resourceList.get(0).trim(), adImage);
					}
					// A tap opens the first click-through URL with ACTION_VIEW.
					if(FetchAdTask.clickThroughList != null && !FetchAdTask.clickThroughList.isEmpty()){
						adImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(FetchAdTask.clickThroughList.get(0).trim())));
							}
						});

					}

				} else if (FetchAdTask.iFrameResource) {
					// The WebView ad is built only when size attributes exist, although its own
					// layout uses wrap_content with a 21 dp left margin.
					if(FetchAdTask.imageAttributesList != null && !FetchAdTask.imageAttributesList.isEmpty()){

						adWebView = new WebView(getActivity());
						adWebView.setWebViewClient(new WebViewClient());
						adWebView.getSettings().setJavaScriptEnabled(true);

						//Adding the parameters for layout and the size based on the float values.
						resources = getResources();
						float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,resources.getDisplayMetrics());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins((int)pixels, 0, 0, 0);
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						// Switches the WebView to a software layer on SDK levels above 11, before
						// the transparent background is applied.
						if (Build.VERSION.SDK_INT > 11) {
							adWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
						}
						adWebView.setBackgroundColor(Color.TRANSPARENT);
						if(FetchAdTask.resourceList != null && !FetchAdTask.resourceList.isEmpty()){
							if (adHolderLinearLayout != null) {
								// The ad will be filled into the particular layout.
								adHolderLinearLayout.removeAllViews();
								adHolderLinearLayout.setVisibility(View.VISIBLE);
								viewPager.setVisibility(View.GONE);
								adHolderLinearLayout.addView(adWebView,layoutParams);
							}
							adWebView.loadUrl(FetchAdTask.resourceList.get(0).trim());
							// Any touch on the ad opens the page currently loaded in the WebView
							// with ACTION_VIEW. Returning false lets the WebView handle the touch
							// as well.
							adWebView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(adWebView.getUrl()));
									startActivity(browserIntent);
									return false;
								}
							});
						}
					}
				}
			}
			disablePlayControls();
			adPlayed = true;
		}		
	};

	/**
	 * The receiver for receiving the intent with action
	 * 'com.ixrovex.tdv.rockoftalk.playservice.displayVideo'
	 * 
	 * Fetches a video ad and keeps it ready to be played.
	 * 
	 * */
	private BroadcastReceiver videoAdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast builds a new Ad with this fragment as its delegate, so adFetched,
			// adFetchFailed and adDismissed below receive the outcome of fetch().
			videoAd = new Ad();
			videoAd.setDelegate(NewsDetailFragment.this);
			videoAd.setSitePlacementId(SITE_PLACEMENT_ID);

			// Fills the bid request: fixed app details, the same five categories at app, section
			// and page level, and English content.
			RTB rtb = videoAd.getRTB();
			rtb.setAppUrl("https://play.google.com/store/apps/details?id=com.ixrovex.tdv.rockoftalk");
			rtb.setAppName("Newsbeat - Personalized Radio");
			rtb.setHasPrivacyPolicy(true);
			rtb.setPaid(false);
			rtb.setAppCategories(new String[] {"News",
					"International News", "Local News", "National News", "Financial News" });
			rtb.setSectionCategories(new String[] {"News",
					"International News", "Local News", "National News", "Financial News" });
			rtb.setPageCategories(new String[] {"News",
					"International News", "Local News", "National News", "Financial News" });
			rtb.setContentLanguage("en");

			CurrentLocationHelper currentLocationHelper = new  CurrentLocationHelper();
			LocationJsonObject currentLocObj =  currentLocationHelper.getCurrentLocationJson(getActivity());
			// Location fields are sent only when the helper returns a location object.
			if(currentLocObj != null){
				rtb.setUserCity(currentLocObj.city);
				rtb.setUserCountry(currentLocObj.country);
				rtb.setUserRegion(currentLocObj.state);
				rtb.setUserZip(currentLocObj.zipCode);
			}
			videoAd.fetch();
		}
	};	

	/**
	 * The receiver for receiving the intent with action
	 * 'com.ixrovex.tdv.rockoftalk.playservice.disableControl'
	 * 
	 * Disables the forward and rewind controls.
	 * 
	 * */
	private BroadcastReceiver disableControlsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only hides the skip and rewind buttons; they reappear when a NEXT or LAST news
			// message finds playControlsDisabled set.
			disablePlayControls();
			playControlsDisabled = true;
		}		
	};

	/**
	 * The receiver for receiving the intent with action
	 * 'com.ixrovex.tdv.rockoftalk.greetingservice'
	 * 
	 * Pauses the news and shows the xapp ad when allowed, otherwise
	 * reports the xapp as done.
	 * 
	 * */
	private BroadcastReceiver greetingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			XappActivity act;
			// The xapp ad is shown only when every condition holds: the activity exists, the brand
			// is neither Oklahoman nor Newsp, no xapp ad is playing, the user is not paid, and the
			// SDK level is below 23. News is paused before the ad is created. Otherwise XAPP_DONE
			// is broadcast (except for the Oklahoman brand), which reaches xappDoneReceiver and
			// starts playback.
			if(getActivity() != null && !BrandUtils.isOklahoman() && !BrandUtils.isNewsp() && !NewsPlayApplication.getInstance().getNewsPlayManager().isXappAdPlaying()
					&& !NewsPlayApplication.getInstance().isPaidSubscriber()
					&& Build.VERSION.SDK_INT < 23 ){
				// Casts the host to XappActivity, so this fragment must be hosted by one.
				act =(XappActivity)getActivity();
				act.setProgressBar(act.findViewById(R.id.progress));
				playManager.pauseNews();
				act.onCreateAd();
				Log.i(TAG,"greeting done ");
				Log.i(TAG,"start xapp activity");
			}
			else{
				if(!BrandUtils.isOklahoman()){
					LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(new Intent(TDVConstants.XAPP_DONE));
				}
			}
		}
	};

	/**
	 * Starts playing news after xapp is done.
	 */
	private BroadcastReceiver xappDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "xappDoneReceiver onReceive" + intent);
			// Clears any quick-update overlay on the visible page and shows the story content
			// again.
			if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < pagerAdapter.getCount()) {
				View currentView = pagerAdapter.currentView;
				if (currentView != null) {
					quickUpdateImage = (ImageView) currentView.findViewById(R.id.quick_update_iv);
					View scroll = currentView.findViewById(R.id.news_content_sv);
					if (quickUpdateImage !=null && scroll != null) {
						quickUpdateImage.setVisibility(View.GONE);
						scroll.setVisibility(View.VISIBLE);
					}
				}
			}

			// Playback restarts at the page the user last selected rather than at the manager's
			// current story, so lastSelectedIndex must be a valid index into the manager's list.
			if (playManager != null) {
				ArrayList<News> newsList = playManager.getNewsList();
				if (newsList != null && newsList.size() > 0) {
					playManager.setCurrentNews(newsList.get(lastSelectedIndex), true);
				}
				playManager.playNews();
				Log.i(TAG, "play news after xapp done");
			}
		}
	};

	/**
	 * Handles the two actions registered in onAttach. RELOAD_SHOW switches the visible page to a
	 * loading state. RELOAD_HIDE removes that state, rebuilds the pages and may move the pager.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "reload broadcast");
			// Show: the reload overlay and spinner appear, while the story content, fake flow bar
			// and reload button are hidden.
			if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW".equals(intent.getAction())) {
				if (viewPager != null && pagerAdapter != null) {
					int currentIndex = viewPager.getCurrentItem();
					if (currentIndex >= 0 && currentIndex < pagerAdapter.getCount()) {
						View currentView = pagerAdapter.currentView;
						if (currentView != null) {
							RelativeLayout relativeLayout = (RelativeLayout) currentView.findViewById(R.id.rl_reload_quick_update);
							View scroll = currentView.findViewById(R.id.news_content_sv);
							if (relativeLayout != null && scroll != null) {
								relativeLayout.setVisibility(View.VISIBLE);
								scroll.setVisibility(View.GONE);
							}

							View barView = currentView.findViewById(R.id.flow_bar_rl_fake);
							if (barView != null) {
								barView.setVisibility(View.GONE);
							}

							View progressBar = currentView.findViewById(R.id.news_list_reload_progress_bar);
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
								progressBar.postInvalidate();
							}

							View reloadBtn = currentView.findViewById(R.id.news_detail_reload);
							if (reloadBtn != null) {
								reloadBtn.setVisibility(View.GONE);
								reloadBtn.postInvalidate();
							}
						}
					}
				}
			} else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE".equals(intent.getAction())) {
				if(swiperefresh!= null){
					swiperefresh.setRefreshing(false);
				}
				if (viewPager != null && pagerAdapter != null) {
					int currentIndex = viewPager.getCurrentItem();
					if (currentIndex >= 0 && currentIndex < pagerAdapter.getCount()) {
						View currentView = pagerAdapter.currentView;
						if (currentView != null) {
							RelativeLayout relativeLayout = (RelativeLayout) currentView.findViewById(R.id.rl_reload_quick_update);
							if (relativeLayout != null) {
								if (relativeLayout.getVisibility() == View.VISIBLE) {
									relativeLayout.setVisibility(View.GONE);
								}
							}
							// notifyDataSetChanged rebuilds every live page, because the adapter's
							// getItemPosition returns POSITION_NONE.
							if (pagerAdapter != null) {
								pagerAdapter.notifyDataSetChanged();
							}
						}
					}
					// Unless the don't-change-position extra is true, the pager moves after a
					// reload. A completed reload goes to the first story; otherwise it goes to
					// index size minus one, the last story. With 8 stories that is page 7, just
					// before the reload page at 8.
					if (intent != null && !intent.getBooleanExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONT_CHANGE_POS", false)) {
						if(intent.getBooleanExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", false)) {
							viewPager.setCurrentItem(0, false);
						} else {
							viewPager.setCurrentItem(mNewsList.size() - 1, false);
						}
					}
				}
			}
		}
	};

	/**
	 * Order matters here: the pager and adapter are set up before the handler, and the handler
	 * exists before registerSubscriberBroadcast and the ad-load message use it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated()...");
		mInflater = LayoutInflater.from(getActivity());
		detector = new GestureDetector(this);
		playManager = NewsPlayApplication.getInstance().
				getNewsPlayManager();
		//Initiate the Text to speech service
		_tts = new TextToSpeech(getActivity(), this);
		viewPager = (ViewPager)getActivity().findViewById(R.id.viewPager);

		// Keeps up to 5 pages on each side of the current one alive, so updateControl also runs
		// for neighbours, not only for the visible page.
		viewPager.setOffscreenPageLimit(5);

		//This is to control the scroll speed of the ViewPager
        try{
			// Replaces the pager's private mScroller field by reflection with a FixedSpeedScroller
			// built with 500. On any failure the stack trace is printed and the default scroller
			// stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), 500);
			mScroller.set(viewPager, scroller);
		}catch(Exception e){
			e.printStackTrace();
		}

		mNewsList = playManager.getNewsList();
		pagerAdapter = new NewsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Sends a non-paid user to the purchase screen and pulls the pager back to page
				// 13, keeping pages 0 to 13 open. It applies when BrandUtils.isNewsbeat() holds,
				// the station is missing or is newsbeatNow, the user reaches page 14 or later, and
				// the activity is in the foreground. The cast assumes an XappActivity host.
				Station station = NewsPlayApplication.getInstance().getStationManager().getCurrentStation();
				if ((station == null || station.uniqueName.equalsIgnoreCase("newsbeatNow")) && position >= 14
						&& BrandUtils.isNewsbeat() && !NewsPlayApplication.getInstance().isPaidSubscriber() && ((XappActivity) getActivity()).imForeGound) {
					startActivity(new Intent(getActivity(), InAppPurchaseActivity.class));
					getActivity().overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
					viewPager.setCurrentItem(13);
				}
				Log.e(TAG, "=====index =" + position);

				// Pages 0 to count minus 2 are stories and count minus 1 is the reload page. A
				// user-initiated selection plays the selected story unless it is already current.
				// Otherwise the manager may append more stories, except for the one selection
				// right after toEnd, which only clears isSetAfterReload.
				if(position >= 0 && position <= pagerAdapter.getCount() - 2){
					lastSelectedIndex  = position;
					
					if (playManager != null) {
						currentNews =  playManager.getCurrentNews();
						if(mNewsList!=null){
							News news = mNewsList.get(position);
							currentNews =  playManager.getCurrentNews();

							if(news != null && playManager.isInitiatedbyUser){

								if(currentNews != null){
									if(currentNews.id.equals(news.id)){
										return;
									}
								}
								playManager.playNews(news.id, news.newsOrder);

							} else if(!isSetAfterReload) {
								playManager.addMoreIftheEnd(news);
							} else {
								isSetAfterReload = false;
							}
							// Hides any quick-update overlay and reload panel still showing on the
							// page now in front.
							View currentPanel = pagerAdapter.currentView;
							if(currentPanel != null) {
								View quickUpdateImage = currentPanel.findViewById(R.id.quick_update_iv);
								if(quickUpdateImage != null) {
									quickUpdateImage.setVisibility(View.GONE);
								}
								View reloadRL = currentPanel.findViewById(R.id.rl_reload_quick_update);
								if(reloadRL != null) {
									reloadRL.setVisibility(View.GONE);
								}
							}
						}
					}

				} else if (position == pagerAdapter.getCount() -1){
					// The end of playlist (reload) logic here
					View reload = viewPager.getChildAt(viewPager.getCurrentItem());
					// Looks up the pager child at the current item index. While data is loading,
					// the reload icon shows a non-clickable reloading image with a visible
					// spinner; otherwise it shows a clickable reload image with the spinner
					// hidden.
					if(reload != null) {
						final ImageView reloadIV = (ImageView) reload.findViewById(R.id.news_detail_reload);
						ProgressBar reloadPB = (ProgressBar) reload.findViewById(R.id.news_list_reload_progress_bar);

						if (playManager.isLoadingData()) {
							if (reloadIV != null) {
								reloadIV.setImageResource(R.drawable.news_play_icon_reloading);
								reloadIV.setClickable(false);
							}
							if (reloadPB != null) {
								reloadPB.setVisibility(View.VISIBLE);
							}
						} else {
							if (reloadIV != null) {
								reloadIV.setImageResource(R.drawable.news_play_icon_reload);
								reloadIV.setClickable(true);
							}
							if (reloadPB != null) {
								reloadPB.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Pull-to-refresh is allowed only while the pager is idle, so a horizontal swipe
				// does not also start a refresh.
				swiperefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
			}

		});

		retryPB = (ProgressBar) getActivity().findViewById(R.id.news_details_redownload_news_content_pb);

		// While the first load is still running, the pager is hidden and a centred progress bar
		// matching the pager's current height is built; otherwise the pager is shown.
		if (playManager.isLoadingData()) {
			viewPager.setVisibility(View.GONE);
			dataLoadProgress = new ProgressBar(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, viewPager.getHeight());
			lp.gravity = Gravity.CENTER;
			dataLoadProgress.setLayoutParams(lp);
		}
		else {
			viewPager.setVisibility(View.VISIBLE);
		}

		mTDVTdvHeaderRelativeLayout = (TDVHeaderRelativeLayout)getActivity().findViewById(R.id.tdv_header);
		mTDVTdvHeaderRelativeLayout.mNewsList.setImageResource(R.drawable.icon_playlist_detail);
		mTDVTdvHeaderRelativeLayout.invalidate();
		// The Handler is created here, on the thread running onActivityCreated, so every case
		// below runs on that thread even when the sender runs elsewhere.
		handler = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPDATE_PROGRESS:
						if(roundProgressBar!=null && msg.arg1 >=0 && msg.arg1 <= 100){
							roundProgressBar.setProgress(msg.arg1);
						}
						break;
				case HANDLER_MESSAGE_NEXT_NEWS:
					if(viewPager != null && pagerAdapter != null){
						// Advances one page with animation. removeCallbacksAndMessages then drops
						// every queued message, including progress updates and state changes
						// posted for the previous story.
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);

						if(roundProgressBar != null)
						roundProgressBar.setProgress(0);

						handler.removeCallbacksAndMessages(null);

						// Hides any banner ad view still visible and brings the pager back, then
						// re-enables the controls if an ad or the disable broadcast had hidden
						// them.
						if(adImage != null){
							if(adImage.getVisibility() == View.VISIBLE){
								adImage.setVisibility(View.GONE);
								adHolderLinearLayout.setVisibility(View.GONE);
								viewPager.setVisibility(View.VISIBLE);
							}
						}
						if(adWebView != null){
							if(adWebView.getVisibility() == View.VISIBLE){
								adWebView.setVisibility(View.GONE);
								adHolderLinearLayout.setVisibility(View.GONE);
								viewPager.setVisibility(View.VISIBLE);
							}
						}

						if(adPlayed){
							enablePlayControls();
							adPlayed = false;
						}
						if(playControlsDisabled){
							enablePlayControls();
							playControlsDisabled = false;
						}
					}
					removeMessages(HANDLER_MESSAGE_NEXT_NEWS);
					break;
									// The pager is not moved here because onLastNewsChange has
									// already stepped it back. This case resets the progress ring,
									// hides only the image ad view and restores the controls.
									case HANDLER_MESSAGE_LAST_NEWS:
										if(roundProgressBar != null)
										roundProgressBar.setProgress(0);

										handler.removeCallbacksAndMessages(null);

										if(adImage != null){
											if(adImage.getVisibility() == View.VISIBLE){
												adImage.setVisibility(View.GONE);
											}
										}


										if(adPlayed){
											enablePlayControls();
											adPlayed = false;
										}
										if(playControlsDisabled){
											enablePlayControls();
											playControlsDisabled = false;
										}
					break;
					case HANDLE_MESSAGE_INIT_CONTROL:
						break;
					case HANDLE_MESSAGE_LOAD_DATA_CONTROL:
						// Load finished: refills the list, repositions the pager and refreshes the
						// retry spinner.
						initControl(true);
						break;
					case HANDLER_MESSAGE_ADD_MORE_NEWS_DONE:
						// A new adapter is set so every page is rebuilt from the manager's list.
						// The pager goes to the current story's index when playing and found (a
						// playing story at index 4 gives page 4), else to lastSelectedIndex. If
						// the current story finished all its audio meanwhile, playback moves to
						// the next story.
						if (playManager != null && pagerAdapter != null && viewPager != null) {
							mNewsList = playManager
									.getNewsList();
							News currentNews = playManager.getCurrentNews();
							int preIndex = mNewsList.indexOf(currentNews);
							pagerAdapter = new NewsPagerAdapter();
							viewPager.setAdapter(pagerAdapter);
							pagerAdapter.notifyDataSetChanged();
							if (playManager.isPlaying() && preIndex >= 0 && preIndex <= pagerAdapter.getCount() - 1){
								viewPager.setCurrentItem(preIndex, true);
							} else {
								viewPager.setCurrentItem(lastSelectedIndex,true);
							}
							if(playManager.isPlaying()&&currentNews!=null && currentNews.isAllAudioResourcePlayCompleted()){
								playManager.playNextNews(true);
							}
						}
						break;
					case HANDLER_MESSAGE_RETRY:
						retryLoading();
						break;
					case HANDLER_MESSAGE_LOAD_ADMOD:
						// Loads the banner only while the brand has the ad permission and an ad
						// view was created.
						if (BrandPermission.hasAdmodPermission()) {
							AdRequest adRequest = AdModHelper.createAdRequest();
							// Load the adView with the ad request.
							if (adView != null) {
								adView.loadAd(adRequest);
							}
						}
						break;
					// Shows or hides the bookmark icon in both the activity's real and fake flow
					// bars according to BrandPermission.showBookmark. A missing view throws, and
					// the exception is only logged.
					case 1000000:
						try {
							if (getActivity() != null) {
								View bookmark = getActivity().findViewById(R.id.flow_bar_rl).findViewById(R.id.bookmark_iv);
								View bookmarkFake = getActivity().findViewById(R.id.flow_bar_rl_fake).findViewById(R.id.bookmark_iv);
								if (BrandPermission.showBookmark()) {
									bookmark.setVisibility(View.VISIBLE);
									bookmarkFake.setVisibility(View.VISIBLE);
								} else {
									bookmark.setVisibility(View.GONE);
									bookmarkFake.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e != null && e.getMessage() != null) {
								Log.w(TAG, e.getMessage());
							}
						}
						break;
					default:
						// Handles HANDLER_NEWS_STATE_CHANGE and any other message carrying a news id
						if (msg.obj == null) {
							Log.e(TAG, "handler receiver message with newId is null");
							break;
						}
						// Only a state change for the story that is still current refreshes the
						// visible page, and only while that page is the story's (not the reload
						// page, nor another story swiped to). It passes refreshNewsContent=false,
						// so the photo and body text are not reloaded.
						if(currentNews != null){
							if (viewPager != null && currentNews.id.equals(msg.obj) && viewPager.getCurrentItem() == indexOfCurrentNews()) {
								updateControl(pagerAdapter.currentView, currentNews, false);
							}
						}
						break;
				}
			}
		};

		// Loads the font once and reuses it; if the asset fails to load, fontFace stays null and
		// pages keep the default typeface.
		if(fontFace == null) {
			try {
				fontFace = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/Poly-Regular.ttf");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
		roundProgressBar = (RoundProgressBar) getActivity().findViewById(R.id.roundProgressBar2);
		playControl = (PlayControl) getActivity().findViewById(R.id.news_play_control);
		// The play control's share button shares the story at lastSelectedIndex, which is not
		// necessarily the one playing.
		playControl.setShareListener(new ShareListener() {
			@Override
			public void onShare() {
				shareNews(mNewsList.get(lastSelectedIndex));
			}
		});
		// These five receivers use local broadcasts; onDetach unregisters each one and sets it to
		// null.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(adReceiver, 
				new IntentFilter("com.ixrovex.tdv.rockoftalk.playservice.displayBanner"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(videoAdReceiver, 
				new IntentFilter("com.ixrovex.tdv.rockoftalk.playservice.displayVideo"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(disableControlsReceiver, 
				new IntentFilter("com.ixrovex.tdv.rockoftalk.playservice.disableControl"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(greetingReceiver, 
				new IntentFilter("com.ixrovex.tdv.rockoftalk.greetingservice"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(xappDoneReceiver,
				new IntentFilter(TDVConstants.XAPP_DONE));

		
		// Subscription changes arrive through a receiver registered on the activity, which is
		// handed this handler.
		registerSubscriberBroadcast(getActivity(), handler);
		
		// Initialize the RTB SDK
		RTB.init(getActivity());

		// With ad permission, the banner area is filled with a new ad view and the load is queued
		// as HANDLER_MESSAGE_LOAD_ADMOD.
		if (BrandPermission.hasAdmodPermission()) {
			final RelativeLayout cross_adArea = (RelativeLayout) getActivity().findViewById(R.id.cross_adArea);
			cross_adArea.setVisibility(View.VISIBLE);
			final LinearLayout adArea = (LinearLayout) getActivity().findViewById(R.id.adArea);
			final ImageButton close_ad = (ImageButton) getActivity().findViewById(R.id.close_ad);
			if (adArea != null) {
				adArea.removeAllViews();
				adView = AdModHelper.createAdView(getActivity());
				if (adView != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					adArea.addView(adView, params);
				}
				if (handler != null) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_ADMOD);
				}
			}

			View.OnClickListener closeAdClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The first tap on close replaces the banner with the upgrade pop-out
						// background for 10000 ms. Afterwards the banner comes back if the user is
						// still not paid; otherwise the ad view is destroyed and the area hidden.
						// Taps while the pop-out is up do nothing here.
						if(!upgrade_pop_out){
							cross_adArea.setBackgroundResource(R.drawable.upgrade_pop_out);
							close_ad.setVisibility(View.GONE);
							adArea.setVisibility(View.GONE);
							upgrade_pop_out = true;
							int DELAY = 10000;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!NewsPlayApplication.getInstance().isPaidSubscriber()) {
										cross_adArea.setBackgroundResource(0);
										close_ad.setVisibility(View.VISIBLE);
										adArea.setVisibility(View.VISIBLE);
										upgrade_pop_out = false;
									} else {
										adView.destroy();
										cross_adArea.setVisibility(View.GONE);
									}
								}
							}, DELAY);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.getLocalizedMessage());
					}
				}
			};
			close_ad.setOnClickListener(closeAdClickListener);
			
			View.OnClickListener cross_adAreaClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tapping the area opens the purchase screen only while the pop-out is
						// showing. The flag is cleared first, and the timed restore above still
						// runs.
						if (upgrade_pop_out) {
							upgrade_pop_out = false;
							startActivity(new Intent(getActivity(),
									InAppPurchaseActivity.class));
						}
					} catch (Exception e) {
						Log.e(TAG, e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			};
			cross_adArea.setOnClickListener(cross_adAreaClickListener);
		}		

		if (savedInstanceState == null) {
			Log.d(TAG, "savedInstanceState == null");
		}

		swiperefresh = (NBSwipeToRefresh) this.getActivity().findViewById(R.id.swiperefresh);
		swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh hands the same poll-policy event to NewsPollPolicy that the
				// reload page's button uses.
				NewsPollPolicy.getInstance(getActivity()).handleEvent(getActivity(),4);
			}
		});
		// Positions the pager once, then registers with the manager so it can later call execute
		// and refreshAdapter.
		updateViewPager();
		playManager.registerUpdateViewPager(this);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * update the view pager current item position
	 */
	private void updateViewPager() {

		// Does nothing when the manager's list is missing or empty. When playing, it jumps without
		// animation to the current story's index in that list, and skips the jump if the story is
		// not found; otherwise it restores lastSelectedIndex.
		if(playManager == null || playManager.getNewsList()== null || playManager.getNewsList().isEmpty()){
			return;
		}
		Log.d(TAG, "Set View Pager Current Item");
		News currentNews;
		if (playManager.isPlaying()) {
			currentNews = playManager.getCurrentNews();
			if (currentNews != null && viewPager != null) {
				int idx = playManager.getNewsList().indexOf(currentNews);
				if (idx >=0 && idx < playManager.getNewsList().size()) {
					viewPager.setCurrentItem(idx, false);
				}
			}
		} else {
			viewPager.setCurrentItem(lastSelectedIndex, false);
		}
	}

	/**
	 * Refills mNewsList in place from the manager, so the adapter keeps reading the same list
	 * object, then shows the pager and rebuilds the pages. With no current story it takes the
	 * first one without moving the pager; otherwise it jumps to that story's page. needDateReload
	 * true also refreshes the retry spinner.
	 */
	public void initControl(boolean needDateReload) {
		Log.i(TAG, "initControl()");
		playManager = NewsPlayApplication.getInstance()
				.getNewsPlayManager();
		if (playManager != null) {
			currentNews =  playManager.getCurrentNews();
			if(mNewsList != null && !mNewsList.isEmpty()){
				mNewsList.clear();
			}
			mNewsList.addAll(playManager.getNewsList());
			viewPager.setVisibility(View.VISIBLE);
			viewPager.postInvalidate();
			pagerAdapter.notifyDataSetChanged();
			if (currentNews == null) {
				Log.d(TAG, "The current news is null");
				if (mNewsList == null || mNewsList.isEmpty()){
					return;
				}
				currentNews = mNewsList.get(0);
			} else if (mNewsList != null && !mNewsList.isEmpty()) {
				int index = mNewsList.indexOf(currentNews);
				if (index!=-1) {
					viewPager.setCurrentItem(index,false);
				}
			}
			if(needDateReload){
				retryLoading();
			}
		}
	}

	/**
	 * Shows the retry spinner only while the current story reports isRetryGoing; with no story or
	 * no spinner nothing changes.
	 */
	private void retryLoading() {
		if(retryPB != null && currentNews!= null){

			retryPB.setVisibility(currentNews.isRetryGoing ? View.VISIBLE : View.GONE);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.news_detail_fragment,null);
		newsFragmentLayout = (LinearLayout)view.findViewById(R.id.news_detail_fragment);
		
		adHolderLinearLayout = (LinearLayout)view.findViewById(R.id.ad_holder_LL);
		// An empty click listener makes the ad holder take taps so they do not reach the views
		// beneath.
		if(adHolderLinearLayout != null){
			adHolderLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Do nothing. Let it be so.
				}
			});
		}

		// Hands the root view to MainActivity as mLeakContentView; setAlpha dims that view, and
		// onDestroyView asks the activity to clean it up.
		if (getActivity() != null) {
			((MainActivity) getActivity()).mLeakContentView = (ViewGroup) view;
		}
		return view;
	}

	/**
	 * Registers with the manager for next, last, category (load done), current and edge callbacks.
	 * It also creates the speech recognizer with its listener and registers the touch,
	 * quick-update and reload receivers. onDetach undoes each of these.
	 */
	@Override
	public void onAttach(Activity activity) {
		playManager = NewsPlayApplication.getInstance().
				getNewsPlayManager();
		playManager.registerNextNewsChangeListenerList(this);
		playManager.registerLastNewsChangeListenerList(this);
		playManager.registerCategoryChangeListener(this);
		playManager.registerCurrentNewsChangeListenerList(this);
		playManager.registerNewsEdgelistener(this);
		sr = SpeechRecognizer.createSpeechRecognizer(getActivity()); 
		sr.setRecognitionListener(new listener());

		if(activity instanceof MainActivity){
			((MainActivity)getActivity()).registerMyTouchListener(this);
		}

		// start handling quick update broadcast
		registerQuickUpdateBroadcast(activity);

		IntentFilter i_reload = new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
		i_reload.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
		LocalBroadcastManager.getInstance(activity).registerReceiver(mReloadReceiver, i_reload);
		super.onAttach(activity);
	}

	/**
	 * Reverses onAttach and onActivityCreated. Each receiver field is set to null after it is
	 * unregistered, so a repeated detach skips it. Local receivers go through
	 * LocalBroadcastManager; the quick-update and subscriber receivers go through the activity,
	 * matching how they were registered.
	 */
	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach()");
		if (playManager != null) {
			playManager.unregisterNextNewsChangeListenerList(this);
			playManager.unregisterLastNewsChangeListenerList(this);
			playManager.unregisterCategoryChangeListener(this);
			playManager.unRegisterNewsEdgelistener(this);
			playManager
					.unregisterCurrentNewsChangeListenerList(this);
			// Tells the manager to stop showing the reload picture now that no pager is attached.
			playManager.setShowReloadPicture(false);
		}
		if(currentNews != null){
			currentNews.unRegisterStateChangeListener(this);
		}
		if (_tts != null) {
			_tts.shutdown();
		}
		if(getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).unRegisterMyTouchListener(this);
		}
		if(viewPager != null) {
			viewPager.removeAllViews();
		}
		if(adReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adReceiver);
			adReceiver = null;
		}
		if(videoAdReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(videoAdReceiver);
			videoAdReceiver = null;
		}
		if(disableControlsReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(disableControlsReceiver);
			disableControlsReceiver = null;
		}
		if(greetingReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(greetingReceiver);
			greetingReceiver = null;
		}
		if(xappDoneReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(xappDoneReceiver);
			xappDoneReceiver = null;
		}
		if (quickReceiver != null) {
			getActivity().unregisterReceiver(quickReceiver);
			quickReceiver = null;
		}
		if (paidSubscriberChangerBroadcastReceiver != null) {
			getActivity().unregisterReceiver(paidSubscriberChangerBroadcastReceiver);
			paidSubscriberChangerBroadcastReceiver = null;
		}
		if (mReloadReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
			mReloadReceiver = null;
		}

		// Frees the traffic quick-update bitmap decoded by the quick-update receiver.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		// Lets the activity release the root view it received in onCreateView.
		super.onDestroyView();
		Log.d(TAG, "onDestroyView()");
		((MainActivity)getActivity()).leakCleanUpRootView();
	}

	/**
	 * Binds one story page and is synchronized on the fragment. It first hides any banner ad and
	 * quick-update overlay and shows the skip and rewind controls. With a missing story or view it
	 * only resets the scroll view and returns. refreshNewsContent true also reloads the photo and
	 * body; false, as used for state changes, only rebinds labels and buttons.
	 */
	private synchronized void updateControl(final View viewFlipper, final News news,boolean refreshNewsContent) {
		Log.d(TAG, "updateControl()");
		enablePlayControls();
		if(adWebView != null){
			adWebView.setVisibility(View.GONE);
			adHolderLinearLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

		if(adImage != null){
			adImage.setVisibility(View.GONE);
			adHolderLinearLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

		if (quickUpdateImage != null) {
			if (quickUpdateImage.getVisibility() == View.VISIBLE) {
				quickUpdateImage.setVisibility(View.GONE);
			}
		}

		if(news == null ||  viewFlipper == null){
			if(viewFlipper != null) {
				MyScrollView scrollView = (MyScrollView) viewFlipper.findViewById(R.id.news_content_sv);
				if(scrollView!=null){
					scrollView.setVisibility(View.VISIBLE);
					scrollView.scrollTo(0,0);
					swiperefresh.setEnabled(true);
					// Pull-to-refresh is enabled only while the content is scrolled to the top,
					// that is when vScroll is 0 or less.
					scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
						@Override
						public void onScrollChange(int hScroll, int vScroll) {
							if(vScroll<=0){
								swiperefresh.setEnabled(true);
							}else {
								swiperefresh.setEnabled(false);
							}
						}
					});
				}
			}
			return;
		}

		Log.d(TAG, "NEWS ID: " + news.id + "; HEADLINE: " + news.headline);
		AdView adView = (AdView) viewFlipper.findViewById(R.id.adView);
		final ImageView shareImage = (ImageView) viewFlipper.findViewById(R.id.share_image);
		final ImageView photoIV = (ImageView) viewFlipper.findViewById(R.id.news_details_photo_iv);
		final TextView newsHeaderTv = (TextView)viewFlipper.findViewById(R.id.news_header_tv);
		TextView categoryTv = (TextView) viewFlipper.findViewById(R.id.category_tv);
		final TextView authorFormTV = (TextView) viewFlipper.findViewById(R.id.auther_from_tv);
		TextView authorTV = (TextView) viewFlipper.findViewById(R.id.auther_tv);
		
		// Brands other than Newsp get an ad request for the page's own ad view and a
		// share-with-app handler; Newsp hides the whole ad parent instead.
		if(!BrandUtils.isNewsp()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			shareImage.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					MainActivity mActivity = (MainActivity) getActivity();
					mActivity.shareWithApp();
				}
			});
			adView.loadAd(adRequest);
		} else {
			viewFlipper.findViewById(R.id.ad_parent).setVisibility(View.GONE);
		}
		
		if(BrandUtils.isNewsABQ()){
			categoryTv.setVisibility(View.GONE);
		}
		TextView contentWV = null;
		// A new TextView for the body is appended to ll_content_group on every call; its style and
		// text are set further down only when refreshNewsContent is true.
		try{
			LinearLayout linearLayout =  (LinearLayout)viewFlipper.findViewById(R.id.ll_content_group);
			contentWV = new TextView(getActivity());
			if(linearLayout != null && contentWV != null){
				linearLayout.addView(contentWV);
			}
		}
		catch(Exception e){
			Log.e(TAG,"ERROR IN WEBIEW INSIDE VIEWPAGER!");
			e.printStackTrace();
		}
		TextView affiliateTv = (TextView) viewFlipper.findViewById(R.id.affiliate_tv);
        TextView publishTimeTV = (TextView)viewFlipper.findViewById(R.id.publish_time_tv);
		
		final MyScrollView newsContentSV = (MyScrollView) viewFlipper.findViewById(R.id.news_content_sv);
		newsContentSV.setVisibility(View.VISIBLE);

		// The flow bar is reset when the story has photos and made to follow the scroll otherwise.
		if (!StringUtils.isEmpty(news.photosString)) {
			newsContentSV.resetFlowBar();
		} else  {
			newsContentSV.flowFlowBar();
		}

		RelativeLayout flowBar = (RelativeLayout)viewFlipper.findViewById(R.id.flow_bar_rl_fake);
		if (flowBar !=null) {
			flowBar.setVisibility(View.VISIBLE);
		}

		// The fake flow bar carries its own category, share, bookmark and favorite views, and each
		// is bound together with the matching view in the page body.
		TextView categoryTvFake = (TextView)flowBar.findViewById(R.id.category_tv);
		if(BrandUtils.isNewsABQ()){
			categoryTvFake.setVisibility(View.GONE);
            publishTimeTV.setVisibility(View.GONE);
		}
		final LinearLayout news_detail_top_LL = (LinearLayout) viewFlipper.findViewById(R.id.news_detail_top_ll);
		
		if(fontFace != null) {
			newsHeaderTv.setTypeface(fontFace);
			affiliateTv.setTypeface(fontFace);
			authorTV.setTypeface(fontFace);
			authorFormTV.setTypeface(fontFace);
            publishTimeTV.setTypeface(fontFace);
		}
		
		// Long-pressing the top block pauses playback and starts a voice command.
		news_detail_top_LL.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				enableVoice();
				return true;
			}
		});			
		final ImageView readFullStoryIV = (ImageView) viewFlipper.findViewById(R.id.read_full_story_iv);
		// Read full story appears only when the story has a source URL. A tap logs a Linkoff
		// action and opens the URL with ACTION_VIEW.
		if(TextUtils.isEmpty(news.sourceUrl)){
			readFullStoryIV.setVisibility(View.GONE);
		}else{
			readFullStoryIV.setVisibility(View.VISIBLE);
		}
		readFullStoryIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					createActionRequest(news.id,"Linkoff");
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(news.sourceUrl);
					intent.setData(content_url);
					getActivity().startActivity(intent);
					TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Linkoff", news.id, null);
				}catch(Exception e){
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});		
		
		View.OnClickListener shareOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareNews(news);
			}
		};
		final ImageView shareIVFlow = (ImageView) flowBar.findViewById(R.id.share_iv);
		shareIVFlow.setOnClickListener(shareOnClickListener);
		
		final ImageView shareIV = (ImageView) viewFlipper.findViewById(R.id.share_iv);
		shareIV.setOnClickListener(shareOnClickListener);
		
		final ImageView bookmarkIVFlor = (ImageView) flowBar.findViewById(R.id.bookmark_iv);

		final ImageView bookmarkIV = (ImageView) viewFlipper.findViewById(R.id.bookmark_iv);

		// Toggles isBookmarked on the shared story object, mirrors it on both icons and sends a
		// Bookmark or Unbookmark request. Bookmarking also shows a notice whose text depends on
		// whether the package name contains oklahoman.
		View.OnClickListener bookmarkOnClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					if(news.isBookmarked){

						news.isBookmarked = false;
						bookmarkIVFlor.setSelected(false);
						bookmarkIV.setSelected(false);
						HttpUtils.createBookmarkActionRequest("Unbookmark", news.id);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unbookmark", news.id, null);
					} else {
						String title;
						String message;
						if (getActivity().getApplicationContext().getPackageName().contains("oklahoman")) {
							title = "Bookmark saved.";
							message = "Please go to playlist options in the settings menu to listen to bookmarked stories. You can switch between \"Now Playing Oklahoman\" and \"Now Playing My Bookmarks.\"";
						} else {
							title = "Story bookmarked";
							message = "Please visit My Playlist in the settings menu to listen to the entire story.";
						}
						new AlertDialog.Builder(getActivity())
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton("OK", null)
								.show();
						news.isBookmarked = true;
						bookmarkIVFlor.setSelected(true);
						bookmarkIV.setSelected(true);
						HttpUtils.createBookmarkActionRequest("Bookmark", news.id);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Bookmark", news.id, null);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
			}
		};
		bookmarkIV.setOnClickListener(bookmarkOnClickListener);

		bookmarkIVFlor.setOnClickListener(bookmarkOnClickListener);

		// Both bookmark icons reflect the story's state but are then disabled and made invisible,
		// so their listener cannot fire while they stay that way.
		bookmarkIV.setSelected(news.isBookmarked);
		bookmarkIVFlor.setSelected(news.isBookmarked);
		bookmarkIVFlor.setEnabled(false);
		bookmarkIVFlor.setVisibility(View.INVISIBLE);
		bookmarkIV.setEnabled(false);
		bookmarkIV.setVisibility(View.INVISIBLE);

		final ImageView favoriteIVFlow = (ImageView) flowBar.findViewById(R.id.favorite_iv);
		final ImageView favoriteIV = (ImageView) viewFlipper.findViewById(R.id.favorite_iv);
		// The favorite icons are shown and enabled only when BrandPermission.showFavorite allows
		// it.
		if (BrandPermission.showFavorite()) {
			favoriteIVFlow.setEnabled(true);
			favoriteIVFlow.setVisibility(View.VISIBLE);
			favoriteIV.setEnabled(true);
			favoriteIV.setVisibility(View.VISIBLE);
		} else {
			favoriteIVFlow.setEnabled(false);
			favoriteIVFlow.setVisibility(View.INVISIBLE);
			favoriteIV.setEnabled(false);
			favoriteIV.setVisibility(View.INVISIBLE);
		}
		// A story counts as liked when it is either favorite or bookmarked.
		if (news.isFavorite || news.isBookmarked) {
			favoriteIV.setImageResource(R.drawable.icon_favorite_selected);
			favoriteIV.invalidate();
			favoriteIVFlow.setImageResource(R.drawable.icon_favorite_selected);
			favoriteIVFlow.invalidate();
		} else {
			favoriteIV.setImageResource(R.drawable.news_play_interest);
			favoriteIV.invalidate();
			favoriteIVFlow.setImageResource(R.drawable.news_play_interest);
			favoriteIVFlow.invalidate();
		}

		final View.OnClickListener favoriteonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// savePool collects the topics ticked in the popup, while each tick is also saved
				// at once through saveClickInterest.
				final Set<MyInterest> savePool = new HashSet<MyInterest>();
				if(news != null){
					Log.i(TAG,"Robin news != null");
					// Liking also bookmarks the story and marks it favorite in the manager. The
					// else branch undoes both, clears the bookmark and sends UnLike.
					if (!news.isFavorite && !news.isBookmarked) {
						//add for bookmark when click 'like'
						news.isBookmarked = true;
						HttpUtils.createBookmarkActionRequest("Bookmark", news.id);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Bookmark", news.id, null);

						// If the story has top topics, pop up a list of them;
						// any tapped item is saved to the my interest table.
						Log.i(TAG,"Robin news is not favorite");
						favoriteIV.setImageResource(R.drawable.icon_favorite_selected);
						favoriteIV.invalidate();
						favoriteIVFlow.setImageResource(R.drawable.icon_favorite_selected);
						favoriteIVFlow.invalidate();
						NewsPlayApplication.getInstance().getNewsPlayManager().setNewsToFavorite(news, true);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unlike", news.id, null);
						
						if (!StringUtils.isEmpty(news.topTopicsString)) {
							Log.i(TAG,"Robin topTopicsString != null");
							
							// Topics are separated by semicolons, and at most three are offered.
							// For example, a;b;c;d gives 3 rows, a;b gives 2 rows with line1
							// hidden, and a gives 1 row with both divider lines hidden.
							final String[] str_topTopics = news.topTopicsString.split(";");
							int topTopics_size = str_topTopics.length;
							Log.i(TAG,"Robin news is not favorite, topTopic_size = " + topTopics_size);
							if (topTopics_size > 0) {
								final int disp_topTopics_size = topTopics_size < 3 ? topTopics_size : 3;
								LayoutInflater layoutInflater = LayoutInflater.from(NewsPlayApplication.getInstance());

								final View popupView = layoutInflater.inflate(R.layout.likepopup, null);
								if (popupView == null) {
									Log.e(TAG, "popupView is null");
									return;
								}

								// set width and height
								final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);

								//animation style
								popupWindow.setAnimationStyle(R.style.popupStyle);
								popupWindow.setOutsideTouchable(true);
								popupWindow.setFocusable(true);
								// A background drawable is set so that, together with
								// outside-touchable and focusable, a touch outside the popup can
								// dismiss it; the key listener below handles back.
								popupWindow.setBackgroundDrawable(new BitmapDrawable());
								// Dismissal restores full opacity, undoing setAlpha(0.3f) below,
								// and makes the favorite icons clickable again.
								popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@TargetApi(Build.VERSION_CODES.HONEYCOMB)
									@Override
									public void onDismiss() {
										setAlpha((float) 1);
										if (favoriteIV != null) {
											favoriteIV.setClickable(true);
										}
										if (favoriteIVFlow != null) {
											favoriteIVFlow.setClickable(true);
										}
									}
								});

								popupView.setOnKeyListener(new View.OnKeyListener() {
									@Override
									public boolean onKey(View v, int keyCode, KeyEvent event) {
										if(keyCode == KeyEvent.KEYCODE_BACK){
											popupWindow.dismiss();
											return true;
										}
										return false;
									}
								});

								//Popup Title
								ImageView like_image = (ImageView)popupView.findViewById(R.id.like_image);
								like_image.setVisibility(View.VISIBLE);
								TextView like_addthis = (TextView)popupView.findViewById(R.id.like_addthis);
								like_addthis.setTextColor(getResources().getColor(R.color.blue_ivy_light));
								// line
								View line0 = popupView.findViewById(R.id.line0);
								View line1 = popupView.findViewById(R.id.line1);
								if(disp_topTopics_size == 1){
									line0.setVisibility(View.GONE);
									line1.setVisibility(View.GONE);
								} else if(disp_topTopics_size == 2){
									line1.setVisibility(View.GONE);
								}

								for (int topicIndex=0; topicIndex<disp_topTopics_size; topicIndex++) {
									if (topicIndex == 0) {
										final ImageView like_check_1 = (ImageView) popupView.findViewById(R.id.like_check_1);
										final TextView like_item1 = (TextView) popupView.findViewById(R.id.like_item1);
										// Single quotes are doubled before the name goes into the
										// quoted INTEREST_NAME condition, so O'Neil becomes
										// O''Neil and the condition stays one string literal.
										final String newTopicName = str_topTopics[0].replaceAll("'","''");
										//already select?
										if (MyInterestHelper.isTopicInTable(NewsPlayApplication.getInstance(), "INTEREST_NAME='" + newTopicName + "'")) {
											like_check_1.setVisibility(View.VISIBLE);
											like_item1.setTextColor(getResources().getColor(R.color.popup_green));
										} else {
											like_check_1.setVisibility(View.GONE);
											like_item1.setTextColor(getResources().getColor(R.color.list_date_gray));
										}

										// create the item mapping
										final LinearLayout like_ll_1 = (LinearLayout) popupView.findViewById(R.id.like_ll_1);
										like_ll_1.setVisibility(View.VISIBLE);
										// Each row gets its own MyInterest with the story's
										// category, score 3 and MEDIUM priority; its isSelect
										// follows the checkmark as the row is tapped.
										final MyInterest topicInterest = new MyInterest();
										topicInterest.topicName = str_topTopics[0];
										topicInterest.categoryName = news.displayCategory;
										topicInterest.prefScore = 3;
										topicInterest.interestPriority = MyInterestPriority.MEDIUM;
										like_item1.setText(str_topTopics[0]);
										like_ll_1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(like_check_1.getVisibility() == View.VISIBLE){
													like_check_1.setVisibility(View.GONE);
													like_item1.setTextColor(getResources().getColor(R.color.list_date_gray));
													topicInterest.isSelect= false;
													savePool.remove(topicInterest);
												} else {
													like_check_1.setVisibility(View.VISIBLE);
													like_item1.setTextColor(getResources().getColor(R.color.popup_green));
													savePool.add(topicInterest);
													topicInterest.isSelect = true;
												}
												MyInterestHelper.saveClickInterest(popupView.getContext(), topicInterest);
											}
										});
									} else if (topicIndex == 1) {
										// Same as the first row, using the second topic and the
										// second row's views.
										final ImageView like_check_2 = (ImageView) popupView.findViewById(R.id.like_check_2);
										final TextView like_item2 = (TextView) popupView.findViewById(R.id.like_item2);
										final String newTopicName = str_topTopics[1].replaceAll("'","''");
										//already select?
										if (MyInterestHelper.isTopicInTable(NewsPlayApplication.getInstance(), "INTEREST_NAME='" + newTopicName + "'")) {
											like_check_2.setVisibility(View.VISIBLE);
											like_item2.setTextColor(getResources().getColor(R.color.popup_green));
										} else {
											like_check_2.setVisibility(View.GONE);
											like_item2.setTextColor(getResources().getColor(R.color.list_date_gray));
										}

										// create the item mapping
										final LinearLayout like_ll_2 = (LinearLayout) popupView.findViewById(R.id.like_ll_2);
										like_ll_2.setVisibility(View.VISIBLE);
										final MyInterest topicInterest = new MyInterest();
										topicInterest.topicName = str_topTopics[1];
										topicInterest.categoryName = news.displayCategory;
										topicInterest.prefScore = 3;
										topicInterest.interestPriority = MyInterestPriority.MEDIUM;
										like_item2.setText(str_topTopics[1]);
										like_ll_2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(like_check_2.getVisibility() == View.VISIBLE){
													like_check_2.setVisibility(View.GONE);
													like_item2.setTextColor(getResources().getColor(R.color.list_date_gray));
													savePool.remove(topicInterest);
													topicInterest.isSelect = false;
												} else {
													like_check_2.setVisibility(View.VISIBLE);
													like_item2.setTextColor(getResources().getColor(R.color.popup_green));
													savePool.add(topicInterest);
													topicInterest.isSelect = true;
												}
												MyInterestHelper.saveClickInterest(popupView.getContext(), topicInterest);
											}
										});
									} else if (topicIndex == 2) {
										// Same as the first row, using the third topic and the
										// third row's views.
										final ImageView like_check_3 = (ImageView) popupView.findViewById(R.id.like_check_3);
										final TextView like_item3 = (TextView) popupView.findViewById(R.id.like_item3);
										final String newTopicName = str_topTopics[2].replaceAll("'","''");
										//already select?
										if (MyInterestHelper.isTopicInTable(NewsPlayApplication.getInstance(), "INTEREST_NAME='" + newTopicName + "'")) {
											like_check_3.setVisibility(View.VISIBLE);
											like_item3.setTextColor(getResources().getColor(R.color.popup_green));
										} else {
											like_check_3.setVisibility(View.GONE);
											like_item3.setTextColor(getResources().getColor(R.color.list_date_gray));
										}

										// create the item mapping
										final LinearLayout like_ll_3 = (LinearLayout) popupView.findViewById(R.id.like_ll_3);
										like_ll_3.setVisibility(View.VISIBLE);
										final MyInterest topicInterest = new MyInterest();
										topicInterest.topicName = str_topTopics[2];
										topicInterest.categoryName = news.displayCategory;
										topicInterest.prefScore = 3;
										topicInterest.interestPriority = MyInterestPriority.MEDIUM;
										like_item3.setText(str_topTopics[2]);
										like_ll_3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(like_check_3.getVisibility() == View.VISIBLE){
													like_check_3.setVisibility(View.GONE);
													like_item3.setTextColor(getResources().getColor(R.color.list_date_gray));
													savePool.remove(topicInterest);
													topicInterest.isSelect = false;
												} else {
													like_check_3.setVisibility(View.VISIBLE);
													like_item3.setTextColor(getResources().getColor(R.color.popup_green));
													savePool.add(topicInterest);
													topicInterest.isSelect = true;
												}
												MyInterestHelper.saveClickInterest(popupView.getContext(), topicInterest);
											}
										});
									}
								}

								if (favoriteIVFlow != null) {
									// The popup is anchored at the bottom of the fragment layout,
									// and the content view is dimmed to 30 percent opacity until
									// it is dismissed.
									popupWindow.showAtLocation(newsFragmentLayout, Gravity.BOTTOM, 0, 0);
								}
								setAlpha(0.3f);

								Button btnDone = (Button) popupView.findViewById(R.id.popup_done);

								// Done closes the popup and sends the Like request; a story
								// without topics sends it right away in the else branch below.
								btnDone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popupWindow.dismiss();
										TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unlike", news.id, null);
										HttpUtils.createLikeChangeActionRequest("Like", news.id);
									}
								});
							}
						} else {
							Log.i(TAG,"Robin topTopicsString == null");
							HttpUtils.createLikeChangeActionRequest("like", news.id);
							NewsPlayApplication.getInstance().getNewsPlayManager().setNewsToFavorite(news, true);
							TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unlike", news.id, null);
						}
					} else {
						news.isBookmarked = false;
						HttpUtils.createBookmarkActionRequest("Unbookmark", news.id);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unbookmark", news.id, null);

						Log.i(TAG,"Robin news is favorite");
						favoriteIV.setImageResource(R.drawable.news_play_interest);
						favoriteIV.invalidate();
						favoriteIVFlow.setImageResource(R.drawable.news_play_interest);
						favoriteIVFlow.invalidate();
						NewsPlayApplication.getInstance().getNewsPlayManager().setNewsToFavorite(news, false);
						HttpUtils.createLikeChangeActionRequest("UnLike", news.id);
						TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Unlike", news.id, null);
					}
				} else {
					Log.i(TAG,"Robin news == null");
				}
			}
		};
		favoriteIVFlow.setOnClickListener(favoriteonClickListener);
		favoriteIV.setOnClickListener(favoriteonClickListener);
 	
		if (refreshNewsContent) {
			photoIV.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(news.photosString)) {
				Log.i(TAG, " resetFlowBar");
				newsContentSV.resetFlowBar();
				String[] split = news.photosString.split(";");
				if(split != null && split.length != 0) {
					photoIV.setVisibility(View.VISIBLE);
					DisplayMetrics matrics = getResources().getDisplayMetrics();
					// The photo width is the screen width minus 30 dp, for example 1080 px minus
					// 90 px at density 3, giving 990 px for the loader options. Only the first
					// semicolon-separated URL is shown, with every 600X378 token replaced by orig.
					int imageWidth = matrics.widthPixels - (int) (TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 30,matrics));
					split[0] = split[0].replaceAll("600X378", "orig");
					ImageLoader.getInstance().displayImage(split[0], photoIV, 
							ImageLoaderHelper.getOption(R.drawable.news_play_pnf_quick_updated, imageWidth));
					// For sponsored stories, tapping the photo opens landingPageLink when it is
					// set.
					if(news.displayCategory != null 
							&& news.displayCategory.contains("Sponsored")){
						photoIV.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if(news.landingPageLink!=null){
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.landingPageLink)));
								}
							}
						});
					}
				}
			} else  {
				Log.i(TAG, " flowFlowBar");
				newsContentSV.flowFlowBar();
			}
			if(news.displayCategory != null 
					&& news.displayCategory.contains("Sponsored")){
				photoIV.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(news.landingPageLink!=null){
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.landingPageLink)));
						}
					}
				});
			}
			if(newsContentSV!=null){
				newsContentSV.scrollTo(0,0);
			}
			

			if(contentWV != null){
			
			// The body is the story's HTML content followed by closing body and html tags,
			// rendered with Html.fromHtml. LinkMovementMethod makes its links tappable, and
			// long-press starts a voice command.
			StringBuilder sb = new StringBuilder();
			
			if (newsStyle==null) {
				newsStyle = BrandPermission.getWebViewStyle();
			}

			if(fontFace == null) {
				try {
					fontFace = Typeface.createFromAsset(getActivity().getAssets(),
					        "fonts/Poly-Regular.ttf");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
			}
			contentWV.setTypeface(fontFace);
			contentWV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newsStyle.fontSize);
			contentWV.setMovementMethod(LinkMovementMethod.getInstance());
			if(news != null){
				if(!TextUtils.isEmpty(news.content))
				sb.append(news.content);
			}
			contentWV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					enableVoice();
					return true;
				}
			});			

			sb.append("</body></html>");
			contentWV.setText(Html.fromHtml(sb.toString()));
			}
		}
		
		// An empty or missing headline clears the title instead of leaving the previous text.
		if(newsHeaderTv != null){
			if (!StringUtils.isEmpty(news.headline)) {
				newsHeaderTv.setText(news.headline.trim());
			} else {
				newsHeaderTv.setText("");
			}
		}
		
		if(categoryTv != null && !TextUtils.isEmpty(news.displayCategory)){
			categoryTv.setText(news.displayCategory.toUpperCase());
		}
		if(categoryTvFake != null && !TextUtils.isEmpty(news.displayCategory)) {
			categoryTvFake.setText(news.displayCategory.toUpperCase());
		}
		if(affiliateTv != null){
			affiliateTv.setText(news.affiliate);
		}
		// Publish time is shown as " | " followed by the DateUtils text, or as empty when that
		// text is null.
		if(publishTimeTV != null &&  !TextUtils.isEmpty(news.publishTime)){
			String time = DateUtils.showSmartTime(news.publishTime);
			publishTimeTV.setText(
					 time != null ? " | " + time : "");
		}
		// Keeps only the part before the first comma and removes By and by, so "By A. Writer,
		// Staff" shows "A. Writer"; authorFormTV is cleared.
		if(!StringUtils.isEmpty(news.author)){
			String[] split = news.author.split(",");
			if(authorFormTV != null) {
				authorFormTV.setText("");
			}
			if(authorTV != null){
				authorTV.setText(split[0].replace("By", "").replace("by", "").trim());
			}
		}

		if(newsContentSV != null){
			newsContentSV.setVisibility(View.VISIBLE);
			newsContentSV.scrollTo(0,0);
			swiperefresh.setEnabled(true);
			newsContentSV.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
				@Override
				public void onScrollChange(int hScroll, int vScroll) {
					if(vScroll<=0){
						swiperefresh.setEnabled(true);
					}else {
						swiperefresh.setEnabled(false);
					}
				}
			});
		}
	}
	
	/**
	 * Logs a Share action, then sends the headline as subject and landingPageLink as text, with
	 * every www replaced by GetNewsRequest.LAST_AFFI. Any exception is only logged.
	 */
	private void shareNews(News news) {
		try {
			createActionRequest(news.id,"Share");

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.headline);
			sendIntent.putExtra(Intent.EXTRA_TEXT, news.landingPageLink.replace("www",GetNewsRequest.LAST_AFFI));
			sendIntent.setType("text/plain");
			getActivity().startActivity(sendIntent);
			TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Share", news.id, null);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Dims or restores the root view that onCreateView handed to MainActivity; the popup uses 0.3
	 * while open and 1 on dismiss.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlpha(float alpha) {
		if (((MainActivity) getActivity()).mLeakContentView != null) {
			((MainActivity) getActivity()).mLeakContentView.setAlpha(alpha);
		}
	}

	/**
	 * Records the action for the current user's id, timestamped with the current time in epoch
	 * milliseconds.
	 */
	private void createActionRequest(String currentNewsId,String action) {
		CreateUserActionRequest.createActionRequest(UserHelper.getCurrentUser(getActivity()).userId, currentNewsId, "NEWSARTICLE", action, 
				"article",Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
	}

	/**
	 * Moves the state listener from the old current story to nextNews and posts
	 * HANDLER_MESSAGE_NEXT_NEWS, which turns the pager one page forward. If no current story is
	 * known even after asking the manager, nothing moves; the controls are re-enabled either way.
	 */
	@Override
	public void onNextNewsChange(News nextNews) {
		if(nextNews == null){
			Log.i(TAG, "onNextNewsChange(), nextNews is null");
			return;
		}
		NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		if (newsPlayManager == null) {
			Log.d(TAG, "onNextNewsChange(), newsPlayManager is null");
			return;
		}

		if(currentNews == null){
			currentNews = newsPlayManager.getCurrentNews();
		}
		if(currentNews == null) {
			Log.d(TAG, "onNextNewsChange method currentNews is null");
		} else {
			Log.d(TAG, "onNextNewsChange method currentNews.id: " + currentNews.id + "; nextNews.id: " + nextNews.id);
		}
		if (nextNews != null && currentNews != null) {
			currentNews.unRegisterStateChangeListener(this);
			currentNews = nextNews;
			currentNews.registerStateChangeListener(this);
			if(handler != null) {
				Log.d(TAG, "Send message to update news story");
				handler.sendEmptyMessage(HANDLER_MESSAGE_NEXT_NEWS);
			}
			retryLoading();		
		}
		enablePlayControls();
	}

	/**
	 * Acts only when lastNews differs from the current story. The listener moves to lastNews, the
	 * pager steps back one page at once, and HANDLER_MESSAGE_LAST_NEWS resets the progress ring
	 * and ad state.
	 */
	@Override
	public void onLastNewsChange(News lastNews) {
		if(lastNews!=null){
			Log.i(TAG, "onLastNewsChange method lastNews id" + lastNews.id);

			if(currentNews == null){
				currentNews = NewsPlayApplication.getInstance()
						.getNewsPlayManager()
						.getCurrentNews();
			}
			if(lastNews!= null && currentNews != null){
				if (!currentNews.id.equals(lastNews.id)) {
					currentNews.unRegisterStateChangeListener(this);
					currentNews = lastNews;
					currentNews.registerStateChangeListener(this);
					if (viewPager != null) {
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
					}
					if(handler != null)
						handler.sendEmptyMessage(HANDLER_MESSAGE_LAST_NEWS);
					retryLoading();
				}
			}
		}

	}

	@Override
	public void onCurrentNewsChange() {  
	
	}

	/**
	 * A change for another story means currentNews is stale, so the fragment stops listening to it
	 * and reloads the manager's current story without touching the view. A change for the current
	 * story is posted with its id so the handler can refresh the visible page.
	 */
	@Override
	public void onNewsStateChange(String newsId, NewsPlayState state) {
		if(StringUtils.isEmpty(newsId)){
			Log.e(TAG, "newsId is empty");
			return;
		}

		Log.i(TAG, "onNewsPlayStateChange method newId=" + newsId + "    currentNews.id=" + currentNews.id);

		if (!newsId.equals(currentNews.id)) {
			currentNews.unRegisterStateChangeListener(this);
			currentNews = NewsPlayApplication.getInstance()
					.getNewsPlayManager()
					.getCurrentNews();
			Log.i(TAG, "onNewsPlayStateChange !newsId.equals(currentNews.id)");
		} else {
			Log.i(TAG, "onNewsPlayStateChange newsId.===equals(currentNews.id)");
			if (handler != null) {
				Message message = handler.obtainMessage(HANDLER_NEWS_STATE_CHANGE);
				message.obj = newsId;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Re-binds the pager when the application flag asks for it, then clears the flag so this
	 * happens once. When an ad view exists, non-paid users get the banner resumed and shown; paid
	 * users have it destroyed and the area hidden.
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (NewsPlayApplication.shouldRefreshStoryFragmentView) {
			Log.d(TAG, "Init control about to be called");
			initControl(false);
			NewsPlayApplication.shouldRefreshStoryFragmentView = false;
		}

		if (playControl != null) {
			playControl.updatePlayControl();
		}
		if(BrandPermission.hasAdmodPermission() && adView != null){
			RelativeLayout cross_adArea = (RelativeLayout) getActivity().findViewById(R.id.cross_adArea);
            cross_adArea.setVisibility(View.VISIBLE);
            final LinearLayout adArea = (LinearLayout) getActivity().findViewById(R.id.adArea);
			final ImageButton close_ad = (ImageButton) getActivity().findViewById(R.id.close_ad);
			if (!NewsPlayApplication.getInstance().isPaidSubscriber()) {
                adView.resume();
                cross_adArea.setBackgroundResource(0);
                close_ad.setVisibility(View.VISIBLE);
                adArea.setVisibility(View.VISIBLE);
            } else {
                adView.destroy();
                cross_adArea.setVisibility(View.GONE);
            }
		}
		super.onResume();
	}

	/**
	 * These callbacks only post a message, so the list and pager work happens on the handler's
	 * thread.
	 */
	@Override
	public void onLoadDataDone(Context context, String category) {
		if(handler != null){
			handler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_DATA_CONTROL);
		}
	}

	@Override
	public void onAddMoreDataDone(int newsCount) {
		if(handler != null){
			handler.sendEmptyMessage(HANDLER_MESSAGE_ADD_MORE_NEWS_DONE);
		}		
	}

	/**
	 * Pauses playback if something is playing, then starts the spoken prompt and the recognizer;
	 * cancelVoice is the matching resume.
	 */
	private void enableVoice(){
		if (playManager != null && playManager.isPlaying()) {
			playManager.pauseNews();
			TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Pause", "VoiceEnabled", null);
		}
		sendRecognizeIntent();
		Log.i(TAG, "Long pressed enable the voice control  ");
	}
	/**
	 * Re-reads the manager's current story and resumes only when one exists and nothing is
	 * playing.
	 */
	private void cancelVoice(){
		currentNews = NewsPlayApplication.getInstance()
				.getNewsPlayManager()
				.getCurrentNews();
		if (currentNews != null && playManager!= null && !playManager.isPlaying()) {
			playManager.continuePlayNews();
			TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Play", "VoiceDisabled", null);
		}
	}

	/**
	 * Speaks the prompt, then starts the recognizer 2000 ms later. The intent asks for free-form
	 * speech, up to 10 alternatives, and 1000 ms minimum-length and silence settings. A failure to
	 * start listening is only logged.
	 */
	private void sendRecognizeIntent() {
		//Initiate the recognizerIntent for voice recognition
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"You can say: \nSkip,  Pause,  Play  or  Back");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,10);
		intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", new Long(1000));
		intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(1000));
		intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(1000));
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE , "com.ixrovex.tdv.rockoftalk");
		_tts.speak("Speak your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
		Log.d(TAG, "Robin: Speak your Newsbeat command.");
		Handler handler = new Handler();
		final Intent tmpIntent = intent;
		handler.postDelayed(new Runnable() {
					@Override public void run() {
						try {
							sr.startListening(tmpIntent);
						} catch (Exception e) {
							if (e != null) {
								Log.e(TAG, e.getMessage());
							}
						}
					}
				},
				2000);

			}
	
	@Override
	public void onInit(int status) {
		// Called once the engine is ready; it selects US English and logs when that language's
		// data is missing or unsupported.
		if (status == TextToSpeech.SUCCESS) {

			int result = _tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			}
			

		} else {
			Log.e("TTS", "Initilization Failed!");
		}	  		

	}

	/**
	 * Change play or pause button based on change of state
	 * */
	public void updatePlayButtons() {
		if(playControl != null) {
			playControl.updatePlayControl();
		}
	}

	/**
	 * Hide the forward and rewind controls
	 * */
	private void disablePlayControls(){
		// Changes visibility only where it differs; the play control's other buttons are left
		// alone.
		if(playControl != null) {
			if(playControl.playNextIV!=null && playControl.playNextIV.getVisibility()!=View.GONE){
				playControl.playNextIV.setVisibility(View.GONE);
			}
			if(playControl.rewindIV!=null && playControl.rewindIV.getVisibility()!=View.GONE){
				playControl.rewindIV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Show the forward and rewind controls
	 * */
	private void enablePlayControls(){
		if(playControl != null) {
			if(playControl.playNextIV!=null && playControl.playNextIV.getVisibility()!=View.VISIBLE){
				playControl.playNextIV.setVisibility(View.VISIBLE);
			}
			if(playControl.rewindIV!=null && playControl.rewindIV.getVisibility()!=View.VISIBLE){
				playControl.rewindIV.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void toFirst() {
		
	}	  
	
	/**
	 * Runs on the UI thread because the manager's edge callback may arrive on another thread. It
	 * jumps to the reload page and sets isSetAfterReload, so the next non-user story selection
	 * does not request more stories, then shows the end notice.
	 */
	@Override
	public void toEnd() {
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(viewPager != null && pagerAdapter != null) {
					if (pagerAdapter.getCount() -1 >=0) {
						viewPager.setCurrentItem(pagerAdapter.getCount() -1, false);
						isSetAfterReload = true;
					}
				}
				showEndAlertDialog();
			}
		});
	}

	/**
	 * Registers with MySpinServerSDK once, when the dialog is built; a failure is logged and the
	 * dialog still works. Each showing closes itself after 5000 ms, and dismissal repositions the
	 * pager through updateViewPager on the UI thread.
	 */
	private void showEndAlertDialog() {
		if (mEndDialog == null) {
			mEndDialog = new AlertDialog.Builder(getActivity())
					.setTitle("Notices")
					.setMessage("End of playlist. \nPlease check back in a few minutes.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			mEndDialog.setCanceledOnTouchOutside(false);
			try {
				MySpinServerSDK.sharedInstance().registerDialog(mEndDialog);
			} catch (MySpinException e) {
				Log.e(TAG, "showEndAlertDialog(), " + e.toString());
			}
		}
		if (!mEndDialog.isShowing()) {
			mEndDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateViewPager();
						}
					});
				}
			});
			mEndDialog.show();
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mEndDialog.isShowing()) {
						mEndDialog.dismiss();
					}
				}
			}, 5000);
		}
	}

	/**
	 * Goes to the last story page, count minus 2: with 6 pages (5 stories plus reload) it lands on
	 * page 4.
	 */
	@Override
	public void returnBackFromEnd() {
		if (viewPager != null && pagerAdapter != null) {
			if (pagerAdapter.getCount() -2 >=0) {
				viewPager.setCurrentItem(pagerAdapter.getCount() -2, true);
			}
		}
		
	}
	
	/**
	 * None of the gesture callbacks consume events; onTouchEvent only feeds them the detector's
	 * results.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}	

	/**
	 * Reports a skip only for partial play, with progress strictly between 0 and 99: 50 is
	 * reported, 0 or 99 are not. It sends the skip request when the brand allows it, then an
	 * analytics screen view with story fields in custom dimensions 1 to 9 and the user id in
	 * dimension 13 when known, then a Skip event valued with the progress.
	 */
	private void sendSkipSignalToServer(News thisNews) {
		int playProgress = playControl.getProgress();
		if (playControl != null && playProgress > 0 && playProgress < 99) {
			Context ctx = NewsPlayApplication.getInstance()
					.getApplicationContext();
			if (BrandPermission.sendListenSkipSignal()) {
				HttpUtils.createSkipActionRequest(String.valueOf(playProgress), thisNews.id);
			}
			Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
			
			screenViewBuilder.setCustomDimension(1, currentNews.affiliateCode);
			screenViewBuilder.setCustomDimension(2, currentNews.source);
			screenViewBuilder.setCustomDimension(3, currentNews.id);
			screenViewBuilder.setCustomDimension(4, currentNews.affiliate);
			screenViewBuilder.setCustomDimension(5, currentNews.displayCategory);
			screenViewBuilder.setCustomDimension(6, currentNews.author);
			screenViewBuilder.setCustomDimension(7, currentNews.publishTime);
			screenViewBuilder.setCustomDimension(8, BrandPermission.partnerId);
			if (!TextUtils.isEmpty(currentNews.voiceName)) {
				screenViewBuilder.setCustomDimension(9, thisNews.voiceName);
			}
			
			String userID = UserHelper.getCurrentUserID(ctx);
			if (!TextUtils.isEmpty(userID)) {
				Map<String, String> eventParams = screenViewBuilder
						.setCustomDimension(13, userID).build();
				mTracker.send(eventParams);
			} else {
				mTracker.send(screenViewBuilder.build());
			}
			mTracker.enableAdvertisingIdCollection(true);
			TrackerUtil.onEvent(ctx, "NEWSSTORY", "Skip", thisNews.id, (long) playProgress);
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * MainActivity forwards touches here after registerMyTouchListener in onAttach.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Posts to the handler so retryLoading runs on the handler's thread.
	 */
	@Override
	public void onRetry() {
		if(handler != null){
			handler.sendEmptyMessage(HANDLER_MESSAGE_RETRY);
		}
	}
	
	/**
	 * RecognitionListener for the recognizer created in onAttach. It shows the listening prompt,
	 * closes it at the end of speech, and maps recognized words to playback commands.
	 */
	class listener implements RecognitionListener          
	{
		@Override
		public void onReadyForSpeech(Bundle params)
		{
			initiatePopUpAlert("You can say: \n\nSkip,  Pause,  Play  or  Back\n");
			Log.d(TAG, "Robin: onReadyForSpeech");
		}
		@Override
		public void onBeginningOfSpeech()
		{
			Log.d(TAG, "Robin: onBeginningOfSpeech");
		}
		@Override
		public void onRmsChanged(float rmsdB)
		{
			Log.d(TAG, "Robin: onRmsChanged");
		}
		@Override
		public void onBufferReceived(byte[] buffer)
		{
			Log.d(TAG, "Robin: onBufferReceived");
		}
		@Override
		public void onEndOfSpeech()
		{
			// Closes the prompt opened in onReadyForSpeech.
			mDialog.dismiss();
			Log.d(TAG, "Robin: onEndofSpeech");
		}
		@Override
		public void onError(int error)
		{
			// A recognizer error offers Try again, which prompts once more, or Cancel.
			initiateTwoButtonAlert("Command not recognized", "Try again", "Cancel");
			Log.d(TAG, "Robin: Command error " + error);
		}
		@Override
		public void onResults(Bundle results)
		{
			Log.i(TAG, "onResults");
			boolean foundCmdWord = false;

			// With no result bundle it speaks a notice and resumes playback; with an empty match
			// list it only speaks.
			if (results == null) {			
				_tts.speak("Heard nothing, Say your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
				cancelVoice();
			} else {
				ArrayList<String> matches = results.getStringArrayList("results_recognition");
				if (matches.size() == 0)
					_tts.speak("Heard nothing, Speak your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
				else {
					// Command words come from string resources and are compared with equals, so
					// case and spacing must match exactly.
					String magicWord = getActivity().getResources().getString(R.string.magicword);
					String commandPlay = getActivity().getResources().getString(R.string.command_play);
					String commandBack = getActivity().getResources().getString(R.string.command_back);
					String commandNext = getActivity().getResources().getString(R.string.command_next);
					String commandSkip = getActivity().getResources().getString(R.string.command_skip);
					String commandPause = getActivity().getResources().getString(R.string.command_pause);
					String mostLikelyThingHeard = null;
					// Every alternative is checked, not only the first, so alternatives that match
					// several commands run each of them in turn. The magic word only speaks and
					// does not count as a command. When nothing matches, mostLikelyThingHeard
					// holds the last alternative for the log.
					for (int matchIndex = 0; matchIndex < matches.size(); matchIndex++) {
						mostLikelyThingHeard = matches.get(matchIndex);
						Log.i(TAG, "Heard: " + mostLikelyThingHeard);
						if (mostLikelyThingHeard.equals(magicWord)) {
							_tts.speak("You said the magic word!", TextToSpeech.QUEUE_FLUSH, null);
						} else if (mostLikelyThingHeard.equals(commandPlay)) {
							foundCmdWord = true;
							Log.d(TAG, "Robin: PLAY " + mostLikelyThingHeard);
							playManager.continuePlayNews();
						} else if (mostLikelyThingHeard.equals(commandNext) ||
								mostLikelyThingHeard.equals(commandSkip)) {
							foundCmdWord = true;
							if (playManager != null) {
								Log.d(TAG, "Robin: SKIP " + mostLikelyThingHeard);
								// Skip resumes first, advances to the next story, then starts
								// playback; back does the same with the previous story.
								playManager.continuePlayNews();   // Continue play, if it's paused
								playManager.playNextNews(true);
								Log.i(TAG,"playManager.playNews()");
								playManager.playNews();
							}
						} else if (mostLikelyThingHeard.equals(commandBack)) {
							foundCmdWord = true;
							if (playManager != null) {
								Log.d(TAG, "Robin: BACK " + mostLikelyThingHeard);
								playManager.playLastNews(true);
								Log.i(TAG,"playManager.playNews()");
								playManager.playNews();
							}
						} else if (mostLikelyThingHeard.equals(commandPause)) {
							foundCmdWord = true;
							Log.d(TAG, "Robin: PAUSE " + mostLikelyThingHeard);
							playManager.pauseNews();
						}
					}
					if (foundCmdWord == false) {
						Log.d(TAG, "Robin: Not recognized " + mostLikelyThingHeard);
						initiateTwoButtonAlert("Command not recognized", "Try again", "Cancel");
						_tts.speak("Not recognized.  You can say Skip, Pause, Play, Back.", TextToSpeech.QUEUE_FLUSH, null);					
					}  
				}
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults)
		{
			Log.d(TAG, "Robin: onPartialResults");
		}

		@Override
		public void onEvent(int eventType, Bundle params)
		{
			Log.d(TAG, "Robin: onEvent " + eventType);			
		}
	}

	/**
	 * Replaces any open voice dialog; Try again dismisses it and prompts again, Cancel only
	 * dismisses. The title and divider are found by framework id names through getIdentifier. The
	 * divider is then set to 1 px, and the window is dimmed to 0.3 with blur behind.
	 */
	private void initiateTwoButtonAlert(String displayText, String positiveButtonText, String negativeButtonText) {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(displayText)
				.setIcon(R.drawable.icon_voice_error)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mDialog.dismiss();
						sendRecognizeIntent();
					}
				}).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mDialog.dismiss();
					}
				})
				.show();
		TextView messageView = (TextView)mDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER); 
		messageView.setTextColor(getResources().getColor(R.color.blue_ivy));
		messageView.setPadding(0,25,0, 0);
		int titleViewId =  mDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView titleView = (TextView)mDialog.findViewById(titleViewId);
		titleView.setTextColor(getResources().getColor(R.color.black));		
		int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);                                            
		View divider = mDialog.findViewById(dividerId); 
		divider.setBackgroundColor(getResources().getColor(R.color.list_date_gray));							
		divider.getLayoutParams().height = 1;

		WindowManager.LayoutParams  layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.3f;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * Uses the same styling as the two-button alert but has no buttons and no message padding. It
	 * closes in onEndOfSpeech or when the next alert replaces it.
	 */
	private void initiatePopUpAlert(String displayText) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
		mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(displayText)
				.setIcon(R.drawable.icon_voice_mic).show();
		TextView messageView = (TextView)mDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER); 
		messageView.setTextColor(getResources().getColor(R.color.blue_ivy));

		
		int titleViewId =  mDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView titleView = (TextView)mDialog.findViewById(titleViewId);
		titleView.setTextColor(getResources().getColor(R.color.black));		
		int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);                                            
		View divider = mDialog.findViewById(dividerId); 
		divider.setBackgroundColor(getResources().getColor(R.color.list_date_gray));							
		divider.getLayoutParams().height = 1;

		WindowManager.LayoutParams  layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.3f;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
	
	/**
	 * The banner follows the fragment lifecycle: paused here, resumed in onResume and destroyed in
	 * onDestroy.
	 */
	@Override
	public void onPause() {
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * The video ad's click and progress callbacks do nothing; only dismissal, fetch results and
	 * getAdActivity do work.
	 */
	@Override
	public void adDidClick() {
		
	}

	@Override
	public void adDidCompletion() {
		
	}

	@Override
	public void adDidFirstQuartile() {
		
	}

	@Override
	public void adDidImpression() {
		
	}

	@Override
	public void adDidMidpoint() {
		
	}

	@Override
	public void adDidThirdQuartile() {
		
	}

	/**
	 * Reports the ad as listened, then finishes the current story so the manager moves on to the
	 * next one.
	 */
	@Override
	public void adDismissed(Ad ad) {
		Log.d(TAG, "Ad dismissed");
		
		SendAdListenedRequest sendRequest = new SendAdListenedRequest(getActivity());
		sendRequest.createAndSendRequest();
		
		towardsNextNews();
	}

	@Override
	public void adFetchFailed(Ad ad) {
		Log.d(TAG, "Video ad fetch failed");
		
		// When the video fetch fails, a brand other than Newsp that is online falls back to a
		// FetchAdTask on TRITON_URL, whose result comes back through the banner broadcast.
		if (!BrandUtils.isNewsp() && NewsPlayNetworkManager.isConnected(NewsPlayApplication.getInstance())) {
			FetchAdTask quickAdTask = new FetchAdTask(NewsPlayApplication.getInstance());
			quickAdTask.execute(TDVConstants.TRITON_URL);
		}
	}

	@Override
	public void adFetched(Ad ad) {
		// Marks the video ad as ready and hands it to the manager's VideoAdManager for playback.
		NewsPlayApplication.readyToPlayVideoAd = true;
		VideoAdManager videoAdManager = NewsPlayApplication.getInstance().getNewsPlayManager().getVideoAdManager();
		videoAdManager.setVideoAdToBePlayed(ad);
	}

	@Override
	public Activity getAdActivity() {
		return getActivity();
	}
	
	private void towardsNextNews() {
		// Reports the manager's current story as complete with its id and order, so the manager
		// takes it as the end of that story's playback, then clears readyToPlayVideoAd.
		String newsId = playManager.getCurrentNews().id;
		long newsOrder = playManager.getCurrentNews().newsOrder;
		NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayComplete(newsId, newsOrder);
		NewsPlayApplication.readyToPlayVideoAd = false;
	}

	// Moves the view pager to the notification news
	@Override
	public void execute() {
		Log.d(TAG,"execute(), Update View Pager...");
		if (NewsPlayApplication.getInstance() == null || NewsPlayApplication.getInstance().getNewsPlayManager() == null) {
			return;
		}

		// The notification story becomes current through setCurrentNews with false. The pager then
		// jumps without animation to that story's index in mNewsList, found by id, and stays put
		// when the story is absent.
		NewsPlayManager newsPlayManager =  NewsPlayApplication.getInstance().getNewsPlayManager();
		currentNews = newsPlayManager.getNotificationNews();
		newsPlayManager.setCurrentNews(currentNews, false);

		if(mNewsList != null && !mNewsList.isEmpty()){

			int index = indexOfCurrentNews();
			Log.d(TAG, "index: " + index);

			if (index !=-1) {
				viewPager.setCurrentItem(index, false);
			}
		}
	}

    /**
     * Rebuilds mNewsList in place from the manager's sorted map in NewsIdOrder key order, rebuilds
     * the pages, then moves to the notification story through execute.
     */
    @Override
    public void refreshAdapter() {
        Log.d(TAG, "refreshAdapter(), Update View Pager...");
        NewsPlayManager newsPlayManager =  NewsPlayApplication.getInstance().getNewsPlayManager();
        if (newsPlayManager != null) {
            if (mNewsList != null) {
                mNewsList.clear();
                SortedMap<NewsIdOrder, News> newsMap = newsPlayManager.getNewsMap();
                for (News news: newsMap.values()) {
                    mNewsList.add(news);
                }
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            execute();
        }
    }

	/**
	 * Linear search by id that skips null entries; returns the first match, or -1 when there is no
	 * current story, id or list.
	 */
	private int indexOfCurrentNews() {
		int index = -1;
		if(currentNews == null) {
			Log.d(TAG, "currentNews is null");
		} else {
			if (currentNews.id == null) {
				Log.d(TAG, "currentNews.id is null");
			}
		}
		if (currentNews == null || currentNews.id == null || mNewsList == null){
			return index;
		}

		int size = mNewsList.size();
		News news;
		for (int i = 0; i < size; i++) {
			news = mNewsList.get(i);
			if (news == null || news.id == null) {
				continue;
			}
			if (currentNews.id.equals(news.id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Registered on the activity rather than through LocalBroadcastManager, and unregistered in
	 * onDetach the same way.
	 */
	private void registerQuickUpdateBroadcast(Activity activity) {
		quickReceiver = new QuickUpdateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrovex.tdv.rockoftalk.quick.update.action");
		activity.registerReceiver(quickReceiver, filter);
	}

	/**
	 * Gives the receiver this fragment's handler; registered on the activity and unregistered in
	 * onDetach.
	 */
	private void registerSubscriberBroadcast(Activity activity, Handler handler) {
		paidSubscriberChangerBroadcastReceiver = new PaidSubscriberChangerBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE");
		activity.registerReceiver(paidSubscriberChangerBroadcastReceiver, filter);
	}

	/**
	 * Overlays a quick-update image on the visible page. The traffic type uses a bundled image
	 * kept in mBitmap; any other type loads the manager's image URL for QUICK_UPDATE_INDEX, which
	 * defaults to -1, in which case nothing loads. The next page selection, updateControl or xapp
	 * done hides the overlay again.
	 */
	public class QuickUpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "receive quick update broadcast");
			String quickType = "";
			int index = 0;
			QuickUpdateManager quickUpdateManager =  NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager();

			if(intent != null){
				quickType = intent.getStringExtra("QUICK_UPDATE_TYPE");
				index = intent.getIntExtra("QUICK_UPDATE_INDEX", -1);
				Log.d(TAG, "index is:" + index);
			}
			if(viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() >=0 && viewPager.getCurrentItem() < pagerAdapter.getCount()){
				View currentView = pagerAdapter.currentView;
				if(currentView != null){

					quickUpdateImage = (ImageView) currentView.findViewById(R.id.quick_update_iv);
					final View scroll = currentView.findViewById(R.id.news_content_sv);
					if(quickUpdateImage != null && scroll != null){
						quickUpdateImage.setVisibility(View.VISIBLE);
						// An empty click listener makes the overlay take taps instead of the
						// content below it.
						quickUpdateImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}

					if("QUICK_UPDATE_TYPE_TRAFFIC".equals(quickType)){
						if(quickUpdateImage != null){
							mBitmap = readBitMap(getActivity(), R.drawable.img_quick_update_traffic);
							quickUpdateImage.setImageBitmap(mBitmap);
						}
					} else {
						if(quickUpdateImage != null && quickUpdateManager != null && index != -1){
							ImageLoader.getInstance().displayImage(quickUpdateManager.getQuickUpdateImageFileUrl(index),	quickUpdateImage, ImageLoaderHelper.getOption(R.drawable.img_quick_update_gerenic));
						}
					}
				}
			}
		}
	}

	/**
	 * One page per story plus a final reload page; with an empty or missing list only the reload
	 * page exists, giving a count of 1. getItemPosition always returns POSITION_NONE, so each
	 * notifyDataSetChanged destroys and rebuilds every live page.
	 */
	public class NewsPagerAdapter extends PagerAdapter {
		/**
		 * The page the pager last made primary; the receivers and the page listener use it as the
		 * visible page.
		 */
		private View currentView;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "instantiateItem(), " + container);
			View view;
			// Positions below the list size are story pages bound with full content; every other
			// position builds the reload page.
			if (mNewsList != null && !mNewsList.isEmpty() && position < mNewsList.size()) {
				Log.e(TAG, position + "/" + mNewsList.size());
				view = mInflater.inflate(R.layout.news_detail_flipper, null, false);
				updateControl(view, mNewsList.get(position), true);
			} else {
				view = mInflater.inflate(R.layout.news_detail_refresh, null, false);
				final ImageView reloadIV = (ImageView) view.findViewById(R.id.news_detail_reload);
				final ProgressBar reloadPB = (ProgressBar) view.findViewById(R.id.news_list_reload_progress_bar);
				if(reloadIV != null){
					reloadIV.setImageResource(R.drawable.news_play_icon_reload);
					reloadIV.setClickable(true);
					// Tapping reload sends NewsPollPolicy the same event as pull-to-refresh, then
					// locks the button and shows the spinner until a reload broadcast or rebuild
					// resets the page.
					reloadIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NewsPollPolicy.getInstance(getActivity()).handleEvent(getActivity(),4);
							reloadIV.setImageResource(R.drawable.news_play_icon_reloading);
							reloadIV.invalidate();
							reloadIV.setClickable(false);
							reloadPB.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			container.addView(view);

			return view;
		}

		@Override
		public int getCount() {
			return (mNewsList != null && !mNewsList.isEmpty()) ? mNewsList.size()+1 : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			Log.d(TAG, "getItemPosition: " + object);
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Records the page in front each time the pager settles, before currentView is read
			// elsewhere.
			currentView = (View) object;
		}

		/**
		 * No pager state is saved or restored; the position comes back from the manager and
		 * lastSelectedIndex instead.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Decodes a raw resource stream as ARGB_8888 with the purgeable and input-shareable options;
	 * the caller keeps the result in mBitmap for recycling.
	 */
	private Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
}
