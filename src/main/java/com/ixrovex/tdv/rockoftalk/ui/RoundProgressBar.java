/*
 * Draws a progress ring: a faint full circle, then an arc in the progress color that starts at the
 * top and sweeps clockwise in proportion to the progress. setProgress clamps the value and
 * requests a redraw through postInvalidate, so it can be called from a thread other than the UI
 * thread.
 */
package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the play button that fills clockwise from the top as the story plays. The
 * progress is a percentage, 0 to 100.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    private int mRoundColor = Color.argb(0x55, 0xFF, 0xFF, 0xFF);
    private int mProgressColor = Color.rgb(0x2E, 0xB8, 0x5C);
    /**
     * Stroke width in pixels, 3 dp scaled by the screen density.
     */
    private float mRoundWidth;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRoundWidth = 3 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRoundWidth / 2;
        // The oval is inset by half the stroke so the whole stroke stays inside the padding.
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

        mPaint.setColor(mRoundColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        mPaint.setColor(mProgressColor);
        // Angle 0 is three o'clock, so -90 starts at the top; progress 25 sweeps 360 * 25 / 100 =
        // 90 degrees, a quarter ring.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Values below 0 count as 0 and values above 100 as 100.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        postInvalidate();
    }
}
