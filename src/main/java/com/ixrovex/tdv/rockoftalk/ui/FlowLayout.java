/*
 * Measures and places children in rows, wrapping to a new row when the next child would pass the
 * content width. onMeasure and onLayout run the same walk over visible children, so both must keep
 * the same wrap rule for the measured size to match the placement. The walk keeps a cursor (x, y)
 * and the tallest child-plus-spacing of the current row; GONE children take no space.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child doesn't fit.
 * Each child's LayoutParams give the space kept to its right and below it.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Width and height are always WRAP_CONTENT, but onMeasure ignores them and measures each child
     * with its own specs; only the two spacings are read.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Room for children inside the left and right padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
        // With an unspecified width nothing bounds a row, so children are measured freely and the
        // wrap test below is skipped.
        int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        // Children choose their own height; the row height comes from the tallest one.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int maxRight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // The x > 0 test keeps a child wider than the row on a row of its own instead of
            // opening an empty row. Example: width 100, three 40-wide children with spacing 1
            // start at 0 and 41, then x is 82 and 82 + 40 > 100, so the third wraps.
            if (!unbounded && x > 0 && x + childWidth > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            maxRight = Math.max(maxRight, x + childWidth);
            // The vertical spacing is counted on every row, the last one included, so the content
            // height ends with it.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);
            // The spacing is added after the child, so maxRight above never includes a trailing
            // gap.
            x += childWidth + lp.horizontal_spacing;
        }
        int contentHeight = y + lineHeight;

        // EXACTLY takes the given width; otherwise the widest row plus padding, capped by the
        // limit under AT_MOST.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : maxRight + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(measuredWidth,
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same rule as onMeasure, tested against the width actually laid out.
            if (x > 0 && x + childWidth > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);
            lineHeight = Math.max(lineHeight, childHeight + lp.vertical_spacing);
            x += childWidth + lp.horizontal_spacing;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes the framework replace them through generateLayoutParams,
        // which keeps the casts to LayoutParams valid.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Every generated LayoutParams has a spacing of 1 pixel each way.
        return new LayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // XML layout attributes are not read; inflated children also get spacing 1.
        return new LayoutParams(1, 1);
    }
}
