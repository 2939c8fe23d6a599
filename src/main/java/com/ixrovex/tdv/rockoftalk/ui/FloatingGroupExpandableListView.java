/*
 * Adds a sticky group header to an expandable list. On each draw, after the list's rows are
 * painted, updateFloatingGroup finds the group of the top visible row, binds that group's header
 * through the adapter, lays it out at the list's inner width and works out how far the next header
 * pushes it up. dispatchDraw then paints it over the rows. dispatchTouchEvent uses the position
 * and offset recorded by the last draw to tell whether a gesture landed on the painted header. A
 * tap there toggles the group and cancels the gesture for the rows underneath.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose group header stays at the top while that group's children scroll
 * under it (the floating group), pushed up by the next group's header as it arrives. Tapping the
 * floating header collapses or expands its group. Its adapter is a WrapperExpandableListAdapter.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private WrapperExpandableListAdapter mAdapter;
    private View mFloatingGroupView;
    /**
     * -1 means no header floats; it is reset at the start of every draw.
     */
    private int mFloatingGroupPosition = -1;
    /**
     * Zero, or negative by the amount the next group's header has pushed the floating one above
     * the top padding.
     */
    private int mFloatingGroupOffset;
    private float mDownX;
    private float mDownY;
    private boolean mTouchOnFloatingGroup;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        // Dropping the old view keeps a header bound by the previous adapter from being handed to
        // the new one as a convertView.
        mFloatingGroupView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!updateFloatingGroup()) {
            return;
        }
        canvas.save();
        // With a negative offset the header is painted higher and slides out as the next header
        // comes in.
        canvas.translate(getPaddingLeft(), getPaddingTop() + mFloatingGroupOffset);
        mFloatingGroupView.draw(canvas);
        canvas.restore();
    }

    /**
     * Binds and lays out the header of the group at the top of the list. Returns false when no
     * header floats: empty list, or the top group's own header is fully in view.
     */
    private boolean updateFloatingGroup() {
        mFloatingGroupPosition = -1;
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        int firstVisible = getFirstVisiblePosition();
        // The flat position is turned into a packed one to learn whether the top row is a group
        // header or a child.
        long packed = getExpandableListPosition(firstVisible);
        int group = getPackedPositionGroup(packed);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
            return false;
        }
        View firstChild = getChildAt(0);
        // A group header that is the top row and is not yet scrolled above the top padding is
        // fully in view, so no copy is drawn over it.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                && firstChild.getTop() >= getPaddingTop()) {
            return false;
        }
        // The previous floating view is passed back as convertView, so one view is reused and
        // rebound on every frame.
        mFloatingGroupView = mAdapter.getGroupView(group, isGroupExpanded(group), mFloatingGroupView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mFloatingGroupView.layout(0, 0, width, mFloatingGroupView.getMeasuredHeight());

        // The next group's header pushes the floating one up as it reaches it.
        mFloatingGroupOffset = 0;
        // For example, with a header 60 px tall and the next group's header 40 px below the top
        // padding, the offset becomes 40 − 60 = −20. The floating header's bottom then meets the
        // next header's top. An index outside the visible children means the next header is not on
        // screen.
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        if (group + 1 < mAdapter.getGroupCount()) {
            int index = nextGroupFlat - firstVisible;
            if (index >= 0 && index < getChildCount()) {
                int nextTop = getChildAt(index).getTop() - getPaddingTop();
                if (nextTop < mFloatingGroupView.getMeasuredHeight()) {
                    mFloatingGroupOffset = nextTop - mFloatingGroupView.getMeasuredHeight();
                }
            }
        }
        mFloatingGroupPosition = group;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mFloatingGroupPosition >= 0 && mFloatingGroupView != null) {
            float top = getPaddingTop() + mFloatingGroupOffset;
            // The hit area is the header as last drawn, using the height set by the layout in
            // updateFloatingGroup.
            boolean onFloating = ev.getY() >= top && ev.getY() < top + mFloatingGroupView.getHeight();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // An up event toggles the group only if the same gesture began on the header.
                    mTouchOnFloatingGroup = onFloating;
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchOnFloatingGroup && onFloating) {
                        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        // A movement of less than the touch slop on both axes counts as a tap, so
                        // a drag that starts on the header still scrolls.
                        if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                            mTouchOnFloatingGroup = false;
                            toggleFloatingGroup();
                            // A copy marked as a cancel goes to the list so the row under the
                            // header, which got the down event, does not also register a click.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    }
                    mTouchOnFloatingGroup = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mTouchOnFloatingGroup = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void toggleFloatingGroup() {
        int group = mFloatingGroupPosition;
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            // The collapsed group's children are gone, so the list is moved to that group's
            // header.
            setSelectedGroup(group);
        } else {
            expandGroup(group);
        }
        // Forces a redraw so the floating header is rebuilt for the new expanded state.
        invalidate();
    }
}
