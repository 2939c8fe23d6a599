package vallelin.sdk.adserveradapter;

import java.util.HashMap;

import vallelin.sdk.AdRequest;
import vallelin.sdk.XappAds;

final class AdRequestTask implements Runnable{
	
	/**
	 * Instantiates a new ad request task.
	 * 
	 * @param dfpAdServerAdapter the adapter that supplies the network id
	 * @param adUnit the ad unit
	 * @param parameters the parameters
	 */
	AdRequestTask(DfpAdServerAdapter dfpAdServerAdapter, String adUnit, HashMap parameters) {
		adapter = dfpAdServerAdapter;
		this.adUnit = adUnit;
		this.parameters = parameters;
    }

	final DfpAdServerAdapter adapter;
    final String adUnit;
    final HashMap parameters; 

    public final void run() {
		// networkId is read from the adapter at run time, and the parameters map is passed by
		// reference, so changes made before run are seen.
		XappAds.getInstance().vastAdRequest(new AdRequest(), adUnit, adapter.networkId, parameters);
    }
}
