package com.ixrovex.tdv.rockoftalk.utils;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DensityUtils {

	public static int dp_px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
