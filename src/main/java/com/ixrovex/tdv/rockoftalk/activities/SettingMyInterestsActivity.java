package com.ixrovex.tdv.rockoftalk.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyInterestTable;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceListJsonObject;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyInterestPriority;
import com.ixrovex.tdv.rockoftalk.model.MyInterestSet;
import com.ixrovex.tdv.rockoftalk.ui.FlowLayout;
import com.ixrovex.tdv.rockoftalk.utils.MyInterestHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * My interests: the topics the user follows, today's trending topics and a topic search, each
 * shown as tappable bubbles. A tap follows or unfollows the topic and saves it at once; on
 * leaving, unfollowed topics are dropped and the followed ones are sent to the server.
 */
public class SettingMyInterestsActivity extends SettingAnimationBaseActivity {

    private static final String TAG = SettingMyInterestsActivity.class.getSimpleName();

    private static final int SUGGESTED_TOPICS_LIMIT = 10;
    private static final int MIN_QUERY_LENGTH = 2;
    private static final int WHAT_SUGGESTED_TOPICS = 1;

    private FlowLayout mMyInterestsFL;
    private FlowLayout mTrendingFL;
    private TextView mNoInterestsTV;
    private LinearLayout mSuggestedLL;
    private EditText mSearchET;

    private List<MyInterestSet> mSuggestedSets;
    private boolean mChanged = false;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SUGGESTED_TOPICS && !isFinishing()) {
                Object[] result = (Object[]) msg.obj;
                // Only the answer for the text still in the search box is shown.
                if (mSearchET != null && result[0].equals(mSearchET.getText().toString().trim())) {
                    @SuppressWarnings("unchecked")
                    List<MyInterestSet> sets = (List<MyInterestSet>) result[1];
                    mSuggestedSets = sets;
                    showSuggestions();
                }
            }
        }
    };

    private View.OnClickListener mInterestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyInterest interest = (MyInterest) v.getTag();
            if (interest == null) {
                return;
            }
            if (interest.isSelect) {
                interest.isSelect = false;
            } else {
                interest.isSelect = true;
                if (interest.interestPriority == null || interest.interestPriority == MyInterestPriority.NONE) {
                    interest.interestPriority = MyInterestPriority.MEDIUM;
                    interest.prefScore = 3;
                }
            }
            MyInterestHelper.saveClickInterest(SettingMyInterestsActivity.this, interest);
            mChanged = true;
            loadInterests();
            showSuggestions();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_my_interests);

        mMyInterestsFL = (FlowLayout) findViewById(R.id.my_interests_flow);
        mTrendingFL = (FlowLayout) findViewById(R.id.my_interests_trending_flow);
        mNoInterestsTV = (TextView) findViewById(R.id.my_interests_none);
        mSuggestedLL = (LinearLayout) findViewById(R.id.my_interests_suggested);
        mSearchET = (EditText) findViewById(R.id.my_interests_search);

        findViewById(R.id.my_interests_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                if (query.length() < MIN_QUERY_LENGTH) {
                    mSuggestedSets = null;
                    showSuggestions();
                } else {
                    searchTopics(query);
                }
            }
        });

        loadInterests();
    }

    /** The followed topics, then the trending ones, from the my_interest table. */
    private void loadInterests() {
        mMyInterestsFL.removeAllViews();
        for (MyInterestSet set : MyInterestHelper.getMyInterestSet(this, MyInterestTable.IS_SELECT + " > 0 ")) {
            MyInterestHelper.LoadInterestToFlowLayout(this, mInterestClickListener, mMyInterestsFL,
                    new LinkedHashSet<MyInterest>(set.interestList));
        }
        mNoInterestsTV.setVisibility(mMyInterestsFL.getChildCount() == 0 ? View.VISIBLE : View.GONE);

        mTrendingFL.removeAllViews();
        for (MyInterestSet set : MyInterestHelper.getMyInterestOnTapOrSearch(this)) {
            MyInterestHelper.LoadInterestToFlowLayout(this, mInterestClickListener, mTrendingFL,
                    new LinkedHashSet<MyInterest>(set.interestList));
        }
    }

    /** Asks the server for topics matching the text, off the main thread. */
    private void searchTopics(final String query) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                TopicPreferenceListJsonObject topics = MyInterestHelper.getSuggestedTopics(query, SUGGESTED_TOPICS_LIMIT);
                List<MyInterestSet> sets = topics != null ? MyInterestHelper.getMyInterestSetFromTopics(topics) : null;
                mHandler.obtainMessage(WHAT_SUGGESTED_TOPICS, new Object[]{query, sets}).sendToTarget();
            }
        });
    }

    /** The search results, one labelled group per category. */
    private void showSuggestions() {
        mSuggestedLL.removeAllViews();
        if (mSuggestedSets == null) {
            return;
        }
        for (MyInterestSet set : mSuggestedSets) {
            TextView label = new TextView(this);
            label.setText(set.interest_category);
            label.setTextColor(getResources().getColor(R.color.my_interests_label));
            mSuggestedLL.addView(label);
            FlowLayout flowLayout = new FlowLayout(this);
            mSuggestedLL.addView(flowLayout);
            MyInterestHelper.LoadInterestToFlowLayout(this, mInterestClickListener, flowLayout,
                    new LinkedHashSet<MyInterest>(set.interestList));
        }
    }

    @Override
    public void finish() {
        if (mChanged) {
            mChanged = false;
            // Drops the unfollowed rows and sends the followed topics to the server.
            MyInterestHelper.saveMyInterestfromButton(this,
                    new LinkedHashSet<MyInterest>(MyInterestHelper.getMyInterest(this, MyInterestTable.IS_SELECT + " > 0 ")));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutorService.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
