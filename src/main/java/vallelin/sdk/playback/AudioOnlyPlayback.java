package vallelin.sdk.playback;

import android.view.View;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.model.AdDisplayType;

/**
 * PlaybackManager Audio ad types
 * 
 */
public final class AudioOnlyPlayback implements Playback {

	private AdView adView;
	private Advertisement advertisement;
	private String logTag = "";
	/**
	 * Never set to true in this class, so isStarted always returns false and PlaybackManager
	 * records an audio-only ad as not started.
	 */
	private boolean started = false;

	/**
	 * Playback constructor
	 */
	public AudioOnlyPlayback(final AdView adView,
			final Advertisement advertisement) {
		this.advertisement = advertisement;
		this.adView = adView;
	}

	/* (non-Javadoc)
	 * @see vallelin.sdk.playback.Playback#getAdvertisement()
	 */
	@Override
	public final Advertisement getAdvertisement() {
		return this.advertisement;

	}

	/**
	 * Sets display characteristics, display attributes and starts playback.
	 * 
	 * @param resetParentMode
	 *            - mode to be used to reset parent to after ad completes
	 * @param resetRootMode
	 *            - mode to be used to reset root to after ad completes
	 * @param resetDefaultMode
	 *            - mode to be used to set anything else to after ad completes
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void play(int resetParentMode, int resetRootMode,
			int resetDefaultMode) {
		// Set before the try, so the display type is recorded even if hiding the view throws.
		this.advertisement.setAdDisplayType(AdDisplayType.AUDIO_ONLY);
		try {
			if (this.adView != null) {
				// Audio-only ads show no view. GONE also frees the view's layout space, unlike
				// INVISIBLE. A null adView is skipped.
				this.adView.setVisibility(View.GONE);
			}
		} catch (Exception eventError) {
			XappAds
					.getInstance()
					.getLogglyService()
					.log(
							this.logTag,
							"908",
							vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED,
							"XappAds failed to start due to invalid parameter. error trying to set view visibility");
		}

	}

	/**
	 * @return the AdView
	 */
	@Override
	public final AdView getAdView() {
		return this.adView;
	}
	
	/* (non-Javadoc)
	 * @see vallelin.sdk.playback.Playback#isStarted()
	 */
	@Override
    public final boolean isStarted(){
		return started;
	}
}
