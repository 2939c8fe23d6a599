// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no registry
// serves: a small working sliding menu. The menu (behind view) lies under the content (above
// view); showing the menu makes it visible and slides the content right, leaving the behind offset
// of the content in sight; showing the content hides the menu again. A tap on the content while
// the menu shows brings the content back. Without a menu set, it only holds the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mViewBehind;
    private final AboveView mViewAbove;
    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private float mFadeDegree;
    private float mBehindScrollScale;
    private Drawable mShadowDrawable;

    public SlidingMenu(Context context) {
        super(context);
        mViewBehind = new FrameLayout(context);
        mViewBehind.setVisibility(View.GONE);
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewAbove = new AboveView(context);
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The content the menu slides away from. */
    public void setContent(View view) {
        if (mContent != null) {
            mViewAbove.removeView(mContent);
        }
        mContent = view;
        if (view != null) {
            mViewAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The menu shown behind the content. */
    public void setMenu(View view) {
        if (mMenu != null) {
            mViewBehind.removeView(mMenu);
        }
        mMenu = view;
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            mViewBehind.addView(view, params != null ? params
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (mMenuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    /** Shows the menu; without one there is nothing to show. */
    public void showMenu(boolean animate) {
        if (mMenu == null) {
            return;
        }
        mMenuShowing = true;
        mViewBehind.setVisibility(View.VISIBLE);
        layoutMenu();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        mViewBehind.setVisibility(View.GONE);
        mViewAbove.setTranslationX(0);
    }

    /** The width of the content left in sight while the menu shows. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        LayoutParams params = (LayoutParams) mViewBehind.getLayoutParams();
        params.rightMargin = offset;
        mViewBehind.setLayoutParams(params);
        if (mMenuShowing) {
            layoutMenu();
        }
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
    }

    /** A swipe over the content opens no menu here, in any mode: toggle and showMenu open it. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getResources().getDrawable(resId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing) {
            layoutMenu();
        }
    }

    private void layoutMenu() {
        mViewAbove.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
    }

    /** The content's frame: while the menu shows, a tap on it brings the content back. */
    private class AboveView extends FrameLayout {

        AboveView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mMenuShowing || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mMenuShowing) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    showContent(true);
                }
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }
}
