package com.ixrovex.tdv.rockoftalk.interfaces;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a view has been touched.
 */
public interface MyTouchListener {
    /**
     * Called when a touch event is fired.
     *
     * @param event
     *      The motion event.
     *
     * @return
     *      True if the listener has consumed the event, false otherwise.
     */
    boolean onTouchEvent(MotionEvent event);
}
