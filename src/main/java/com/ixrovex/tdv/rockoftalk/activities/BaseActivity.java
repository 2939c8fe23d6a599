package com.ixrovex.tdv.rockoftalk.activities;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the app's list screens: an activity with the settings menu on a sliding menu behind its
 * content.
 */
public class BaseActivity extends SlidingFragmentActivity {
}
