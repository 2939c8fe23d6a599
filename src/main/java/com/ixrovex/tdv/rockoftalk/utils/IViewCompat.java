package com.ixrovex.tdv.rockoftalk.utils;

import android.view.ViewGroup;

/**
 * An interface for backward compatibility with previous platforms.
 */
interface IViewCompat {

	/**
	 * Package-private, so only this package's classes can implement or call it.
	 */
	void offsetChildrenLeftAndRight(ViewGroup viewGroup, int userCurrentPos);

	void offsetChildrenTopAndBottom(ViewGroup viewGroup, int dragOffsetY);
}
