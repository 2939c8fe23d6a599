package vallelin.sdk.adserveradapter;

import java.util.HashMap;

import vallelin.sdk.XappAds;

/**
 * Implementation of the AdServer interface for the Google DFP Ad Server.
 */
public class DfpAdServerAdapter implements AdServer {

	/** The log tag. */
	String logTag = DfpAdServerAdapter.class.getName();

	/** The request parameters. */
	public HashMap<String, String> parameters;

	/** The Constant PARAM_SIZE. */
	final static String PARAM_SIZE = "sz";

	/** The Constant PARAM_IMPL. */
	final static String PARAM_IMPL = "impl";

	/** The Constant PARAM_REQ. */
	final static String PARAM_REQ = "gdfp_req";

	/** The Constant PARAM_ENV. */
	final static String PARAM_ENV = "env";

	/** The Constant PARAM_XML. */
	final static String PARAM_XML = "output";

	/** The Constant PARAM_VAST2. */
	final static String PARAM_VAST2 = "xml_vast2";

	/** The Constant PARAM_SEEK_POSITION. */
	final static String PARAM_SEEK_POSITION = "unviewed_position_start";

	/** The Constant VALUE_SEEK. */
	final static String VALUE_SEEK = "1";

	/** The Constant PARAM_URL. */
	final static String PARAM_URL = "url";

	/** The Constant VALUE_URL. */
	final static String VALUE_URL = "[referrer_url]";

	/** The Constant PARAM_DDRL. */
	final static String PARAM_DDRL = "description_url";

	/** The Constant VALUE_DDRL. */
	final static String VALUE_DDRL = "[description_url]";

	/** The network id. */
	String networkId = "";

	/** Creates a DFP ad server adapter.
	 */
	public DfpAdServerAdapter() {

	}

	/**
	 * Method used by all type of ad requests to dispatch an ad request to the
	 * thread manager, unless a request is already in progress.
	 * 
	 * @param adUnit the ad unit
	 * @param parameters the parameter key/values strings
	 */
	private void dispatchRequest(final String adUnit,
			final HashMap<String, String> parameters) {

		// A null or empty map fails fast with a RuntimeException. requestAd passes the parameters
		// field, which is null until assigned.
		if (parameters == null || parameters.size() == 0) {
			throw new RuntimeException(
					"Invalid Parameter set.  Parameters are empty or null, can not place request");
		}

		boolean isAdRequestInProgress = XappAds.getInstance().isRequestingAd();

		// While another request is in progress, this one is dropped without any callback.
		if (!isAdRequestInProgress) {
			XappAds.getInstance().getXappThreadManager().post(new AdRequestTask(DfpAdServerAdapter.this, adUnit, parameters));
		}
	}

	/**
	 * Implements the interface AdServer "requestAd(string)" method for this
	 * server type. A blank ad unit is sent as null.
	 * 
	 * @param adUnitArgument the ad unit
	 */
	@Override
	public final void requestAd(final String adUnitArgument) {
		String _adUnit = null;
		// adUnitArgument must be non-null. Blank or whitespace-only units become null; others pass
		// untrimmed, so " abc " stays " abc ".
		if (!adUnitArgument.trim().equals("")) {
			_adUnit = adUnitArgument;
		}
		this.dispatchRequest(_adUnit, parameters);
	}

	/**
	 * Same as "requestAd(string)" but this method supports passing a
	 * NetworkId (network code) to the AdServer.
	 * 
	 * @param networkId the id/network code for the server
	 * @param adUnit the ad unit
	 * @param parameters the parameters
	 */
	@Override
	public final void requestAdForNetwork(final String networkId,
			final String adUnit, final HashMap<String, String> parameters) {
		// Stored on the adapter, so later requestAd calls use this id too. The task reads it only
		// when it runs.
		this.networkId = networkId;
		this.dispatchRequest(adUnit, parameters);
	}
}
