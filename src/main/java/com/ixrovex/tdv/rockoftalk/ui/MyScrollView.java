package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.ixrovex.tdv.rockoftalk.R;

/**
 * The scrolling body of a story page. It reports its scroll position to a listener and keeps the
 * page's floating action bar (flow_bar_rl_fake, outside the scroll view) over the bar inside the
 * story (flow_bar_rl): the floating bar follows the story's bar until that reaches the top, then
 * stays pinned there. With no photo on top (flowFlowBar) the bar floats at the top at once.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(int hScroll, int vScroll);
    }

    private OnScrollChangeListener mOnScrollChangeListener;
    private boolean mFlowing = false;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    /** The floating bar goes back over the story's own bar and follows it while scrolling. */
    public void resetFlowBar() {
        mFlowing = false;
        placeFlowBar();
    }

    /** The floating bar stays at the top of the page. */
    public void flowFlowBar() {
        mFlowing = true;
        placeFlowBar();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        placeFlowBar();
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(l, t);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeFlowBar();
    }

    private void placeFlowBar() {
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        View floatingBar = ((ViewGroup) parent).findViewById(R.id.flow_bar_rl_fake);
        if (floatingBar == null) {
            return;
        }
        float offset = 0;
        View storyBar = findViewById(R.id.flow_bar_rl);
        if (!mFlowing && storyBar != null) {
            // The story bar's top inside the scrolled content, less the part scrolled away,
            // measured from where the floating bar is laid out.
            int top = 0;
            View v = storyBar;
            while (v != null && v != this) {
                top += v.getTop();
                ViewParent p = v.getParent();
                v = p instanceof View ? (View) p : null;
            }
            offset = Math.max(0, top - getScrollY()) + getTop() - floatingBar.getTop();
        }
        floatingBar.setTranslationY(offset);
    }
}
