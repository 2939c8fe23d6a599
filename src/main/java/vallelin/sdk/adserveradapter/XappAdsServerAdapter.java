package vallelin.sdk.adserveradapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import vallelin.sdk.AdRequest;
import vallelin.sdk.AdView;
import vallelin.sdk.Advertisement;
import vallelin.sdk.XappAds;
import vallelin.sdk.XappAdsListener;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.UserData;

/** 
 * This class acts as an adapter for the Xapp Ads SDK.  This class combines 
 * the methods of wrapping a publisher's ad server and Xapp Ads. It 
 * implements the XappAdsListener interface and forwards all of the Xapp Ads 
 * callbacks to the host application's listener.  This allows the 
 * implementing class to act as a single point of access to the SDK 
 * and the supported Ad Server methods.
 */
public class XappAdsServerAdapter implements XappAdsListener  {
	
	private XappAds xappAds;
	
	Handler mHandler;
	
	AdServer adServerAdapter;

    /** The host application's listener. */
    XappAdsListener hostApplicationXappListener;

    /**
	 * Instantiates a new xapp ads server adapter.
	 */
    public XappAdsServerAdapter() {
		// Bound to the main looper, so work posted to it runs on the UI thread, whatever thread
		// builds the adapter.
		mHandler = new Handler(Looper.getMainLooper());
		xappAds = new XappAds();
	}

	/**
	 * Sets the ad server.
	 * 
	 * @param adServer the new ad server
	 */
	public void setAdServer(final AdServer adServer) {
		// Replaces any adapter installed earlier, including one from setUpDfpAdapter or
		// setNetworkId.
		adServerAdapter = adServer;
	}

