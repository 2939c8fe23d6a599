/*
 * Shows the story the shared NewsPlayManager is playing on a car-screen layout, with play/pause,
 * previous/next and favorite buttons, a progress bar and a full-screen quick-update overlay that
 * can cover the story. onAttach registers the fragment as a listener on the manager and registers
 * the broadcast receivers, and onDetach undoes both. Manager callbacks, broadcasts and button taps
 * all end up changing currentItem or mNewsArrayList and calling updateView(News), which redraws
 * the story and binds the buttons again to that News. Messages to mHandler carry work that has to
 * touch views, such as progress, play icon, heart icon and list reloads. onActivityCreated must
 * run after onCreateView, because it reads mView and getView() and then fills the view fields
 * through initView.
 */
package com.ixrovex.tdv.rockoftalk.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.OnCarDataChangeListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.MainActivity;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.LoadDataDoneListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsEdgeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.PlayStateChangeListener;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.stations.Station;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.utils.DateUtils;
import com.ixrovex.tdv.rockoftalk.utils.ImageLoaderHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.ResourceManager;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: NewsDetailBoschFragment.java
 */
public class NewsDetailBoschFragment extends Fragment implements LoadDataDoneListener, OnCarDataChangeListener, NewsEdgeListener, PlayStateChangeListener, LastNewsChangeListener, NextNewsChangeListener {

    private static final String TAG = NewsDetailBoschFragment.class.getSimpleName();
    /**
     * Shared by the next and previous buttons. A tap on either is ignored unless more than 1000 ms
     * have passed since the last accepted tap on either one.
     */
    long lastClickTime = 0l;
    /**
     * Loaded as a Typeface in onActivityCreated and applied to the headline in updateTextView.
     */
    private static final String FONTS_RB_THIN = "fonts/Roboto-Regular.ttf";
    private View mView;
    private SimpleDateFormat mDisplayFormat = new SimpleDateFormat("h:mm a");
    /**
     * mContainer holds the story layout. mLoader holds the reload and limit state that replaces it
     * when there is no story to show or the story is blocked.
     */
    private View mContainer, mLoader;
    private ImageView reloadIV;
    /**
     * Set only when the host activity is a MainActivity, so it can stay null. It is passed as the
     * context for like and unlike analytics events.
     */
    private MainActivity mainActivity;

    private Typeface mHeadLineTypeface;
    //Bosch New Design
    private ImageView mDetailPhoto;
    private TextView mDetailAuthor;
    private TextView mDetailAffiliate;
    private TextView mDetailCategory;
    private TextView mDetailDate;
    private TextView mDetailHeadline;
    private ProgressBar mDetailLoading;
    private ImageView mDetailBg;

    private LayoutInflater mInflater;
    /**
     * The application-wide manager. It is fetched in onAttach and again in initControl, and all
     * playback, listener registration and current-news lookups go through it.
     */
    private NewsPlayManager playManager;

    /**
     * Looked up once in onActivityCreated. The quick-update receiver uses it to map a broadcast
     * index to a background drawable.
     */
    private QuickUpdateManager mQuickUpdateManager;

    /**
     * Message codes handled by mHandler. Together with LOAD_NEWS_LIST_SUCCESS (5) and
     * CHANGE_NEWS_LIST_ON_SERVER (8) further down, they must all stay distinct because
     * handleMessage tells them apart only by msg.what.
     */
    private static final int WHAT_UPDATE_PROGRESS = 1;
    private static final int WHAT_UPDATE_PLAT_BUTTON = 2;
    private static final int WHAT_UPDATE_FAVORITE = 3;
    /**
     * Last value of the current_position extra from the progress broadcast. It is drawn on the
     * progress bar, and sendSkipSignToServer reads it to decide whether a skip is reported.
     */
    private int progress;

    /**
     * Built once, the first time showEndAlertDialog runs, and reused for every later
     * end-of-playlist event.
     */
    private AlertDialog mEndDialog;

    //bosch new design control
    private View rl_news_detail_text;
    private View rl_news_detail_button;
    private ImageView mPlayBtn;
    private ImageView iv_news_bosch_next_btn;
    private ImageView iv_news_bosch_prev_btn;
    private ImageView mDetailFavorite;

    //for quick update
    private TextView mQuickUpdateBrought;

    private ImageView mQuickUpdateImg;
    private TextView mQuickUpdateText;
    private ImageView mQuickUpdateBG;
    /**
     * Holds the bitmap decoded for the current quick-update background. Each quick-update
     * broadcast replaces it, and onDetach recycles it.
     */
    private Bitmap mBitmap;
    /**
     * Decoded in onActivityCreated only when missing or already recycled, and recycled and cleared
     * in onDetach.
     */
    private Bitmap mBoschBgBitmap;//bosch background image
    private ImageView mQuickUpdateSkip;
    private View mBoschQuickUpdateScroll;

    //for swip
    private int mScreenScrolledPosition = -1;

    /**
     * Local view of the playlist, indexed by currentItem. onActivityCreated and the
     * CHANGE_NEWS_LIST_ON_SERVER message assign it the list returned by playManager.getNewsList().
     * initControl and the reload receiver instead clear this list and add all of the manager's
     * list into it.
     */
    private List<News> mNewsArrayList = new ArrayList<>();

    //for quick update receiver
    private QuickUpdateBroadcastReceiver mQuickReceiver;

