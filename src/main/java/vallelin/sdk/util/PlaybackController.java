package vallelin.sdk.util;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.model.AdDisplayType;

/**
 * Defines contract for manipulating playback of ads within the SDK. 
 *
 */
public interface PlaybackController {

	/**
	 * Terminates playback of the current ad.
	 */
	public void cancelAd();

	/**
	 * Plays an ad using the ad's display type, or {@link AdDisplayType#IN_TUNER} if none is set.
	 * @param adView the view for ads that consist of visual elements, may be null.
	 * @param ad the parameters for playing the ad
	 * @see Advertisement
	 * @see AdView
	 */
	public void playAd(final AdView adView,final Advertisement ad);

	/**
	 * Plays an ad using the supplied ad display type.
	 * 
	 * @param adView the view for ads that consist of visual elements, may be null.
	 * @param ad the parameters for playing the ad
	 * @param type specifies the display type of the ad
	 * @see Advertisement
	 * @see AdView
	 */	
	public void playAdWithType(AdView adView,Advertisement ad, AdDisplayType type);

	/**
	 * Plays an interstitial advertisement.
	 * @param ad the advertisement to play
	 */
	public void playAsInterstitial(Advertisement ad);

	/**
	 * Plays the audio track for an ad.
	 * @param ad the parameters for playing the ad.
	 */
	public void playAudioOnly(Advertisement ad);

	/**
	 * Pauses ad playback.
	 * @return the result of pausing, false if pausing failed.
	 */
	public boolean pauseAd();

	/**
	 * Resumes an ad.
	 * @see #pauseAd()
	 */
	public void resumeAd();

}