	/**
	 * This method configures the Adapter to use the Google DFP AdServer.
	 * 
	 * @param networkId
	 *                DFP requires this to obtain an ad
	 */
	public void setUpDfpAdapter(final String networkId) {

		// Shadows the adServerAdapter field. The new instance only takes effect through
		// setAdServer at the end.
		final DfpAdServerAdapter adServerAdapter = new DfpAdServerAdapter();

		adServerAdapter.parameters = new HashMap<String, String>();
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_SIZE,
				"400x300");
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_IMPL, "s");
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_REQ, "1");
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_ENV, "vp");
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_XML, DfpAdServerAdapter.PARAM_VAST2);
		adServerAdapter.parameters.put(
				DfpAdServerAdapter.PARAM_SEEK_POSITION,
				DfpAdServerAdapter.VALUE_SEEK);
		adServerAdapter.parameters
				.put(DfpAdServerAdapter.PARAM_URL,
						DfpAdServerAdapter.VALUE_URL);
		adServerAdapter.parameters.put(DfpAdServerAdapter.PARAM_DDRL,
				DfpAdServerAdapter.VALUE_DDRL);
		// Fixed once per call to this method, so every request through this adapter reuses the
		// same correlator until it is set up again.
		adServerAdapter.parameters.put("correlator",
				String.valueOf(System.currentTimeMillis()));

		adServerAdapter.networkId = networkId;

		setAdServer(adServerAdapter);
	}

	/**
	 * Method to pass the Ad Server point for the request along to the correct
	 * adapter.
	 * 
	 * @param adUnit the ad unit
	 */
	public void requestAd(final String adUnit) {
		// adServerAdapter must be set first through setAdServer or setUpDfpAdapter. It is null
		// again after terminate.
		adServerAdapter.requestAd(adUnit);
	}


	/**
	 * Configures the DFP adapter for the given network id.
	 *
	 * @param xref the network id
	 */
	public void setNetworkId(final String xref) {
		// Builds a fresh DFP adapter, discarding any adapter and parameters set before.
		this.setUpDfpAdapter(xref);
	}

	public void requestAdForNetworkId(final String xref, final String adUnit,
			final HashMap<String, String> parameters,
			final HashMap<String, String> jsonParameters) {
		adServerAdapter.requestAdForNetwork(xref, adUnit, parameters);
	}

	/**
	 * Starts an XappAd Session.
	 * 
	 * @param apiKey the api key
	 * @param appKey the app key
	 * @param profile the profile
	 * @param location the location
	 * @param context the application context
	 * @param listener the XappAds listener
	 */
	public void start(final String apiKey, final String appKey,
			final UserData profile, final Location location,
			final Context context,
			final XappAdsListener listener) {

		// Set before xappAds.start so that callbacks delivered during start, which are relayed
		// through this adapter, already find the host listener.
		hostApplicationXappListener = listener;
		xappAds.start(apiKey, appKey, profile, location, context, this);

	}

	// Delegate methods.
	/**
	 * See {@link XappAds#cancelAd()}.
	 */
	public void cancelAd() {
		xappAds.cancelAd();
	}

	/**
	 *  See {@link XappAds#setLogLevel(boolean, int)}.
	 */
	public void setXappAdsLoggingLevel(final boolean bool, final int priority) {
		xappAds.setLogLevel(bool, priority);
	}

	/**
	 * See {@link XappAds#resumeAd()}.
	 */
	public void resumeAd() {
		xappAds.resumeAd();
	}

	/**
	 * See {@link XappAds#pauseAd()}.
	 */
	public void pauseAd() {
		xappAds.pauseAd();
	}

	/**
	 * See {@link XappAds#playAsAudioOnly(Advertisement)}.
	 */
	public void playAsAudioOnly(final Advertisement ad) {
		xappAds.playAsAudioOnly(ad);
	}

	/**
	 *  See {@link XappAds#playAsInTuner(AdView, Advertisement)}.
	 */
	public void playAsInTuner(final AdView view,
			final Advertisement advertisement) {
		xappAds.playAsInTuner(view, advertisement);
	}

	/**
	 *  See {@link XappAds#playAsInterstitial(Advertisement)}.
	 */
	public void playAsInterstitial(final Advertisement ad) {
		xappAds.playAsInterstitial(ad);
	}

	/**
	 * See {@link XappAds#terminate()}.
	 */
	public void terminate() {
		// After this the adapter cannot be started again: start and every delegate method
		// dereference the nulled xappAds.
		xappAds.terminate();
		xappAds = null;
		adServerAdapter = null;
		this.mHandler = null;
	}

	/**
	 * Sets the Xapp Ad Server host on the state manager.
	 * 
	 * @param url the server url
	 */
	public void setXappAdsServerHost(final String url) {
		xappAds.getXappStateManager().setServerHost(url);
	}

	/**
	 * Switches the state manager to the development server.
	 */
	public void setDevServer() {
		// Acts on the XappAds singleton, not on this adapter's own xappAds instance.
		XappAds.getInstance().getXappStateManager().setDevServer();
	}

	/**
	 * Switches the state manager to the production server.
	 */
	public void setProdServer() {
		XappAds.getInstance().getXappStateManager().setProdServer();
	}

	// //////////////////////////////////////////////////////
	// Listener Delegation.
	// implement interface methods. and relay them down the chain
	// //////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onXappAdsStarted() throws InterruptedException {
		// Each callback is forwarded synchronously on the thread that delivers it. start must have
		// run first with a non-null listener.
		hostApplicationXappListener.onXappAdsStarted();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onXappAdsFailed(final Error errorMessage) {
		hostApplicationXappListener.onXappAdsFailed(errorMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onXappAdsTerminated() {
		hostApplicationXappListener.onXappAdsTerminated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAdRequestCompleted(final Advertisement ad) {
		hostApplicationXappListener.onAdRequestCompleted(ad);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAdRequestFailed(final AdRequest completedRequest,
			final Error errorMessage) {
		hostApplicationXappListener.onAdRequestFailed(completedRequest,
				errorMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAdStarted(final Advertisement ad) {
		hostApplicationXappListener.onAdStarted(ad);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAdFailed(final Error errorMessage) {
		hostApplicationXappListener.onAdFailed(errorMessage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAdCompleted(final AdResult completedAdResult) {
		hostApplicationXappListener.onAdCompleted(completedAdResult);
	}

}
