package vallelin.sdk.playback;

import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;

/**
 * <p>
 * This interface defines life cycle operations for playing back an ad. <br>
 * To be frequently used by the playback manager. Implementations of this
 * interface implements different playback types.
 * </p>
 *
 */
public interface Playback {

	/**
	 * Sets display characteristics, display attributes and starts playback.<br>
	 * 
	 * @param resetParentMode
	 *            - mode to be used to reset parent to after ad completes
	 * @param resetRootMode
	 *            - mode to be used to reset root to after ad completes
	 * @param resetDefaultMode
	 *            - mode to be used to set anything else to after ad completes
	 */
	@SuppressWarnings("deprecation")
	public void play(int resetParentMode, int resetRootMode,
			int resetDefaultMode);

	/**
	 * @return the advertisement
	 */
	public Advertisement getAdvertisement();

	/**
	 * @return the AdView
	 */
	public AdView getAdView();
	
	/**
	 * This method determines whether or not play was called successfully and an
	 * ad started displaying.
	 * 
	 * @return boolean true if play was called and the ad started displaying;
	 *         otherwise, false
	 */
	boolean isStarted();
	
}
