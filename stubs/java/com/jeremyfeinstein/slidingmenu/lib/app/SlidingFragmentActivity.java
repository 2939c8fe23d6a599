// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity),
// which no registry serves, on the ActionBarSherlock activity base. Once a behind view is set, the
// activity's content moves into a SlidingMenu with that view as its menu; without one the activity
// keeps its plain content and toggling does nothing.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;
    private ViewGroup mAbove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mAbove == null) {
            super.setContentView(layoutResID);
        } else {
            mAbove.removeAllViews();
            getLayoutInflater().inflate(layoutResID, mAbove, true);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        if (mAbove == null) {
            super.setContentView(view, params);
        } else {
            mAbove.removeAllViews();
            mAbove.addView(view, params);
        }
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View view, LayoutParams params) {
        view.setLayoutParams(params);
        mSlidingMenu.setMenu(view);
        attachSlidingMenu();
    }

    /** Moves the activity's content into the sliding menu, which takes its place in the window. */
    private void attachSlidingMenu() {
        if (mAbove != null) {
            return;
        }
        ViewGroup windowContent = (ViewGroup) findViewById(android.R.id.content);
        mAbove = new android.widget.FrameLayout(this);
        while (windowContent.getChildCount() > 0) {
            View child = windowContent.getChildAt(0);
            windowContent.removeViewAt(0);
            mAbove.addView(child);
        }
        mSlidingMenu.setContent(mAbove);
        windowContent.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }
}
