package vallelin.sdk.adserveradapter;

import java.util.HashMap;

/**
 * A generic Ad Server interface for Server Adapters to implement.
 */
public interface AdServer {

	/**
	 * Performs Server type specific tasks and places an ad request.
	 * 
	 * @param adUnit the ad unit
	 */
	public void requestAd(String adUnit);

	/**
	 * Performs Server type specific tasks and places an ad request for the
	 * given network.
	 * 
	 * @param networkId the network id
	 * @param adUnit the ad unit
	 * @param parameters the parameters
	 */
	public void requestAdForNetwork(String networkId, String adUnit,
			HashMap<String, String> parameters);
}
