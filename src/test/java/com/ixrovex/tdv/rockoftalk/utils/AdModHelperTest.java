package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banner ads (job D3): the banner the story screen puts in its ad area, over the ads stand-in,
 * which has no ad to fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdModHelperTest {

    @Test
    public void aBannerWithoutFillStaysHiddenAndTakesNoSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout adArea = new LinearLayout(activity);
        activity.setContentView(adArea);
        AdView adView = AdModHelper.createAdView(activity);
        adArea.addView(adView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adView.loadAd(AdModHelper.createAdRequest());
        shadowOf(Looper.getMainLooper()).idle();

        // no fill: the banner shows nothing and the screen goes on
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(0, adView.getHeight());
    }
}
