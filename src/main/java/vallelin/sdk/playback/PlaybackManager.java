package vallelin.sdk.playback;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.managers.AdDisplayManager;
import vallelin.sdk.model.AdDisplayType;

/**
 * <p>
 * This defines a class manages ad playback on specified display parameters
 * based on ad type Advertisement properties and previously set display mode
 * properties (parent, root and default) <br>
 * </p>
 * 
 */
public final class PlaybackManager implements AdDisplayManager {

	/**
	 * Null until showAd runs, so getAdvertisement and getAdView need showAd to have been called
	 * first.
	 */
	Playback currentPlayback = null;

	private boolean started = false;

	/**
	 * @return the advertisement
	 */
	@Override
	public final Advertisement getAdvertisement() {
		return this.currentPlayback.getAdvertisement();
	}

	/**
	 * @param adView
	 * @param advertisement
	 * @param adType
	 */
	@Override
	public final void showAd(AdView adView, Advertisement advertisement,
			AdDisplayType adType) {		
		// Interstitial and audio-only types get their own playback. Any other type, null included,
		// plays as in-tuner.
		this.currentPlayback = null;
		if (adType == AdDisplayType.INTERSTITIAL) {
			this.currentPlayback = new InterstitialPlayback(adView,
					advertisement);
		} else if (adType == AdDisplayType.AUDIO_ONLY) {
			this.currentPlayback = new AudioOnlyPlayback(adView, advertisement);
		} else {
			this.currentPlayback = new InTunerPlayback(adView, advertisement);
		}

		this.currentPlayback.play(resetParentMode,
				resetRootMode, resetDefaultMode);
		this.started = this.currentPlayback.isStarted();
	}

	/**
	 * Static and public, so a change here applies to every later showAd call on any manager.
	 */
	@SuppressWarnings("deprecation")
	static public int resetParentMode = 2;	
	@SuppressWarnings("deprecation")
	static public int resetRootMode = 1;
	@SuppressWarnings("deprecation")
	static public int resetDefaultMode = 3;

	@Override
	public final AdView getAdView() {
		return this.currentPlayback.getAdView();
	}
}
