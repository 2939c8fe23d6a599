/*
 * Runnable that calls playAd on the controller with the captured view and advertisement, so the
 * call can be re-posted to the dispatch thread.
 */
package vallelin.sdk.util;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;

/**
 * 
 * Generic task for playing an ad.
 * 
 *
 */
final class PlayAdTask implements Runnable {
	final PlaybackControllerImpl controller;
	final AdView adView;
	final Advertisement ad;
	
	PlayAdTask(PlaybackControllerImpl controller,AdView adView,Advertisement ad) {
		this.controller = controller;
		this.adView = adView;
		this.ad = ad;
	}	

	@Override
	public final void run() {
		controller.playAd(adView,ad);
	}
}
