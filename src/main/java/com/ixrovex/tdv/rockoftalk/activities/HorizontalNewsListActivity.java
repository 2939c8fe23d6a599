package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.fragments.SettingsMenuFragment;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

import java.util.List;

/**
 * The stories of the current playlist side by side, opened from the header's news list button.
 * Picking one makes it the current story and goes back to the story screen, whose pager moves to
 * it; the header's news list button goes back as it is. The settings menu slides in behind.
 */
public class HorizontalNewsListActivity extends BaseActivity {

    private NewsPlayManager mNewsPlayManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.horizontal_news_list);

        setBehindContentView(R.layout.menu_frame);
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.menu_frame, new SettingsMenuFragment());
            t.commit();
        }
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        mNewsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNewsList();
    }

    private void showNewsList() {
        ViewGroup container = (ViewGroup) findViewById(R.id.horizontal_news_list_container);
        TextView emptyTV = (TextView) findViewById(R.id.horizontal_news_list_empty);
        container.removeAllViews();

        List<News> newsList = mNewsPlayManager != null ? mNewsPlayManager.getNewsList() : null;
        News currentNews = mNewsPlayManager != null ? mNewsPlayManager.getCurrentNews() : null;
        emptyTV.setVisibility(newsList == null || newsList.isEmpty() ? View.VISIBLE : View.GONE);
        if (newsList == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (final News news : newsList) {
            View item = inflater.inflate(R.layout.horizontal_news_list_item, container, false);
            ((TextView) item.findViewById(R.id.horizontal_news_item_headline)).setText(news.headline);
            ((TextView) item.findViewById(R.id.horizontal_news_item_category)).setText(news.displayCategory);
            item.setBackgroundColor(news.equals(currentNews) ? Color.rgb(0x1F, 0x5F, 0x8B) : Color.rgb(0x33, 0x33, 0x33));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewsPlayManager.setCurrentNews(news, true);
                    mNewsPlayManager.updateViewPager();
                    gotoMainStoryScreen();
                }
            });
            container.addView(item);
        }
    }

    /**
     * Back to the story screen (MainActivity), closing this list.
     */
    public void gotoMainStoryScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
