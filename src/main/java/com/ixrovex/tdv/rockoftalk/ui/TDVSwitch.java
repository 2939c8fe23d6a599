package com.ixrovex.tdv.rockoftalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings screens (narration, music interludes, wake-up alarm).
 */
public class TDVSwitch extends Switch {

    public TDVSwitch(Context context) {
        super(context);
    }

    public TDVSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDVSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
