/*
 * Lets the user choose news sources from two expandable groups: sources already chosen ("My News
 * Sources") and every source available online. onCreate loads the stored selected publications
 * into two sets, then fetches the classified publication lists on a single background thread and
 * hands them to the main thread through a Handler. The Handler rebuilds the first group from the
 * stored choices and caches both groups for searching. Checkbox clicks in the inner adapter update
 * the working selection, the check map and the first group, and typing in the search bar refilters
 * both groups from the caches. On destroy, the source station is added or removed, and the
 * selection is saved only when it differs from the starting set.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyPublicationTable;
import com.ixrovex.tdv.rockoftalk.httpclient.PublicationsRequest;
import com.ixrovex.tdv.rockoftalk.json.ClassifiedPublications;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.stations.StationManager;
import com.ixrovex.tdv.rockoftalk.ui.FloatingGroupExpandableListView;
import com.ixrovex.tdv.rockoftalk.ui.WrapperExpandableListAdapter;
import com.ixrovex.tdv.rockoftalk.utils.MyPublicationHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The inner adapter reads and changes the activity's lists, sets and map directly, so every piece
 * of state below is shared between the activity's listeners and the adapter.
 */
public class SettingNewsSources extends SettingAnimationBaseActivity {
    private static final String TAG = SettingNewsSources.class.getSimpleName();
    /**
     * Shown on the search-row button once a checkbox changes, replacing TEXT_CANCEL, which is set
     * when the search bar opens.
     */
    private static final String TEXT_DONE = " Done ";
    private static final String TEXT_CANCEL = "Cancel";
    /**
     * Used both as the length of the row-collapse animation and as the delay before refreshing
     * after a source is checked.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * The only message code that mHandler acts on; the background fetch posts its result under it.
     */
    private static final int WHAT_CLASSIFIED_PUBLICATIONS = 1;
    private ImageView mBackBtn;
    private ImageView mSearchBtn;
    private LinearLayout mSearchLayout;
    private RelativeLayout mHeaderLayout;
    private EditText mSearchBar;
    private TextView mCancelAndDoneBtn;
    // Text view when empty result.
    private TextView mUserRequestBtn;
    /**
     * Shown together with mUserRequestBtn when a search leaves both groups empty.
     */
    private TextView mNoMatching;
    /**
     * The lowercased query; it is also put into the request button text and the request mail.
     */
    private String mSearchFilter;
    private WrapperExpandableListAdapter mAdapter;
    private FloatingGroupExpandableListView mListView;
    private ProgressBar mProgressBar;
    private LayoutInflater mInflater;
    /**
     * Working selection: it starts as a copy of the stored selected publications, and checkbox
     * clicks add or remove entries through MyPublication's equals and hashCode.
     */
    private HashSet<MyPublication> checkNewsSources = new HashSet<MyPublication>(50);
    /**
     * Snapshot of the stored selection taken in onCreate. The Handler uses it to mark sources as
     * checked, and onDestroy compares it with checkNewsSources to decide whether to save.
     */
    private HashSet<MyPublication> originalPublications = new HashSet<MyPublication>(10);
    /**
     * Checkbox state for online rows. Keys are fresh ClassifiedPublications objects built from
     * name and code, so lookups depend on ClassifiedPublications equality rather than identity.
     */
    private HashMap<ClassifiedPublications, Boolean> mChecked = new HashMap<ClassifiedPublications, Boolean>();
    /**
     * Index 0 holds the "My News Sources" rows and index 1 the "Online" rows. The Handler replaces
     * the whole list, and search refills both inner lists in place.
     */
    private ArrayList<ArrayList<ClassifiedPublications>> mClassifiedPublicationsArray = new ArrayList<ArrayList<ClassifiedPublications>>();
    // Caching for search filter.
    private ArrayList<ClassifiedPublications> mOriginalMyNewsSource = new ArrayList<ClassifiedPublications>();
    /**
     * Unfiltered online rows; search copies matches from here into index 1 and never changes this
     * cache.
     */
    private ArrayList<ClassifiedPublications> mOriginalOnline = new ArrayList<ClassifiedPublications>();
    // Image resource for group view.
    private Object[][] mGroupImageRes = new Object[][] {
            { R.drawable.my_news_sources_btn, "My News Sources" },
            { R.drawable.news_sources_online_btn, "Online" },
    };

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates it, here the
     * activity's main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (WHAT_CLASSIFIED_PUBLICATIONS == msg.what) {
                // The fetch result may be null; the null check below skips the rebuild, but the
                // progress bar is still hidden.
                mClassifiedPublicationsArray = (ArrayList<ArrayList<ClassifiedPublications>>) msg.obj;
                if (mClassifiedPublicationsArray != null) {
                    ArrayList<ClassifiedPublications> myNewsSourcesArray = null;
                    if (!mClassifiedPublicationsArray.isEmpty()) {
                        myNewsSourcesArray = mClassifiedPublicationsArray.get(0);
                        if (myNewsSourcesArray != null && !myNewsSourcesArray.isEmpty()) {
                            // The first group is emptied and rebuilt so that it holds only rows
                            // matching the stored selection.
                            myNewsSourcesArray.clear();
                        }
                    }
                    ClassifiedPublications obj;
                    MyPublication pub;
                    // Group 0 was just emptied, so in practice this scans the remaining groups for
                    // sources the user already owns.
                    for (ArrayList<ClassifiedPublications> child : mClassifiedPublicationsArray) {
                        if (child != null) {
                            for (Iterator<ClassifiedPublications> iterator = child.iterator(); iterator.hasNext();) {

                                obj = iterator.next();
                                // A probe carrying only the code and name is looked up in
                                // originalPublications, so stored entries match rows by those
                                // fields.
                                pub = new MyPublication();
                                // Just comparing publisher code and name.
                                pub.publisherCode = obj.publisherCode;
                                pub.publisherName = obj.publisherName;
                                if (originalPublications.contains(pub)) {
                                    // Check current user's data.
                                    mChecked.put(obj, true);
                                    // The contains check keeps a source that appears more than
                                    // once in the fetched rows from being added twice to the first
                                    // group.
                                    if (myNewsSourcesArray != null && !myNewsSourcesArray.contains(obj)) {
                                        myNewsSourcesArray.add(obj);
                                    }
                                }

                            }
                        }
                    }
                    if (myNewsSourcesArray != null) {
                        // These caches are the sources that search filters from.
                        mOriginalMyNewsSource.addAll(myNewsSourcesArray);
                    }
                    mOriginalOnline.addAll(mClassifiedPublicationsArray.get(1));
                }
                // The progress bar is also the list's empty view, so it is hidden here once data
                // has arrived.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "The progress bar is empty");
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "The adapter is empty");
                }

            }
        }
    };
    private ExecutorService mExecutorService;

    /**
     * Order matters: views and the adapter are set up, the stored selection is loaded, listeners
     * are attached, and only then is the background fetch started.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_news_sources);
        // A single worker thread keeps the publications fetch off the main thread.
        mExecutorService = Executors.newSingleThreadExecutor();
        mInflater = LayoutInflater.from(this);
        mHeaderLayout = (RelativeLayout) findViewById(R.id.rl_news_sources); // News Sources header.
        mSearchLayout = (LinearLayout) findViewById(R.id.rl_search); // Search bar container.
        mListView = (FloatingGroupExpandableListView) findViewById(android.R.id.list);
        mProgressBar = (ProgressBar) findViewById(android.R.id.empty);
        // Refreshes from the Handler go through the wrapper mAdapter, while the inner adapter
        // refreshes itself after checkbox changes.
        mAdapter = new WrapperExpandableListAdapter(new NewsSourcesAdapter(this));
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        // Until data arrives, getGroupCount returns 0, so the list shows the progress bar.
        mListView.setEmptyView(mProgressBar);
        mBackBtn = (ImageView) findViewById(R.id.iv_back_btn);
        mSearchBtn = (ImageView) findViewById(R.id.iv_search_btn);
        mSearchBar = (EditText) findViewById(R.id.et_search_bar);
        mCancelAndDoneBtn = (TextView) findViewById(R.id.tv_news_sources_cancel_done);
        mUserRequestBtn = (TextView) findViewById(R.id.tv_news_source_user_request);
        mNoMatching = (TextView) findViewById(R.id.tv_news_source_no_matching);

        // Both sets are cleared before filling so that they start with exactly the stored
        // selection.
        if (checkNewsSources != null && !checkNewsSources.isEmpty()) {
            checkNewsSources.clear();
        }
        if (originalPublications != null && !originalPublications.isEmpty()) {
            originalPublications.clear();
        }
        // Only rows whose IS_SELECT column equals 1 are loaded.
        List<MyPublication> myPublications = MyPublicationHelper.getMyPublications(this, MyPublicationTable.IS_SELECT
                + " = 1");
        for (MyPublication myPublication : myPublications) {
            // Keep the check-news-sources.
            if (originalPublications != null) {
                // Both sets start identical; onDestroy detects a change by comparing them.
                originalPublications.add(myPublication);
                checkNewsSources.add(myPublication);
            }
        }

        setListener();
        // The classified lists are fetched on the worker thread and posted back to mHandler, which
        // rebuilds the groups on the main thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrayList<ClassifiedPublications>> classifiedPublicationsArray = PublicationsRequest
                        .getInstance().getClassified(SettingNewsSources.this);
                Message msg = mHandler.obtainMessage(WHAT_CLASSIFIED_PUBLICATIONS);
                msg.obj = classifiedPublicationsArray;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * View.setAlpha needs API 11; the list is dimmed to 0.4 while searching and restored to 1.0
     * afterwards.
     */
    @TargetApi(11)
    private void setListViewAlpha(float alpha) {
        if (mListView != null) {
            mListView.setAlpha(alpha);
        }
    }

    private void setListener() {
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The isFinishing check stops a second tap from calling finish again while the
                    // activity is already closing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }

        if (mSearchBtn != null) {
            mSearchBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mListView != null) {
                        // Dims the list so that the search bar stands out until the list is
                        // touched or the search is cancelled.
                        setListViewAlpha(0.4f);
                    }

                    if (mSearchLayout != null) {
                        mSearchLayout.setVisibility(View.VISIBLE);
                        if (mSearchBar != null) {
                            // Request focus.
                            mSearchBar.requestFocus();
                            // The search bar gets focus first, because showSoftInput acts on the
                            // focused view.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mSearchBar, InputMethodManager.SHOW_IMPLICIT);
                        }

                    }
                    if (mHeaderLayout != null) {
                        mHeaderLayout.setVisibility(View.GONE);
                    }
                    if (mCancelAndDoneBtn != null) {
                        // The button reads Cancel until a checkbox changes during the search,
                        // after which it reads Done.
                        mCancelAndDoneBtn.setText(TEXT_CANCEL);
                    }
                }
            });
        }

        if (mListView != null) {
            // Any touch on the list restores full opacity and hides the keyboard. Returning false
            // lets the list still handle the touch for scrolling and checkbox taps.
            mListView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Restore the mListView.
                    setListViewAlpha(1.0f);
                    closeInput();
                    return false;
                }
            });
        }
        if (mSearchBar != null) {
            mSearchBar.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Do nothing.
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    // Do nothing.
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Lowercasing here and on publisher names in search makes matching
                    // case-insensitive; for example, "Times" becomes "times" and matches "The
                    // Times".
                    mSearchFilter = s.toString().toLowerCase();
                    Log.d(TAG, "query: " + mSearchFilter);
                    // Before the fetch result arrives the array is empty, so typing changes
                    // nothing.
                    if (mAdapter != null && mClassifiedPublicationsArray != null && !mClassifiedPublicationsArray.isEmpty()) {
                        ArrayList<ClassifiedPublications> myNewsSourcesArray = mClassifiedPublicationsArray.get(0);
                        // Both displayed groups are emptied in place and refilled from the caches,
                        // which stay untouched.
                        myNewsSourcesArray.clear();
                        ArrayList<ClassifiedPublications> onlineArray = mClassifiedPublicationsArray.get(1);
                        onlineArray.clear();
                        if (!TextUtils.isEmpty(mSearchFilter)) {
                            // Each cache is filtered into the group at the same index: index 0 for
                            // My News Sources and index 1 for Online.
                            search(mSearchFilter, mOriginalMyNewsSource, 0);
                            search(mSearchFilter, mOriginalOnline, 1);
                        } else {
                            // An empty query restores both full lists.
                            myNewsSourcesArray.addAll(mOriginalMyNewsSource);
                            onlineArray.addAll(mOriginalOnline);
                        }

                        ArrayList<ClassifiedPublications> publications;
                        // The first non-empty group shows the list and returns. Only when the last
                        // group is reached with every group empty does the no-match view appear.
                        // For example, a query of "zzz" that matches nothing leaves group 0 and
                        // group 1 empty, so at i == 1 the button reads "Request news sources for
                        // zzz".
                        for (int i = 0; i < mClassifiedPublicationsArray.size(); i++) {
                            publications = mClassifiedPublicationsArray.get(i);
                            if (!publications.isEmpty()) {
                                // When search result is not null, must show the list and hide empty view.
                                mListView.setVisibility(View.VISIBLE);
                                mUserRequestBtn.setVisibility(View.GONE);
                                mNoMatching.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                                return;
                            }
                            if (i == mClassifiedPublicationsArray.size() - 1) {
                                // Must go here at the end.
                                mListView.setVisibility(View.GONE);
                                mNoMatching.setVisibility(View.VISIBLE);
                                mUserRequestBtn.setVisibility(View.VISIBLE);
                                mUserRequestBtn.setText("Request news sources for " + mSearchFilter);
                            }
                        }
                    }
                }
            });
        }
        if (mCancelAndDoneBtn != null) {
            mCancelAndDoneBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mSearchBar != null) {
                        // Clearing the text fires afterTextChanged with an empty query, which
                        // refills both groups from the caches before restore puts the header back.
                        mSearchBar.getEditableText().clear();
                    }
                    // restore
                    restore();
                }
            });
        }
        if (mUserRequestBtn != null) {
            mUserRequestBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "Send Feedback");
                    // Opens a chooser for an ACTION_SEND mail with the query in the subject and
                    // body, so the user can ask for the missing source.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@newsreader.example" });
                    sendIntent
                            .putExtra(Intent.EXTRA_SUBJECT, "Request news sources for \"" + mSearchFilter + "\"");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "No matching news sources found for \"" + mSearchFilter
                            + "\", please add it.");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                }
            });
        }
    }

    /**
     * Restore the ui.
     */
    private void restore() {
        // Undoes the search mode: full list opacity, search bar hidden, header shown again and
        // keyboard closed.
        setListViewAlpha(1.0f);
        if (mSearchLayout != null) {
            mSearchLayout.setVisibility(View.GONE);
        }

        if (mHeaderLayout != null) {
            mHeaderLayout.setVisibility(View.VISIBLE);
        }
        // Close the input.
        closeInput();
    }

    private void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Close the input method.
        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }

    /**
     * Appends every cached row whose publisher name contains the query to group arrayIdx,
     * expanding that group on the first match. The LinkedHashSet drops duplicate rows but keeps
     * their order; for example, a cache of [A, B, A] with a query matching A adds A only once.
     */
    private void search(String query, ArrayList<ClassifiedPublications> arrayList, int arrayIdx) {
        Set<ClassifiedPublications> set = new LinkedHashSet<ClassifiedPublications>(arrayList);
        ArrayList<ClassifiedPublications> classifiedPublicationses;
        if (set != null && !set.isEmpty()) {
            for (Iterator<ClassifiedPublications> iterator = set.iterator(); iterator.hasNext();) {
                ClassifiedPublications obj = iterator.next();
                // The query is already lowercased by afterTextChanged, so only the name is
                // lowercased here.
                if (obj != null && obj.publisherName.toLowerCase().contains(query)) {
                    classifiedPublicationses = mClassifiedPublicationsArray.get(arrayIdx);
                    if (!mListView.isGroupExpanded(arrayIdx)) {
                        // Expand the collapsed list.
                        expandListViewGroup(arrayIdx);
                    }
                    if (classifiedPublicationses != null) {
                        classifiedPublicationses.add(obj);
                    }
                }
            }
        }
    }

    /**
     * Should expand list for search filter.
     * 
     * @param arrayIdx
     */
    @TargetApi(14)
    private void expandListViewGroup(int arrayIdx) {
        // The expandGroup overload with an animate flag needs API 14.
        mListView.expandGroup(arrayIdx, true);
    }

    /**
     * The station is updated and the selection is saved here, when the screen closes, rather than
     * on each checkbox click.
     */
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        if (mExecutorService != null) {
            // shutdown lets a fetch that is already running finish but accepts no new tasks.
            mExecutorService.shutdown();
        }

        int publicationsSize = checkNewsSources.size();
        int originalPublicationsSize = originalPublications.size();
        StationManager stationManager = NewsPlayApplication.getInstance().getStationManager();
        // With no selected sources, the source station is removed and the now-playing preference
        // is switched to "brand"; otherwise the source station is added with the current
        // preference.
        if (publicationsSize == 0) {
            stationManager.removeSourceStation();
            // Make sure switch it to brand mode.
            SharedPreferenceHelper.setNowPlayingPreference(this, "brand");
        } else {
            String nowPlaying = SharedPreferenceHelper.getNowPlayingPreference(this);
            stationManager.addSourceStation(nowPlaying);
        }

        /**
         * Update the news sources while the news sources being changed. Three kinds situations: 1. Initial value with no news sources 2. Add new sources 3.
         * Remove a bunch of sources while some sources is checked at the very beginning.
         */
        if (originalPublicationsSize != publicationsSize) {
            saveNewsSources();
        } else {
            // This merge changes originalPublications, which is no longer needed once the activity
            // is being destroyed.
            originalPublications.addAll(checkNewsSources);
            int finalSize = originalPublications.size();
            if (finalSize != publicationsSize) {
                saveNewsSources();
            }
        }

        // The shared list is emptied so that the adapter reports no groups afterwards.
        if (mClassifiedPublicationsArray != null && !mClassifiedPublicationsArray.isEmpty()) {
            mClassifiedPublicationsArray.clear();
        }
    }

    private void saveNewsSources() {
        if (checkNewsSources != null) {
            // Every row at the table URI is deleted, then the current selection is inserted in a
            // single bulkInsert.
            Uri uri = UriHelper.getUri(MyPublicationTable.TABLE_NAME, "");
            getContentResolver().delete(uri, null, null);
            User user = UserHelper.getCurrentUser(this);
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            // Store local data.
            for (MyPublication pub : checkNewsSources) {
                // Only entries whose isSelect flag is set are stored; entries added by a checkbox
                // click have it set to true.
                if (pub.isSelect) {
                    ContentValues contentValues = pub.getContentValues();
                    // Each stored row is stamped with the current user's id.
                    contentValues.put(MyPublicationTable.USER_ID, user.userId);
                    values.add(contentValues);
                }
            }
            getContentResolver().bulkInsert(uri, values.toArray(new ContentValues[values.size()]));
        }
        // Background update data to server.
        MyPublicationHelper.savePublicationAndUpdateUserToServer(this, checkNewsSources);
    }

    /**
     * Builds group rows from mGroupImageRes and child rows from mClassifiedPublicationsArray.
     * getGroup and getChild return null because the views read the shared array directly by
     * position.
     */
    private class NewsSourcesAdapter extends BaseExpandableListAdapter {
        private Context mContext;

        public NewsSourcesAdapter(Context context) {
            mContext = context;
        }

        public int getGroupCount() {
            // Returns 0 until the fetched data arrives, which keeps the empty view (the progress
            // bar) on screen.
            return mClassifiedPublicationsArray != null && !mClassifiedPublicationsArray.isEmpty()
                    ? mGroupImageRes.length : 0;
        }

        public int getChildrenCount(int groupPosition) {
            // Counts the current filtered list, so a search changes the number of children.
            return mClassifiedPublicationsArray != null && !mClassifiedPublicationsArray.isEmpty()
                    && mClassifiedPublicationsArray.get(groupPosition) != null ? mClassifiedPublicationsArray.get(
                    groupPosition).size() : 0;
        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * The ids are plain positions, which shift when rows are added or removed, so they are not
         * declared stable.
         */
        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
            NewsSourceGroupHolder groupHolder = null;
            // The holder pattern stores the looked-up child views in the view's tag, so a reused
            // view skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_news_sources_group_item, null);
                groupHolder = new NewsSourceGroupHolder();
                groupHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_news_sources);
                groupHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_news_source);
                groupHolder.mArrow = (ImageView) convertView.findViewById(R.id.iv_news_sources_arrow);
                groupHolder.mCount = (TextView) convertView.findViewById(R.id.tv_news_source_count);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (NewsSourceGroupHolder) convertView.getTag();
            }

            if (mGroupImageRes != null) {
                groupHolder.mTitle.setText((String) mGroupImageRes[groupPosition][1]);
            }

            if (isExpanded) {
                groupHolder.mArrow.setImageResource(R.drawable.settings_arrow_up_btn);
            } else {
                groupHolder.mArrow.setImageResource(R.drawable.settings_arrow_down_btn);
            }
            if (mGroupImageRes != null) {
                groupHolder.mIcon.setImageResource((Integer) mGroupImageRes[groupPosition][0]);
            }
            if (mClassifiedPublicationsArray != null && mClassifiedPublicationsArray.get(groupPosition) != null) {
                // The count shows the size of the filtered list; for example, three matching
                // sources show "(3)".
                groupHolder.mCount.setText("(" + mClassifiedPublicationsArray.get(groupPosition).size() + ")");
            }
            return convertView;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            final NewsSourcesChildHolder childHolder;
            final View v;
            // A view whose row was collapsed by deleteCell has its height shrunk and is gone, so
            // it is flagged and never reused; a fresh one is inflated instead.
            if (convertView == null || ((NewsSourcesChildHolder) convertView.getTag()).mNeedInflate) {
                v = mInflater.inflate(R.layout.setting_news_sources_child_item, null);
                childHolder = new NewsSourcesChildHolder();
                childHolder.mChildTitle = (TextView) v.findViewById(R.id.tv_child_news_source);
                childHolder.mChildCheckBox = (CheckBox) v.findViewById(R.id.cb_child_news_source);
                // Store data in tag.
                v.setTag(childHolder);
            } else {
                v = convertView;
                childHolder = (NewsSourcesChildHolder) v.getTag();
            }
            // The listener is attached again on each bind, so it captures the positions of this
            // bind and not those of an earlier use of the view.
            childHolder.mChildCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View checkBox) {
                    if (mClassifiedPublicationsArray != null) {
                        CheckBox cb = (CheckBox) checkBox;
                        ClassifiedPublications classifiedPublications;
                        // A new key built from name and code stands for the row in mChecked, the
                        // caches and group 0.
                        classifiedPublications = new ClassifiedPublications();
                        String publisherName = mClassifiedPublicationsArray.get(groupPosition).get(childPosition).publisherName;
                        classifiedPublications.publisherName = publisherName;
                        String publisherCode = mClassifiedPublicationsArray.get(groupPosition).get(childPosition).publisherCode;
                        classifiedPublications.publisherCode = publisherCode;
                        mChecked.put(classifiedPublications, cb.isChecked());
                        MyPublication obj = new MyPublication();
                        boolean isSelect = cb.isChecked();
                        obj.isSelect = isSelect;
                        // paid is set to the same value as isSelect.
                        obj.paid = isSelect;
                        obj.publisherCode = publisherCode;
                        obj.publisherName = publisherName;
                        // Local data.
                        ArrayList<ClassifiedPublications> myNewsSourcesArray = mClassifiedPublicationsArray.get(0);
                        // Checking a source adds it to the working selection, to the My News
                        // Sources cache and to group 0. The refresh is delayed by
                        // ANIMATION_DURATION.
                        if (cb.isChecked()) {
                            checkNewsSources.add(obj);
                            if (mOriginalMyNewsSource != null) {
                                mOriginalMyNewsSource.add(classifiedPublications);
                            }
                            if (!mClassifiedPublicationsArray.isEmpty() && myNewsSourcesArray != null) {
                                // Add news sources.
                                myNewsSourcesArray.add(classifiedPublications);
                                Set<ClassifiedPublications> set = new LinkedHashSet<ClassifiedPublications>(
                                        myNewsSourcesArray);
                                // Handler to delay the list refresh, so that when choosed source is pushed to the top,
                                // the view can look smoothy.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, ANIMATION_DURATION);
                            }
                        } else {
                            // Unchecking removes the source from the working selection and the
                            // cache, then drops it from group 0 through deleteCell.
                            checkNewsSources.remove(obj);
                            if (mOriginalMyNewsSource != null) {
                                mOriginalMyNewsSource.remove(classifiedPublications);
                            }
                            if (!mClassifiedPublicationsArray.isEmpty() && myNewsSourcesArray != null) {
                                deleteCell(v, classifiedPublications, groupPosition);
                            }
                        }
                        // The Done label appears only while the search-row button is on screen.
                        if (mCancelAndDoneBtn != null && mCancelAndDoneBtn.getVisibility() == View.VISIBLE) {
                            mCancelAndDoneBtn.setText(TEXT_DONE);
                        }
                    }
                }
            });
            if (mClassifiedPublicationsArray != null && mClassifiedPublicationsArray.get(groupPosition) != null
                    && mClassifiedPublicationsArray.get(groupPosition).get(childPosition) != null) {
                childHolder.mChildTitle.setText(mClassifiedPublicationsArray.get(groupPosition).get(childPosition).publisherName);
            }
            // A key built from name and code, used to look up this row's state in mChecked.
            ClassifiedPublications classifiedPublications = new ClassifiedPublications();
            classifiedPublications.publisherName = mClassifiedPublicationsArray.get(groupPosition).get(childPosition).publisherName;
            classifiedPublications.publisherCode = mClassifiedPublicationsArray.get(groupPosition).get(childPosition).publisherCode;
            // My News Sources should be always checked.
            if (groupPosition == 0) {
                childHolder.mChildCheckBox.setChecked(true);
            } else {
                // An online row with no entry in mChecked shows as unchecked.
                childHolder.mChildCheckBox
                        .setChecked(mChecked.get(classifiedPublications) == null ? false : mChecked
                                .get(classifiedPublications));
            }
            // The view can be reused on the next refresh.
            childHolder.mNeedInflate = false;
            return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows themselves are not selectable; selection happens only through the checkbox.
            return false;
        }

        /**
         * In the My News Sources group the row collapses before its source is removed and the list
         * refreshed. In the Online group the source is removed from group 0 and the list refreshed
         * at once.
         */
        private void deleteCell(final View v, final ClassifiedPublications classifiedPublications,
                final int groupPosition) {
            if (groupPosition == 0) {
                // Animate the removal only for My News Sources.
                AnimationListener al = new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ArrayList<ClassifiedPublications> myNewsSourcesArray = mClassifiedPublicationsArray.get(0);
                        myNewsSourcesArray.remove(classifiedPublications);
                        NewsSourcesChildHolder holder = (NewsSourcesChildHolder) v.getTag();
                        // The collapsed view now has a shrunk height and is gone, so it is flagged
                        // for getChildView to inflate a replacement.
                        holder.mNeedInflate = true;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Do nothing.
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Do nothing.
                    }
                };
                collapse(v, al);
            } else {
                ArrayList<ClassifiedPublications> myNewsSourcesArray = mClassifiedPublicationsArray.get(0);
                myNewsSourcesArray.remove(classifiedPublications);
                notifyDataSetChanged();
            }
        }

        /**
         * Delete animation.
         * 
         * @param v
         * @param al
         */
        private void collapse(final View v, AnimationListener al) {
            // The height shrinks linearly from the measured height; for example, 120 px at
            // interpolatedTime 0.25 becomes 120 - 30 = 90 px. At time 1 the view is set to GONE
            // instead.
            final int initialHeight = v.getMeasuredHeight();

            Animation anim = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                // Returning true tells the framework that this animation changes the view's
                // bounds, since it rewrites the layout height.
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if (al != null) {
                anim.setAnimationListener(al);
            }
            anim.setDuration(ANIMATION_DURATION);
            v.startAnimation(anim);
        }

        /**
         * Held in the group view's tag so that a reused group view skips findViewById.
         */
        class NewsSourceGroupHolder {
            ImageView mIcon;
            TextView mTitle;
            TextView mCount;
            ImageView mArrow;
        }

        class NewsSourcesChildHolder {
            TextView mChildTitle;
            CheckBox mChildCheckBox;
            boolean mNeedInflate;// Set when the view must be inflated again.
        }
    }
}