    /**
     * Handles the quick-update action. It hides the story container, shows the overlay and its
     * background, then picks the overlay's image and label from the QUICK_UPDATE_TYPE and
     * QUICK_UPDATE_INDEX extras. Intents with any other action are logged and change nothing.
     */
    public class QuickUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "QuickUpdateBroadcastReceiver, The intent is null");
            } else {
                Log.i(TAG, "receive quick update broadcast, action: " + intent.getAction());
                if ("com.ixrovex.tdv.rockoftalk.quick.update.action".equals(intent.getAction())) {
                    String quickType = intent.getStringExtra("QUICK_UPDATE_TYPE");
                    // Defaults to -1 when the extra is missing. The value is passed straight to
                    // the quick-update manager's lookup.
                    int index = intent.getIntExtra("QUICK_UPDATE_INDEX", -1);
                    //可视化
                    mContainer.setVisibility(View.GONE);
                    mBoschQuickUpdateScroll.setVisibility(View.VISIBLE);
                    mQuickUpdateBG.setVisibility(View.VISIBLE);
                    //根据不同的类型进行缓存加载
                    if ("QUICK_UPDATE_TYPE_TRAFFIC".equals(quickType)) {
                        Log.d(TAG, "Quick update type : Traffic");
                        mQuickUpdateText.setText("Traffic");

                        // The traffic branch uses a fixed background and hides the weather image.
                        // It leaves the brought-by label as an earlier broadcast set it.
                        mBitmap = readBitMap(getActivity(), R.drawable.bosch_bkg_traffic);
                        mQuickUpdateBG.setImageBitmap(mBitmap);
                        mQuickUpdateImg.setVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "Quick update type : Others; index : " + index);
                        int drawable = R.drawable.bosch_bkg_tip;
                        String text = "Voice tips";
                        // Starts from the tip background and label, and the quick-update manager's
                        // answer overrides the drawable when the manager exists.
                        if (mQuickUpdateManager != null) {
                            drawable = mQuickUpdateManager.getQuickUpdateListFileImage(index);
                        }
                        //判断加载的图片是否存在
                        if (drawable == 0) {
                            Log.d(TAG, "drawable == 0");
                            drawable = R.drawable.bosch_bkg_tip;
                        }
                        //判断who Brings是否需要显示
                        if (drawable == R.drawable.bosch_bkg_tip) {
                            mQuickUpdateBrought.setVisibility(View.GONE);
                        } else {
                            mQuickUpdateBrought.setVisibility(View.VISIBLE);
                        }
                        //判断全屏背景是否需要显示
                        if (drawable == R.drawable.bosch_bkg_weather) {
                            mQuickUpdateImg.setVisibility(View.VISIBLE);
                        } else {
                            mQuickUpdateImg.setVisibility(View.GONE);
                        }
                        //判断QuickUpdate替掉的显示内容
                        switch (drawable) {
                            case R.drawable.bosch_bkg_breakingnews:
                                text = "Breaking news";
                                break;
                            case R.drawable.bosch_bkg_joke:
                                text = "Joke of day";
                                break;
                            case R.drawable.bosch_bkg_tip:
                                text = "Voice tips";
                                break;
                            case R.drawable.bosch_bkg_weather:
                                text = "Weather";
                                break;
                            default:
                                break;
                        }
                        mQuickUpdateText.setText(text);
                        printQuickUpdateDrawable(drawable);
                        // Decoded as RGB_565 by readBitMap and kept in mBitmap so onDetach can
                        // recycle it.
                        mBitmap = readBitMap(getActivity(), drawable);
                        mQuickUpdateBG.setImageBitmap(mBitmap);
                    }
                }
            }
        }
    }

    /**
     * Registration happens after super.onAttach so that getActivity() is set when
     * registerBroadcast needs it. The four manager listeners and all receivers registered here are
     * removed again in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach()");
        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        playManager.registerNextNewsChangeListenerList(this);
        playManager.registerLastNewsChangeListenerList(this);
        playManager.registerPlayStateChangeListener(this);
        playManager.registerNewsEdgelistener(this);
        registerBroadcast();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied against a container.
        mView = inflater.inflate(R.layout.news_detail_bosch_fragment, null);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        //leak
        if (mainActivity != null) {
            // The root view is handed to the activity's mLeakContentView field, and onDetach later
            // calls leakCleanUpRootView on the activity.
            mainActivity.mLeakContentView = (ViewGroup) mView;
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");
        // The quick-update manager is fetched only once, and later calls of this method keep the
        // existing one.
        if (mQuickUpdateManager == null) {
            mQuickUpdateManager = NewsPlayApplication.getInstance().getNewsPlayManager()
                    .getQuickUpdateManager();
        }

        mInflater = LayoutInflater.from(getActivity());
        mHeadLineTypeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_RB_THIN);

        if (playManager != null) {
            // Takes the manager's list as it is now. initControl and the reload receiver refresh
            // it later.
            mNewsArrayList = playManager.getNewsList();
        }

        //for quick update
        mBoschQuickUpdateScroll = mView.findViewById(R.id.bosch_quick_update_above);
        //quick update background 背景
        mDetailBg = (ImageView) getActivity().findViewById(R.id.iv_news_detail_bosch_bg);
        // Reuses the decoded background across view recreations, and decodes again only after
        // onDetach has recycled it.
        if (mBoschBgBitmap == null || mBoschBgBitmap.isRecycled()) {
            mBoschBgBitmap = readBitMap(getActivity(), R.drawable.bosch_bkg_image);
        }
        mDetailBg.setImageBitmap(mBoschBgBitmap);

        //quick update
        mQuickUpdateBG = (ImageView) getActivity().findViewById(R.id.iv_news_bosch_quick_update_bkg);
        mQuickUpdateText = (TextView) getActivity().findViewById(R.id.tv_news_bosch_quick_update_text);
        //quick update broughtby
        mQuickUpdateBrought = (TextView) getActivity().findViewById(R.id.tv_news_bosch_quick_update_brought);
        //quick update weather
        mQuickUpdateImg = (ImageView) getActivity().findViewById(R.id.iv_news_bosch_quick_update_image);
        //QuickUpdate skip button 跳过显示
        mQuickUpdateSkip = (ImageView) getActivity().findViewById(R.id.iv_skip_bosch_quick_update);
        // Must come after mQuickUpdateBG is found, since setAlpha does nothing while that field is
        // null.
        setAlpha();
        mDetailLoading = (ProgressBar) getActivity().findViewById(R.id.pb_news_detail_loading);

        // These run before initView below, so the null checks on the view fields in
        // updateView(News) and its helpers are what let this first pass go through.
        updateView();
        updatePlayProgressBar();

        //for quick update
        if (mQuickUpdateSkip != null) {
            // Skipping the overlay replays the story at currentItem. onNewsChange with the same
            // position hides the overlay and resets the progress bar without redrawing, and then
            // playback restarts that story.
            mQuickUpdateSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Skip quick update...");
                    int index = currentItem;
                    //sync news state with the current item
                    if (index >= 0 && index < mNewsArrayList.size()) {
                        News playNews = mNewsArrayList.get(index);
                        if (playNews != null) {
                            onNewsChange(index);
                            playManager.playNews(playNews.id, playNews.newsOrder);
                        }
                    }
                }
            });
        }


        // 1. find views
        initView(this.getView());
        // 2. listeners
        if (mNewsArrayList != null && mNewsArrayList.size() > 0) {
            // Shows the story at currentItem and binds the buttons to it. On first creation
            // currentItem is 0, so this is the first story.
            News playNews = mNewsArrayList.get(this.currentItem);
            updateView(playNews);
            setListener(playNews);
        }
    }

    /**
     * @Title: slideLeftQuickUpdate
     * @Description: plays the next news
     */
    private void slideLeftQuickUpdate() {
        playNextOrLastNews(true);
    }

    /**
     * @param playNext
     * @return void
     * @Title: playNextOrLastNews
     * @Description:播放下一条或者上一条新闻
     */
    private void playNextOrLastNews(boolean playNext) {
        // Finds the playing story's position with indexOf, which depends on News equality.
        // Example: current news null or not in the list gives -1, so "next" plays index 0 and
        // "last" computes -2 and does nothing.
        if (playManager != null && mNewsArrayList != null) {
            int currentIdx = -1;
            News currentNews = playManager.getCurrentNews();
            if (currentNews != null) {
                currentIdx = mNewsArrayList.indexOf(currentNews);
            }
            //get newsIndex
            int index = playNext ? (++currentIdx) : (--currentIdx);
            if (index >= 0 && index < mNewsArrayList.size()) {
                News playNews = mNewsArrayList.get(index);
                if (playNews != null) {
                    // onNewsChange runs before playNews so that the free-story check and the
                    // redraw happen before playback switches.
                    onNewsChange(index);
                    playManager.playNews(playNews.id, playNews.newsOrder);
                }
            }
        }

    }

    /**
     * Redraws only when the manager's current news sits at a different position than currentItem.
     * It does not change currentItem itself.
     */
    private void updateView() {
        // news array empty or NewsPlayManager null, return
        if (null == mNewsArrayList || mNewsArrayList.isEmpty() || null == playManager) {
            return;
        }

        final News CURRENT_NEWS = playManager.getCurrentNews();
        if (CURRENT_NEWS == null) {
            return;
        }

        final int POSITION_OF_CURRENT_NEWS = mNewsArrayList.indexOf(CURRENT_NEWS);
        // Example: the manager's current news at index 3 with currentItem 0 redraws story 3. If
        // the manager's current news is also at 0, nothing is redrawn.
        if (POSITION_OF_CURRENT_NEWS >= 0 && POSITION_OF_CURRENT_NEWS < mNewsArrayList.size() && POSITION_OF_CURRENT_NEWS != currentItem) {
            updateView(CURRENT_NEWS);
        }
    }

    /**
     * setImageAlpha needs API 16. 200 out of 255 leaves the overlay background about 78% opaque.
     */
    @TargetApi(16)
    private void setAlpha() {
        if (mQuickUpdateBG != null) {
            mQuickUpdateBG.setImageAlpha(200);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming starts playback by itself only when nothing is playing and MySpinServerSDK
        // reports a connection.
        if (!playManager.isPlaying() && MySpinServerSDK.sharedInstance().isConnected()) {
            playManager.playNews();
        }
        if (mHandler != null) {
            // The play icon is refreshed through the handler, because updatePlayControl returns
            // early while mHandler is null.
            mHandler.sendEmptyMessage(WHAT_UPDATE_PLAT_BUTTON);
        }
        try {
            // Paired with the unregister call in onPause. A MySpinException is only logged, so the
            // fragment keeps running without car data callbacks.
            MySpinServerSDK.sharedInstance().registerCarDataChangedListener(this);
        } catch (MySpinException e) {
            Log.e(TAG, "onResume(), " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MySpinServerSDK.sharedInstance().unregisterCarDataChangedListener(this);
        } catch (MySpinException e) {
            Log.e(TAG, "onPause(), " + e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
        // Each listener registered in onAttach is removed here, so the manager stops calling back
        // into a detached fragment.
        if (playManager != null) {
            //取消注册在playManager上面的监听器
            playManager.unregisterNextNewsChangeListenerList(this);
            playManager.unregisterLastNewsChangeListenerList(this);
            playManager.unRegisterPlayStateChangeListener(this);
            playManager.unRegisterNewsEdgelistener(this);
        }

        if (mHandler != null) {
            // After this, receivers and callbacks that check mHandler before sending skip their
            // messages, and updatePlayControl returns at once.
            mHandler = null;
        }
        unregisterBroadcast();
        //leak
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mBoschBgBitmap != null && !mBoschBgBitmap.isRecycled()) {
            mBoschBgBitmap.recycle();
            mBoschBgBitmap = null;
        }
        ((MainActivity) getActivity()).leakCleanUpRootView();
    }

    // find views
    private void initView(View view) {
        // All lookups search only the view passed in, which is the fragment's own root.
        mContainer = view.findViewById(R.id.container);
        rl_news_detail_text = view.findViewById(R.id.rl_news_detail_text);
        rl_news_detail_button = view.findViewById(R.id.rl_news_detail_button);
        mLoader = view.findViewById(R.id.loader);
        Log.d(TAG, "initView()");
        //new design
        //照片封面
        mDetailPhoto = (ImageView) view.findViewById(R.id.iv_news_detail_bosch_photo);
        //收藏按钮
        mDetailFavorite = (ImageView) view.findViewById(R.id.iv_news_bosch_heart_btn);
        //播放按钮
        mPlayBtn = (ImageView) view.findViewById(R.id.iv_news_bosch_play_btn);
        //上一条按钮
        iv_news_bosch_prev_btn = (ImageView) view.findViewById(R.id.iv_news_bosch_prev_btn);
        //下一条按钮 skip button
        iv_news_bosch_next_btn = (ImageView) view.findViewById(R.id.iv_news_bosch_next_btn);
        //类别显示
        mDetailCategory = (TextView) view.findViewById(R.id.tv_news_detail_bosch_category);
        //头标题
        mDetailHeadline = (TextView) view.findViewById(R.id.tv_news_detail_bosch_headline);
        //作者
        mDetailAuthor = (TextView) view.findViewById(R.id.tv_news_detail_bosch_author);
        //分支
        mDetailAffiliate = (TextView) view.findViewById(R.id.tv_news_detail_bosch_affiliate);
        //显示日期
        mDetailDate = (TextView) view.findViewById(R.id.tv_news_detail_bosch_date);

    }

    /**
     * Position in mNewsArrayList of the story on screen. onNewsChange, initControl, the
     * list-change message and the reload receiver set it, and the next and last callbacks add or
     * subtract 1 from it.
     */
    int currentItem = 0;

    /**
     * Gets the manager again, refreshes the local list from it and moves currentItem to the
     * manager's current news. It is called directly and also by the LOAD_NEWS_LIST_SUCCESS message
     * with needDateReload true.
     */
    public void initControl(boolean needDateReload) {
        Log.i(TAG, "initControl()");
        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        // here is for avoid NullPointerException
        if (playManager != null) {
            News currentNews = playManager.getCurrentNews();
            // 1. refresh the news list
            if (this.mNewsArrayList != null && !this.mNewsArrayList.isEmpty()) {
                this.mNewsArrayList.clear();
            }
            this.mNewsArrayList.addAll(playManager.getNewsList());

            // With no current news the local variable falls back to the first story, and nothing
            // is redrawn in this branch.
            if (currentNews == null) {
                Log.d(TAG, "The current news is null");
                if (this.mNewsArrayList == null || this.mNewsArrayList.isEmpty()) {
                    return;
                }
                currentNews = mNewsArrayList.get(0);
            } else if (this.mNewsArrayList != null && !this.mNewsArrayList.isEmpty()) {
                int index = this.mNewsArrayList.indexOf(currentNews);
                // When the current news is not found in the fresh list, currentItem and the screen
                // stay as they were.
                if (index != -1) {
                    currentItem = index;
                    updateView(currentNews);
                }
            }

            // 2. show loading state
            if (needDateReload) {
                // Only the loading spinner changes here. It follows the current news's
                // isRetryGoing flag.
                retryLoading();
            }
        }
    }

    private void retryLoading() {
        if (mDetailLoading != null && playManager.getCurrentNews() != null) {
            // Visible while the manager reports a retry in progress for the current story, hidden
            // otherwise.
            mDetailLoading.setVisibility( playManager.getCurrentNews().isRetryGoing ? View.VISIBLE : View.GONE);
        }
    }

    // when a new page are selected, need listener again
    private void updateView(News news) {
        Log.e(TAG, "updateView(" + (news != null ? news.headline : null) + ")");
        if (news == null) {
            if (mNewsArrayList != null && !mNewsArrayList.isEmpty()) {
                news = mNewsArrayList.get(0);
            } else {
                View v = getView();
                if (v == null) {
                    return;
                }

                // The reload state replaces the story container with the loader, which holds the
                // reload icon.
                if (mLoader != null) {
                    mLoader.setVisibility(View.VISIBLE);
                }
                if (mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }

                // reload NewsPlay | 图片重新加载
                reloadIV = (ImageView) v.findViewById(R.id.news_detail_reload);
                final ProgressBar reloadPB = (ProgressBar) v.findViewById(R.id.news_list_reload_progress_bar);
                if (reloadIV != null) {
                    reloadIV.setVisibility(View.VISIBLE);
                    reloadIV.setImageResource(R.drawable.news_play_icon_reload);
                    reloadIV.setClickable(true);
                    // A tap hands event 4 to NewsPollPolicy, switches to the reloading icon and
                    // disables clicks, so one tap sends one request until the reload state is set
                    // up again.
                    reloadIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsPollPolicy
                                    .getInstance(getActivity())
                                    .handleEvent(getActivity(), 4);
                            reloadIV.setImageResource(R.drawable.news_play_icon_reloading);
                            reloadIV.invalidate();
                            reloadIV.setClickable(false);
                            if (reloadPB != null) {
                                reloadPB.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }

        if (news == null) {
            Log.e(TAG, "updateView(), The news is null");
            return;
        }

        updatePlayProgressBar();

        // While audio is playing, showing a story also switches playback to it. While paused, only
        // the display changes.
        if (playManager.isPlaying()) {
            playManager.playNews(news.id, news.newsOrder);
        }
        if (mLoader != null) {
            mLoader.setVisibility(View.GONE);
        }
        // rl_news_detail_text and rl_news_detail_button are found together with mContainer in
        // initView, so a non-null container means they were looked up too.
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
            rl_news_detail_text.setVisibility(View.VISIBLE);
            rl_news_detail_button.setVisibility(View.VISIBLE);
        }

        // 1. header image
        updatePhoto(news);

        //new design
        updateTextView(news);

        // 2. control button
        updatePlayControl();

        //update favorite
        updateFavoriteImage(news);

        // 3. listeners
        setListener(news);
    }

    //update new textView
    private void updateTextView(News news) {
        if (mDetailHeadline != null && news.headline != null) {
            if (this.mHeadLineTypeface != null) {
                mDetailHeadline.setTypeface(mHeadLineTypeface);
            }
            // The headline is trimmed so stray spaces around it are not displayed.
            mDetailHeadline.setText(news.headline.trim());
        }
        if (mDetailCategory != null && news.displayCategory != null) {
            // Uppercased with the default locale.
            mDetailCategory.setText(news.displayCategory.toUpperCase());
        }
        if (mDetailAuthor != null && !TextUtils.isEmpty(news.author)) {
            // Keeps the first comma-separated part and removes every "By" and "by", even inside a
            // word. Example: "By Staff Writer, Desk" gives "Staff Writer".
            String[] split = news.author.split(",");
            mDetailAuthor.setText(split[0].replace("By", "").replace("by", "").trim());
        }
        if (mDetailAffiliate != null && news.affiliate != null) {
            // The " | " suffix is added only when a date view exists and a publish time is
            // present. Example: affiliate "WXYZ" with a publish time shows "WXYZ | ".
            if (mDetailDate == null || TextUtils.isEmpty(news.publishTime)) {
                mDetailAffiliate.setText(news.affiliate);
            } else {
                mDetailAffiliate.setText(news.affiliate + " | ");
            }
        }
        if (mDetailDate != null && !TextUtils.isEmpty(news.publishTime) && mDetailDate != null && !TextUtils.isEmpty(news.publishTime)) {
            String time = DateUtils.showSmartTime(news.publishTime);
            // Shows " | " and the result of DateUtils.showSmartTime, or an empty string when that
            // result is null.
            mDetailDate.setText(time != null ? " | " + time : "");
        }
    }

    private void setListener(final News news) {
        if (mPlayBtn != null) {
            // Play toggles playback for the News captured when this listener was bound, not
            // whatever is current at tap time.
            mPlayBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playOrPauseNews(news);
                }
            });
        }
        if (mDetailFavorite != null) {
            mDetailFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playManager != null && news != null) {
                        // Flips the favorite state through the manager, sends the matching Like or
                        // UnLike request and analytics event, then posts WHAT_UPDATE_FAVORITE so
                        // the heart is redrawn from news.isFavorite.
                        if (news.isFavorite) {
                            // 1. set favorite state
                            NewsPlayApplication.getInstance().getNewsPlayManager()
                                    .setNewsToFavorite(news, false);
                            // 2. Do a like change action request, with like CANCEL and the cardId
                            HttpUtils.createLikeChangeActionRequest("UnLike", news.id);

                            TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Unlike", news.id, null);
                        } else {
                            // 1. set favorite state
                            NewsPlayApplication.getInstance().getNewsPlayManager()
                                    .setNewsToFavorite(news, true);
                            // 2. Do a like change action request, with like ADD and the cardId
                            HttpUtils.createLikeChangeActionRequest("Like", news.id);

                            TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Like", news.id, null);
                        }
                        Message msg = mHandler.obtainMessage(WHAT_UPDATE_FAVORITE);
                        msg.obj = news;
                        mHandler.sendMessage(msg);
                    }
                }
            });

        }

        if (iv_news_bosch_next_btn != null) {
            iv_news_bosch_next_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //防止连续点击
                    long newTime = System.currentTimeMillis();
                    // The gap must be more than 1000 ms. Example: with lastClickTime 10000, a tap
                    // at 10800 is dropped (9800 is not greater than 10000), and a tap at 11001 is
                    // accepted.
                    if (newTime - 1000 > lastClickTime) {
                        lastClickTime = newTime;
                        playNext();
                    }
                }
            });
        }
        if (iv_news_bosch_prev_btn != null) {
            iv_news_bosch_prev_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long newTime = System.currentTimeMillis();
                    if (newTime - 1000 > lastClickTime) {
                        lastClickTime = newTime;
                        playLast();
                    }
                }
            });
        }
    }

    /**
     * update play or pause button ||
     */
    private void updatePlayControl() {
        // Returns quietly once the view is gone or mHandler was nulled in onDetach.
        if (getView() == null) {
            return;
        }

        final ImageView imageView = (ImageView) getView()
                .findViewById(R.id.iv_news_bosch_play_btn);
        if (imageView == null || mHandler == null) {
            return;
        }

        // Handler() with no looper argument binds to the thread that created this fragment, so the
        // icon change runs on that thread even when this is called from a manager callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playManager.isPlaying()) {
                    imageView.setImageResource(R.drawable.bosch_pause_btn);
                } else {
                    imageView.setImageResource(R.drawable.bosch_play_btn);
                }
            }
        });
    }

    /**
     * update favorite btn when Click
     */
    private void updateFavoriteImage(News news) {
        // Finds the heart through getView(), which must be non-null when this runs.
        ImageView imageView = (ImageView) getView().findViewById(R.id.iv_news_bosch_heart_btn);
        if (imageView != null) {
            if (news.isFavorite) {
                imageView.setImageResource(R.drawable.icon_bosch_heart_selected);
            } else {
                imageView.setImageResource(R.drawable.bosch_heart_btn);
            }
        }
    }

    public void playNext() {
        if (playManager != null) {
            // sendSkipSignToServer runs after playNextNews, so it reports whatever the manager
            // returns as current news at that moment, together with the last progress value
            // received.
            playManager.playNextNews(true);
            sendSkipSignToServer();
        }

    }

    /**
     * Always returns false, whether or not a manager was present.
     */
    public boolean playLast() {
        if (playManager != null) {
            playManager.playLastNews(true);
            sendSkipSignToServer();
        }
        return false;
    }

    //skip news or playing last news will send skip sign to server side
    private void sendSkipSignToServer() {
        if (playManager != null) {
            NewsPlayManager mPlayManager = NewsPlayApplication
                    .getInstance().getNewsPlayManager();
            News previousNews = mPlayManager.getCurrentNews();
            if (progress > 0 && progress < 99 && playManager.isPlaying()
                    && previousNews != null) {
                // The skip request itself is sent only when BrandPermission.sendListenSkipSignal()
                // allows it. The analytics hits below are sent either way.
                if (BrandPermission.sendListenSkipSignal()) {
                    // 1. update skipped news listen percentage to server
                    HttpUtils.createSkipActionRequest(String.valueOf(progress),
                            previousNews.id);
                }

                Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                builder.setCustomDimension(1, previousNews.affiliateCode);
                builder.setCustomDimension(2, previousNews.source);
                //send news cardId
                builder.setCustomDimension(3, previousNews.id);
                builder.setCustomDimension(4, previousNews.affiliate);
                builder.setCustomDimension(5, previousNews.displayCategory);
                builder.setCustomDimension(6, previousNews.author);
                builder.setCustomDimension(7, previousNews.publishTime);
                //get analytic customer id
                builder.setCustomDimension(8, BrandPermission.partnerId);
                // Dimension 9 is added only when the story has a non-empty voiceName.
                if (!TextUtils.isEmpty(previousNews.voiceName)) {
                    builder.setCustomDimension(9, previousNews.voiceName);
                }

                String userId = UserHelper.getCurrentUserID(getActivity());
                if (!TextUtils.isEmpty(userId)) {
                    // Dimension 13 carries the user id and is added only when one is known.
                    mTracker.send(builder.setCustomDimension(13, userId).build());
                }
                mTracker.send(builder.build());
                mTracker.enableAdvertisingIdCollection(true);

                //for GA
                TrackerUtil.onEvent(getActivity(), "NEWSSTORY", "Skip", previousNews.id, (long) progress);
            }
        }
    }

    public void playOrPauseNews(News news) {
        Log.d(TAG, "playOrPauseNews()");
        if (playManager == null) {
            return;
        }

        // Pausing clears the keep-screen-on flag. Playing makes the captured news current, starts
        // it and sets the flag again. Each path logs an analytics event with the current news id.
        if (playManager.isPlaying()) {
            playManager.pauseNews();
            if (playManager.getCurrentNews() != null) {
                // 1. for GA
                TrackerUtil.onEvent(getActivity(),
                        "NEWSSTORY",
                        "Pause", playManager
                                .getCurrentNews().id, null);
            }
            turnOffScreen();
        } else {
            playManager.setCurrentNews(news, false);
            playManager.playNews();
            if (playManager.getCurrentNews() != null) {
                // 1. for GA
                TrackerUtil.onEvent(getActivity(),
                        "NEWSSTORY",
                        "Play", playManager
                                .getCurrentNews().id, null);
            }
            turnOnScreen();
        }
        // The icon is refreshed through the handler instead of being set directly here.
        mHandler.sendEmptyMessage(WHAT_UPDATE_PLAT_BUTTON);
    }

    /**
     * allow the screen to turn off
     */
    private void turnOffScreen() {
        // Clears FLAG_KEEP_SCREEN_ON on the activity window, so the screen may time out while
        // paused.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * keep the screen on
     */
    private void turnOnScreen() {
        // Sets FLAG_KEEP_SCREEN_ON on the activity window for as long as playback runs.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onNextNewsChange(News nextNews) {
        Log.i(TAG, "onNextNewsChange()");
        // Moves one position forward from currentItem without using nextNews, then shows prev and
        // next again after disablePlayControls hid them.
        onNewsChange(currentItem + 1);

        //enable playControls
        enablePlayControls();
    }

    @Override
    public void onLastNewsChange(News lastNews) {
        Log.i(TAG, "onLastNewsChange()");

        // Moves one position back from currentItem. Unlike the next callback, it does not make the
        // prev and next buttons visible again.
        onNewsChange(currentItem - 1);
    }

    /**
     * @param viewPagerItem
     * @return void
     * @Title: onNewsChange
     * @Description: shows the news at the given position, or blocks it once the free story limit is reached
     */
    private void onNewsChange(int viewPagerItem) {
        Station currentStation = NewsPlayApplication.getInstance().getStationManager().getCurrentStation();
        if ((currentStation != null && !currentStation.uniqueName.equalsIgnoreCase("newsbeatNow")) ||
                viewPagerItem < 13 ||
                (!BrandUtils.isNewsbeat() && !BrandUtils.isNewsp()) ||
                NewsPlayApplication.getInstance().isPaidSubscriber()) {
            if (mContainer != null) {
                mContainer.setVisibility(View.VISIBLE);
                rl_news_detail_text.setVisibility(View.VISIBLE);
                rl_news_detail_button.setVisibility(View.VISIBLE);
            }
            // Moving to a story always closes a visible quick-update overlay.
            if (mBoschQuickUpdateScroll != null && mBoschQuickUpdateScroll.getVisibility() == View.VISIBLE) {
                mBoschQuickUpdateScroll.setVisibility(View.GONE);
            }
            // Redraws only when the position really changes. A position at or past the list size
            // gives null, and updateView then shows the first story.
            if (currentItem != viewPagerItem) {
                if (mNewsArrayList != null && mNewsArrayList.size() > 0) {
                    currentItem = viewPagerItem;
                    News news = currentItem < mNewsArrayList.size() ? mNewsArrayList.get(currentItem) : null;
                    updateView(news);
                }
            }
            // The progress bar is reset even when the position is unchanged.
            updatePlayProgressBar();
        } else {
            //free story limit reached
            if (mContainer != null) {
                mContainer.setVisibility(View.VISIBLE);
                // The limit screen keeps the container visible but hides the story text and the
                // reload icon inside the loader, so no reload can be started from it.
                rl_news_detail_text.setVisibility(View.GONE);
                mLoader.setVisibility(View.VISIBLE);
                if (reloadIV == null) {
                    reloadIV = (ImageView) mLoader.findViewById(R.id.news_detail_reload);
                }
                reloadIV.setVisibility(View.GONE);
                playManager.pauseNews();
            }
        }
    }

    /**
     * Resets the bar to 0 when the story changes. Actual progress arrives through the
     * WHAT_UPDATE_PROGRESS message.
     */
    private void updatePlayProgressBar() {

        View v = getView();
        if (v == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_news_bosch_play_progress);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * Dispatches on msg.what. Progress, play icon and heart updates touch views, the list-change
     * message resyncs the list and position, and LOAD_NEWS_LIST_SUCCESS runs initControl(true).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_UPDATE_PROGRESS) {
                View v = getView();
                if (v != null) {
                    ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_news_bosch_play_progress);
                    if (progressBar != null) {
                        // arg1 holds the progress value copied from the progress broadcast.
                        progressBar.setProgress(msg.arg1);
                    }
                }
            } else if (msg.what == WHAT_UPDATE_PLAT_BUTTON) {
                updatePlayControl();
            } else if (msg.what == WHAT_UPDATE_FAVORITE) {
                if (msg.obj != null && msg.obj instanceof News) {
                    News news = (News) msg.obj;
                    updateFavoriteImage(news);
                }
            } else if (msg.what == CHANGE_NEWS_LIST_ON_SERVER) {
                if (playManager != null) {
                    // Takes the manager's new list and moves currentItem to where the playing
                    // story now sits.
                    mNewsArrayList = playManager.getNewsList();
                    News playingNews = playManager.getCurrentNews();
                    int index = mNewsArrayList.indexOf(playingNews);
                    if (index >= 0 && index < mNewsArrayList.size()) {
                        currentItem = index;
                        updateView();
                    }
                    // If all audio of the current story has already played, playback moves
                    // straight to the next story.
                    if (playingNews != null && playManager.getCurrentNews().isAllAudioResourcePlayCompleted()) {
                        playManager.playNextNews(true);
                    }
                }
            } else if (msg.what == LOAD_NEWS_LIST_SUCCESS) {
                initControl(true);
            }
        }

        ;
    };

    private void updatePhoto(News news) {
        if (mDetailPhoto != null) {
            // photosString is a semicolon-separated list, and only the first entry is displayed.
            // Example: "a.jpg;b.jpg" shows a.jpg, while ";;" splits to an empty array and displays
            // nothing.
            if (!TextUtils.isEmpty(news.photosString)) {
                mDetailPhoto.setVisibility(View.VISIBLE);
                String[] bigImages = news.photosString.split(";");

                if (bigImages != null && bigImages.length != 0) {
                    ImageLoader.getInstance().displayImage(bigImages[0],
                            mDetailPhoto, ImageLoaderHelper
                                    .getOption(R.drawable.news_play_pnf_quick_updated));
                }
            } else {
                mDetailPhoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHOW displays the loading spinner. HIDE hides it, closes a visible overlay, refreshes the
     * list and moves currentItem. Any exception is caught and printed so it does not leave
     * onReceive.
     */
    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "reload broadcast, action: " + intent.getAction());
            try {
                if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW".equals(intent
                        .getAction())) {
                    if (mDetailLoading != null) {
                        mDetailLoading.setVisibility(View.VISIBLE);
                    }
                } else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE"
                        .equals(intent.getAction())) {
                    if (mDetailLoading != null) {
                        mDetailLoading.setVisibility(View.GONE);
                    }
                    //相当于隐藏一些布局
                    if (mBoschQuickUpdateScroll != null && mBoschQuickUpdateScroll.getVisibility() == View.VISIBLE) {
                        mContainer.setVisibility(View.VISIBLE);
                        rl_news_detail_text.setVisibility(View.VISIBLE);
                        rl_news_detail_button.setVisibility(View.VISIBLE);
                        mBoschQuickUpdateScroll.setVisibility(View.GONE);
                    }
                    if (playManager != null) {
                        if (mNewsArrayList != null && !mNewsArrayList.isEmpty()) {
                            mNewsArrayList.clear();
                        }
                        if (mNewsArrayList == null) {
                            mNewsArrayList = playManager.getNewsList();
                        } else {
                            mNewsArrayList.addAll(playManager.getNewsList());
                        }
                    }
                    // Unless the extra asks to keep the position, RELOAD_DONE selects the first
                    // story and its absence selects the last. Example: a 20-story list without
                    // RELOAD_DONE sets currentItem to 19.
                    if (intent != null && !intent.getBooleanExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONT_CHANGE_POS", false)) {
                        if (intent.getBooleanExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", false)) {
                            currentItem = 0;
                        } else {
                            currentItem = mNewsArrayList != null ? mNewsArrayList.size() - 1 : 0;
                        }
                        if (mNewsArrayList != null && mNewsArrayList.size() > 0) {
                            News news = mNewsArrayList.get(currentItem);
                            updateView(news);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The greeting action closes the overlay and shows the story. After that, any non-null intent
     * delivered here triggers event 1 on NewsPollPolicy, an audio download and playback. With the
     * filter from registerBroadcast, only the greeting action is delivered.
     */
    private BroadcastReceiver mGreetingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "GreetingBroadcastReceiver, The intent is null");
            } else {
                Log.d(TAG, "greeting broadcast, action: " + intent.getAction());
                if ("com.ixrovex.tdv.rockoftalk.greetingservice".equals(intent.getAction())) {
                    mContainer.setVisibility(View.VISIBLE);
                    rl_news_detail_text.setVisibility(View.VISIBLE);
                    rl_news_detail_button.setVisibility(View.VISIBLE);
                    //隐藏QuickUpdate
                    mBoschQuickUpdateScroll.setVisibility(View.GONE);
                }

                NewsPollPolicy.getInstance(getActivity()).handleEvent(getActivity(), 1);

                // Play news Audio
                ResourceManager.getInstance().downloadNewsAudio(getActivity());

                if(playManager != null){
                    playManager.playNews();
                    Log.i(TAG,"play news after xapp done" );
                }
            }
        }
    };

    /**
     * Registered on the activity, not with LocalBroadcastManager, so it receives the progress
     * action from sendBroadcast. The value is forwarded to mHandler for the view update.
     */
    private BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixrovex.newsplay.current.progress".equals(intent.getAction())) {
                // Defaults to 0 when the extra is missing, which sendSkipSignToServer treats as no
                // progress.
                progress = intent.getIntExtra("current_position", 0);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(WHAT_UPDATE_PROGRESS);
                    msg.arg1 = progress;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Shows or hides the loading spinner for the two actions in its filter.
     */
    private BroadcastReceiver mLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW".equals(intent
                    .getAction())) {
                if (mDetailLoading != null) {
                    mDetailLoading.setVisibility(View.VISIBLE);
                }
            } else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE"
                    .equals(intent.getAction())) {
                if (mDetailLoading != null) {
                    mDetailLoading.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Any broadcast it receives hides prev and next, and they come back only in onNextNewsChange.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            disablePlayControls();
        }
    };

    /**
     * Reload, greeting and loading receivers go through LocalBroadcastManager, while progress and
     * quick update are registered on the activity. Each receiver must be unregistered through the
     * same mechanism. Each if skips a receiver whose field unregisterBroadcast has already set to
     * null.
     */
    private void registerBroadcast() {
        if (mReloadReceiver != null) {
            IntentFilter i_reload = new IntentFilter(
                    "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
            i_reload.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, i_reload);
        }

        if (mGreetingReceiver != null) {
            IntentFilter i_greeting = new IntentFilter("com.ixrovex.tdv.rockoftalk.greetingservice");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGreetingReceiver, i_greeting);
        }

        if (mProgressReceiver != null) {
            IntentFilter i_progress = new IntentFilter("com.ixrovex.newsplay.current.progress");
            this.getActivity().registerReceiver(mProgressReceiver, i_progress);
        }
        mQuickReceiver = new QuickUpdateBroadcastReceiver();
        IntentFilter i_quickUpdate = new IntentFilter();
        i_quickUpdate.addAction("com.ixrovex.tdv.rockoftalk.quick.update.action");
        this.getActivity().registerReceiver(mQuickReceiver, i_quickUpdate);
        //generate an intentFilter instance
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_SHOW");
        intentFilter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.READSPEAKER_HIDE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoadingReceiver, intentFilter);
    }

    /**
     * Uses the same mechanism each receiver was registered with, and sets each field to null so a
     * second call does nothing.
     */
    private void unregisterBroadcast() {
        if (mReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }
        if (mGreetingReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGreetingReceiver);
            mGreetingReceiver = null;
        }
        if (mProgressReceiver != null) {
            this.getActivity().unregisterReceiver(mProgressReceiver);
            mProgressReceiver = null;
        }
        if (mQuickReceiver != null) {
            this.getActivity().unregisterReceiver(mQuickReceiver);
            mQuickReceiver = null;
        }
        if (mLoadingReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoadingReceiver);
            mLoadingReceiver = null;
        }
    }

    /**
     * Car data callback from MySpinServerSDK, registered in onResume. Location updates are
     * ignored.
     */
    @Override
    public void onLocationUpdate(Location location) {

    }

    @Override
    public void onDayNightModeChanged(boolean setMode) {
    }

    /**
     * Only logged. The controls do not change with the stationary state.
     */
    @Override
    public void onCarStationaryStatusChanged(boolean setStatus) {
        Log.d(TAG, "onCarStationaryStatusChanged()");
    }

    @Override
    public void toFirst() {
    }

    /**
     * Called by the manager when the playlist runs out.
     */
    @Override
    public void toEnd() {
        Log.d(TAG, "toEnd(), Play News, No more news is available...");
        showEndAlertDialog();
    }

    /**
     * The dialog is built and registered with MySpinServerSDK once, and a registration failure is
     * only logged. It pauses playback and shows only when not already showing, so repeated end
     * events do not stack dialogs.
     */
    private void showEndAlertDialog() {
        if (mEndDialog == null) {
            mEndDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Notices")
                    .setMessage(
                            "End of playlist. \nPlease check back in a few minutes.")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            try {
                MySpinServerSDK.sharedInstance().registerDialog(mEndDialog);
            } catch (MySpinException e) {
                Log.e(TAG, "showEndAlertDialog(), " + e.toString());
            }
        }
        if (!mEndDialog.isShowing()) {
            playManager.pauseNews();
            mEndDialog.show();
        }
    }

    @Override
    public void returnBackFromEnd() {


    }

    /**
     * Defers the reload to mHandler, where LOAD_NEWS_LIST_SUCCESS runs initControl(true).
     */
    @Override
    public void onLoadDataDone(Context context, String category) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_NEWS_LIST_SUCCESS);
        }

    }

    private static final int CHANGE_NEWS_LIST_ON_SERVER = 8;
    private static final int LOAD_NEWS_LIST_SUCCESS = 5;

    /**
     * Defers to mHandler, where CHANGE_NEWS_LIST_ON_SERVER resyncs the list and position.
     */
    @Override
    public void onAddMoreDataDone(int newsCount) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CHANGE_NEWS_LIST_ON_SERVER);
        }
    }

    /**
     * Every state change only refreshes the play/pause icon, which updatePlayControl does through
     * mHandler.
     */
    @Override
    public void onPlayStateChange(NewsPlayState state) {
        updatePlayControl();
    }


    /**
     * RGB_565 uses 2 bytes per pixel and no alpha. Example: a 1280x720 image takes 1,843,200 bytes
     * instead of 3,686,400 with ARGB_8888.
     */
    private Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Only logs which known background was chosen. Other ids log nothing.
     */
    private void printQuickUpdateDrawable(int drawable) {
        switch (drawable) {
            case R.drawable.bosch_bkg_tip:
                Log.d(TAG, "printQuickUpdateDrawable() - drawable: Tips");
                break;
            case R.drawable.bosch_bkg_joke:
                Log.d(TAG, "printQuickUpdateDrawable() - drawable: JokeOfTheDay");
                break;
            case R.drawable.bosch_bkg_breakingnews:
                Log.d(TAG, "printQuickUpdateDrawable() - drawable: breakingNews");
                break;
            case R.drawable.bosch_bkg_weather:
                Log.d(TAG, "printQuickUpdateDrawable() - drawable: Weather");
                break;
            default:
                break;
        }

    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the other controls do not shift while prev and
     * next are hidden.
     */
    private void disablePlayControls(){
        iv_news_bosch_prev_btn.setVisibility(View.INVISIBLE);
        iv_news_bosch_next_btn.setVisibility(View.INVISIBLE);
    }

    private void enablePlayControls(){
        iv_news_bosch_prev_btn.setVisibility(View.VISIBLE);
        iv_news_bosch_next_btn.setVisibility(View.VISIBLE);
    }

}
