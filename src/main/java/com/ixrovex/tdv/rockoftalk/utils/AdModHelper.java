/*
 * Builds banner ads for the mobile ads library: a default ad request, and an ad view that stays
 * hidden until its first ad has loaded.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdModHelper {
	
	public static AdRequest createAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();
		return adRequest;
	}
	
	public static AdView createAdView(Context ctx){
		AdView adView = new AdView(ctx);
        // Starts hidden so an empty banner takes no layout space; the listener below makes it
        // visible once an ad arrives.
        adView.setVisibility(View.GONE);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

		});
		return adView;
	}

	
}
