/*
 * Builds an audio ad from a server reply, downloads its media, and fires its tracking pixel.
 * adRequestReplyToAdvertisement runs on a template instance: it works out the category, the
 * more-info alias, the phrase data and the action list from the reply, then creteNewAd builds a
 * fresh Advertisement that carries that state and cue audio chosen against the default resources.
 * load() then starts every media download at once and blocks on a CountDownLatch until each has
 * reported through one shared callback, then rethrows the first error collected. loadTrackingPixel
 * stamps a time-based ord= value into the tracker URL and fetches it.
 */
package vallelin.sdk;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.wordnik.client.model.AdRequestAction;
import com.wordnik.client.model.AdRequestReply;
import com.wordnik.client.model.Diagnostics;
import com.wordnik.client.model.PhraseData;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdCategory;
import vallelin.sdk.model.AdDisplayType;
import vallelin.sdk.model.AdImage;
import vallelin.sdk.model.AudioAsset;
import vallelin.sdk.model.Error;
import vallelin.sdk.model.TimeoutDuration;
import vallelin.sdk.util.AppLog;

public class Advertisement {
	protected static final String TAG = Advertisement.class.getName();
	
	public String pixelTracker;
	private String nowPlayingText;
	private String requestKey;
	private String alternatePhrase;
	private String targetURL;
	private String adId;
	private String campaignName;
	private Long loadTime;
	private AdRequest adRequest;
	private Diagnostics diagnostics;
	private ArrayList<AdAction> actionsArray;
	private TimeoutDuration adLength;
	private String imageURL;
	private String promptURL;
	private String tellMeMoreURL;
	
	private AdCategory adType;
	private String adName;
	/**
	 * Static, so every instance shares one value. The constructor, adRequestReplyToAdvertisement
	 * and setMoreInfoAlias each overwrite it, and the last write wins for every ad.
	 */
	private static String moreInfoAlias;
	/**
	 * Starts with all-null fields and is replaced only when a phrase-data entry matches the
	 * more-info alias.
	 */
	public ActionType ALIAS = new ActionType(null, null, null);
	private AdView adView;
	private AdDisplayType adDisplayType;
	private AudioAsset promptAudio;
	private AudioAsset tellMeMoreAudio;
	private AudioAsset busyCueAudio;
	private AudioAsset failCueAudio;
	private AudioAsset introCueAudio;
	private AudioAsset startCueAudio;
	private AudioAsset successCueAudio;
	
	private AdImage adImage;
	
	private ArrayList<PhraseData> phraseDataList = null;//store the latest phrase data so it can be used when updating actions
	
	/**
	 * Holds the phrase-data entries whose phrase matches the more-info alias. It is reset at the
	 * start of each reply conversion.
	 */
	public ArrayList<PhraseData> aliasPD = new ArrayList<PhraseData>();
	
	public Long adLoaded;
	public Long adLoadStart;
	/**
	 * Set to false when load() starts and to true once the latch has been fully counted down.
	 */
	boolean doneLoading = false;
	public boolean loaded = false;

	public Advertisement() {

	}

	/**
	 * The action list is copied into a new ArrayList, so addAction never changes the caller's
	 * list. A null list gives an empty one.
	 */
	public Advertisement(AdRequest theAdRequest, String theAdId, String requestKey, String theCampaignName, 
	                     String theAdName, AdCategory adType, String thePromptURL, String theTellMeMoreURL, 
	                     String theAdImageURL, String maliasAction, List<AdAction> maction) {
		this.adId = theAdId;
		this.requestKey = requestKey;
		this.campaignName = theCampaignName;
		this.setAdName(theAdName);
		this.adType = adType;
		Advertisement.moreInfoAlias = maliasAction;
		this.adRequest = theAdRequest;
		this.promptURL = thePromptURL;
		this.tellMeMoreURL = theTellMeMoreURL;
		this.imageURL = theAdImageURL;

		if ( maction != null ) {
			actionsArray = new ArrayList<>(maction);
		} else {
			actionsArray = new ArrayList<AdAction>();
		}
	}

	/**
	 * Null actions are ignored, so the action list never holds null entries.
	 */
	public void addAction(AdAction action) {
		if ( action != null ) {
			actionsArray.add(action);
		}
	}

	private void configureActionPhraseData(AdAction adAction) {
		//check if the adAction exists in the phraseDataList
		//if it exists then we set the actionType's keyword and utterances from the matching phrase data
		if (phraseDataList == null) {
			return;
		}
		// The loop does not stop at the first match, so if several entries match the action's
		// phrase (ignoring case), the last one sets the keyword and utterances.
		for (PhraseData pd : phraseDataList) {
			if (pd.getPhrase().equalsIgnoreCase(adAction.type.phrase)) {
				AppLog.debug(TAG, "Updating PhraseData on action " + adAction.type.name + " with phrase " + adAction.type.phrase);
				adAction.type.keyword = pd.getKeyword();
				adAction.type.utterances = pd.getHomophones();
			}
		}
	}

	/**
	 * Maps the server action field by field: the Android download URL goes to label, the phone
	 * number to text, the go-to URL to extra and the custom data to source.
	 */
	private AdAction convertAdRequestActionToAdAction(AdRequestAction adAction) {
		AdAction returnAction = new AdAction(ActionType.fromName(adAction.getActionType()));
		returnAction.label = adAction.getDownloadUrlAndroid();
		returnAction.text = adAction.getCallPhoneNumber();
		returnAction.extra = adAction.getGotoUrl();
		returnAction.source = adAction.getCustomData();

		String trailingUrl = adAction.getTrailingForegroundAudioUrl();
		// A literal "null" string from the server is treated the same as a missing trailing-audio
		// URL, and target stays unset.
		if ( trailingUrl != null && !trailingUrl.equals("null") ) {
			returnAction.target = trailingUrl;
		} else {
			AppLog.debug(TAG, "Action: " + returnAction + " doesn't have trailing audio.");
		}

		// Utterances are looked up before any custom phrase is applied, so they come from the
		// action type as parsed. configureActionPhraseData may replace them later if phrase data
		// matches the custom phrase.
		returnAction.type.utterances = XappAds.getInstance().getHomophoneService().getHomophones(returnAction.type);

		if (!TextUtils.isEmpty(adAction.getCustomPhrase()))
		{
			returnAction.type.phrase = adAction.getCustomPhrase();
		}
		return returnAction;
	}

	private Advertisement creteNewAd(AdRequestReply adRequestReply, 
			AdCategory determinedAdType, 
			ArrayList<AdAction> actions) {
		Advertisement newAd = new Advertisement(adRequest, adRequestReply.getAdId(), adRequestReply.getRequestKey(),
				adRequestReply.getCampaignName(), adRequestReply.getAdName(), determinedAdType,
				adRequestReply.getPromptUrl(), adRequestReply.getMoreInfoUrl(), adRequestReply.getImageUrl(),
				adRequestReply.getMoreInfoAlias(), actions);

		// These two values were set on this template instance from the same reply just before this
		// call, so the new ad gets the reply's values.
		newAd.targetURL = targetURL;
		newAd.pixelTracker = pixelTracker;
	
		// For each cue, the reply's URL is used only when selectAdAudio accepts it; otherwise the
		// shared default asset is reused.
		newAd.busyCueAudio = selectAdAudio(adRequestReply.getBusyCueUrl(),
				XappAds.getInstance().getDefaultResourceService().busyCue);
		newAd.failCueAudio = selectAdAudio(adRequestReply.getRecognitionFailureCueUrl(),
				XappAds.getInstance().getDefaultResourceService().failureCue);
		newAd.introCueAudio = selectAdAudio(adRequestReply.getIntroductoryCueUrl(),
				XappAds.getInstance().getDefaultResourceService().introCue);
		newAd.startCueAudio = selectAdAudio(adRequestReply.getListeningStartCueUrl(),
				XappAds.getInstance().getDefaultResourceService().listeningCue);
		newAd.successCueAudio = selectAdAudio(adRequestReply.getRecognitionSuccessCueUrl(),
				XappAds.getInstance().getDefaultResourceService().successCue);

		if (adRequestReply.getNowPlayingText() != null)
		{
			newAd.setNowPlayingText(adRequestReply.getNowPlayingText());
		}
		// Writes the static alias again with the value this conversion already stored in it.
		newAd.setMoreInfoAlias(moreInfoAlias);
		newAd.ALIAS = ALIAS;
		// The alias list and the phrase-data list are shared by reference with the template, not
		// copied.
		newAd.aliasPD = this.aliasPD;
		newAd.phraseDataList = this.phraseDataList;

		return newAd;
	}

	/**
	 * The checks run from weakest to strongest category, so the last one that applies wins. For
	 * example, a reply with a more-info URL and two actions gives CONVERSION, one with only a
	 * more-info URL gives ENGAGEMENT, and one with neither gives BRANDING.
	 */
	private AdCategory getAdTypeFromReply(AdRequestReply adRequestReply) {
		AdCategory determinedAdType = AdCategory.BRANDING;

		if (!TextUtils.isEmpty(adRequestReply.getMoreInfoUrl())) {
			determinedAdType = AdCategory.ENGAGEMENT;
		}

		if (adRequestReply.getActions().size() > 0) {
			determinedAdType = AdCategory.CONVERSION;
		}

		return determinedAdType;
	}

	/**
	 * Returns at most one MORE action, and only when the reply has a non-empty more-info URL.
	 */
	private ArrayList<AdAction> getDefaultActionFromReply(AdRequestReply adRequestReply) {
		ArrayList<AdAction> defaultActions = new ArrayList<>();

		if (!TextUtils.isEmpty(adRequestReply.getMoreInfoUrl())) {
			AdAction more_action = new AdAction(ActionType.MORE);

			// Like other server strings here, the text "null" counts as no alias.
			if ((!TextUtils.isEmpty(adRequestReply.getMoreInfoAlias())) 
					&& (adRequestReply.getMoreInfoAlias().equalsIgnoreCase("null")==false)) {
				more_action.type.phrase = adRequestReply.getMoreInfoAlias();
				
				PhraseData pd = getPhraseDataForAlias(adRequestReply);
				
				if (pd != null) {
					more_action.type.keyword = pd.getKeyword();
					more_action.type.utterances = pd.getHomophones();
				}
			} else {
				// With no alias, the MORE action's utterances come from the homophone service
				// instead of the reply's phrase data.
				more_action.type.utterances = XappAds.getInstance().getHomophoneService().getHomophones(more_action.type);
			}

			defaultActions.add(more_action);
		}

		return defaultActions;
	}

	/**
	 * Example: the alias " Tell Me " becomes "tell me". A null alias or the string "null" gives
	 * "".
	 */
	private String getMoreInfoAliasFromReply(AdRequestReply adRequestReply) {
		String alias = "";
		if (adRequestReply.getMoreInfoAlias() != null &&
				!adRequestReply.getMoreInfoAlias().equals("null")) {
			alias = adRequestReply.getMoreInfoAlias().toLowerCase(Locale.US).trim();
		}
		return alias;
	}

	/**
	 * Compares exactly, with case, against the raw alias rather than the lowercased one, and the
	 * last matching entry wins. Returns null when nothing matches.
	 */
	private PhraseData getPhraseDataForAlias(AdRequestReply adRequestReply) {
		PhraseData pd = null;

		for (PhraseData thisData : adRequestReply.getPhrases()) {
			if (thisData.getPhrase().equals(adRequestReply.getMoreInfoAlias())) {
				pd = thisData;
			}
		}

		return pd;
	}

	/**
	 * A new asset is built only when the URL is present, is not the text "null", and names a
	 * different resource than the default. Otherwise the default instance is returned, so load()
	 * can skip it when it is already loaded.
	 */
	private AudioAsset selectAdAudio(String adCueUrl, AudioAsset defaultCueAudio)
	{
		AppLog.debug(TAG, "adCueUrl: " + adCueUrl + " defaultCueAudio: " + defaultCueAudio);

		XappAds.getInstance().getDefaultResourceService();
		if ( adCueUrl != null && !defaultCueAudio.isResourceIdentical(adCueUrl) && !adCueUrl.equals("null"))
		{
			return new AudioAsset(adCueUrl);
		}
		else
		{
			return defaultCueAudio;
		}
	}

	/**
	 * Requires phraseDataList to be non-null; its only caller checks that first. Example: the
	 * phrase " Tell Me " with alias "tell me" matches, so ALIAS becomes ("tell me", "tell me", "
	 * Tell Me ") and the entry is added to aliasPD. If several entries match, ALIAS reflects the
	 * last one.
	 */
	private void setUpAliasAndAliasPd() {
		for(PhraseData pd : phraseDataList) {
			String myPD = pd.getPhrase();
			if(!TextUtils.isEmpty(myPD)) {
				myPD = myPD.trim().toLowerCase(Locale.US);
			}

			if ((!TextUtils.isEmpty(moreInfoAlias)) && myPD.equalsIgnoreCase(moreInfoAlias)) {
				ALIAS = new ActionType(moreInfoAlias,myPD,pd.getPhrase());
				aliasPD.add(pd);
			}
		}
	}

	/**
	 * Order matters here. The alias must be set before setUpAliasAndAliasPd compares against it,
	 * and phraseDataList must be set before configureActionPhraseData reads it. The result is a
	 * new instance; this one only keeps the intermediate state.
	 */
	public Advertisement adRequestReplyToAdvertisement(AdRequest theAdRequest, AdRequestReply adRequestReply) {
		AppLog.debug(TAG, "Creating Ad from AdRequestReply "+ adRequestReply.getAdName()+" "+adRequestReply.getRequestKey());
		// Clears the alias state so a match from an earlier reply does not carry into this ad.
		aliasPD = new ArrayList<>();
		ALIAS = new ActionType(null,null,null);
		AdCategory determinedAdType = getAdTypeFromReply(adRequestReply);
		moreInfoAlias = getMoreInfoAliasFromReply(adRequestReply);

		targetURL = adRequestReply.getTargetUrl();

		pixelTracker = adRequestReply.getPixelTrackingUrl();

		if (adRequestReply.getPhrases() != null) {
			// The cast requires the reply to hold an ArrayList; any other List type throws
			// ClassCastException.
			phraseDataList = (ArrayList<PhraseData>) adRequestReply.getPhrases();
			setUpAliasAndAliasPd();
		} else {
			phraseDataList = null;
		}


		// The default MORE action, if there is one, comes first, and the server's actions are
		// appended after it in reply order.
		ArrayList<AdAction> actions = getDefaultActionFromReply(adRequestReply);

		if (adRequestReply.getActions() != null) {
			for (AdRequestAction adAction : adRequestReply.getActions()) {
				AppLog.debug(TAG, "Adding action " + adAction.getActionType() +" adtype "+ adType);
				actions.add(convertAdRequestActionToAdAction(adAction));
			}
		}


		// Where an action's phrase matches a phrase-data entry, the entry's keyword and homophones
		// replace the values assigned during conversion.
		for (AdAction adAction : actions) {
			configureActionPhraseData(adAction);
		}

		return creteNewAd(adRequestReply, determinedAdType, actions);
	}

	/**
	 * Returns the first action of the given type in list order, or null if none matches.
	 */
	public AdAction getActionForActionType(ActionType actionType) {

		for (AdAction thisAction : getActions()) {
			if ((thisAction.type != null) && (thisAction.isOfType(actionType))) {
				return thisAction;
			}
		}

		return null;
	}

	public ArrayList<AdAction> getActions() {
		return actionsArray;
	}

	public AdDisplayType getAdDisplayType() {
		return adDisplayType;
	}

	public String getAdId() {
		return adId;
	}

	public AdImage getAdImage() {
		return adImage;
	}

	public String getAdName() {
		return adName;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public AdCategory getAdType() {
		return adType;
	}

	public AdView getAdView() {
		return adView;
	}

	/**
	 * Never returns null; an unset phrase gives "".
	 */
	public String getAlternatePhrase() {
		if (alternatePhrase == null) return "";
		return alternatePhrase;
	}

	/**
	 * Each cue URL getter returns null when its asset was never assigned, as on an instance not
	 * built from a reply.
	 */
	public String getBusyCueUrl()
	{
		return (busyCueAudio != null ? busyCueAudio.getUrlString() : null);
	}

	public String getCampaignName() {
		return campaignName;
	}

	/**
	 * Builds a new filtered list on each call, so changing the result does not change the ad's
	 * actions.
	 */
	public ArrayList<AdAction> getCustomActions() {
		ArrayList<AdAction> customActions = new ArrayList<>();

		for (AdAction action : getActions()) {
			if (action.isOfType(ActionType.CUSTOM)) {
				customActions.add(action);
			}
		}
		return customActions;
	}

	/**
	 * Created lazily, so callers always get a non-null object they can fill in.
	 */
	public Diagnostics getDiagnostics()
	{
		if ( diagnostics == null ) {
			diagnostics = new Diagnostics();
		}
		return diagnostics;
	}

	public String getFailCueUrl()
	{
		return (failCueAudio != null ? failCueAudio.getUrlString() : null);
	}

	public AudioAsset getIntroCueAudio() {
		return introCueAudio;
	}

	public String getIntroCueUrl()
	{
		return (introCueAudio != null ? introCueAudio.getUrlString() : null);
	}

	public Long getLoadTimeInMillis() {
		return loadTime;
	}

	public String getMoreInfoAlias() {
		return moreInfoAlias;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	public ArrayList<PhraseData> getPhraseDataList()
	{
		return phraseDataList;
	}

	public AudioAsset getPromptAudio() {
		return (promptAudio != null ? promptAudio : null);
	}

	public String getRequestKey() {
		return requestKey;
	}

	public String getStartCueUrl()
	{
		return (startCueAudio != null ? startCueAudio.getUrlString() : null);
	}

	public String getSuccessCueUrl()
	{
		return (successCueAudio != null ? successCueAudio.getUrlString() : null);
	}

	public String getTargetURL() {
		return targetURL;
	}

	public AudioAsset getTellMeMoreAudio() {
		return (tellMeMoreAudio != null ? tellMeMoreAudio : null);
	}

	/**
	 * True for every category other than BRANDING and ENGAGEMENT, and also when adType is null.
	 */
	public boolean hasActionAfterTellMeMore() {
		return ((adType != AdCategory.BRANDING) && (adType != AdCategory.ENGAGEMENT));
	}

	/**
	 * Blocks the calling thread. The five cue assets must be non-null, which holds only for ads
	 * built by creteNewAd; otherwise the loaded() calls throw NullPointerException.
	 */
	public void load() {

		doneLoading = false;

		// Blank URLs become null, so the checks below treat them as absent.
		if (promptURL != null && promptURL.trim().equals("")) {
			promptURL = null;
		}
		if (tellMeMoreURL != null && tellMeMoreURL.trim().equals("")) {
			tellMeMoreURL = null;
		}
		if (imageURL != null && imageURL.trim().equals("")) {
			imageURL = null;
		}

		// At least a prompt or a tell-me-more URL is required; an image alone is not enough.
		if (promptURL == null && tellMeMoreURL == null) {
			throw Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "An error occured when isPlaying audio. No audio sources exist for the ad: "
					+ getAdName());
		}

		// The latch count must equal the number of callbacks the code below will trigger, because
		// await only returns at zero. Example: image and prompt give 2, a tell-me-more URL adds 1,
		// two unloaded cues add 2, and one action with a target adds 1, for a total of 6. The
		// image and prompt are always counted, even when their URL is null.
		int numberMax = 2/*ad image, prompt*/ + ((tellMeMoreURL != null) ? 1 : 0);
		//now do all cue audio
		numberMax += (busyCueAudio.loaded() ? 0 : 1);
		numberMax += (failCueAudio.loaded() ? 0 : 1);
		numberMax += (introCueAudio.loaded() ? 0 : 1);
		numberMax += (startCueAudio.loaded() ? 0 : 1);
		numberMax += (successCueAudio.loaded() ? 0 : 1);

		for (AdAction thisAction : actionsArray) {
			numberMax += ((thisAction.hasTarget()) ? 1 : 0);
		}
		CountDownLatch countDown = new CountDownLatch(numberMax);
		final int timeout = XappAds.getInstance().getXappStateManager().getAdRequestTimeout();
		final List<Error> errors = new ArrayList<>();
		// One callback is shared by every load, and it holds the latch and the error list.
		final Callback<Boolean> callback = new AdLoadCallback(this, countDown, errors);

		// Start time in nanoseconds, not milliseconds, taken just before the first load is
		// started.
		adLoadStart = System.nanoTime();

		adImage = new AdImage(imageURL);
		adImage.load(timeout, callback);
		promptAudio = new AudioAsset(promptURL);
		promptAudio.load(timeout, callback);
		if (tellMeMoreURL != null) {
			tellMeMoreAudio = new AudioAsset(tellMeMoreURL);
			tellMeMoreAudio.load(timeout, callback);
		}
		if (!busyCueAudio.loaded()){
			busyCueAudio.load(timeout, callback);
		}
		if (!failCueAudio.loaded()){
			failCueAudio.load(timeout, callback);
		}
		if (!introCueAudio.loaded()){
			introCueAudio.load(timeout, callback);
		}
		if (!startCueAudio.loaded()){
			startCueAudio.load(timeout, callback);
		}
		if (!successCueAudio.loaded()){
			successCueAudio.load(timeout, callback);
		}

		for (AdAction thisAction : actionsArray) {
			if (thisAction.hasTarget()) {
				// An action counted by hasTarget but with no target reports success at once, so
				// the count stays balanced.
				if ( thisAction.target == null ) {
					callback.onSuccess(true);
				} else {
					try {
						thisAction.handler = new AudioAsset(thisAction.target);
						thisAction.handler.load(timeout, callback);
					} catch (Error e) {
						// A failure while creating or starting the asset is passed to the
						// callback, so it still counts down and is recorded.
						callback.onError(e);
					}
				}
			}
		}

		try {
			// The wait has no limit of its own; it ends only when every counted resource has
			// reported.
			countDown.await();
			AppLog.debug(TAG, "Time for loading ad resources done");
			doneLoading = true;
		} catch (Exception e) {
			// An interrupted wait is turned into a resource-load error.
			throw Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, e , "Ad resource load timed out due to bad network. ");
		}

		Error error = null;
		// Only the first recorded error is rethrown; for the others, only their number is logged.
		if(errors.size() > 0){
			AppLog.error(TAG, "number of errors loading ad resources: " + errors.size());
			error = errors.get(0);
		}

		if(error != null ){
			throw Error.handle(error.getCode(),error);
		}
	}


	/**
	 * Does nothing when the tracker is null, blank or the text "null".
	 */
	public void loadTrackingPixel(){
		if(pixelTracker == null || pixelTracker.equals("null") || pixelTracker.trim().equals("")){
			AppLog.debug(TAG, "No pixel tracking url.");
			return;
		}
		// Surrounding whitespace is trimmed; the URL's case is kept.
		pixelTracker = pixelTracker.trim();
		AppLog.debug(TAG, "pixelTracker before: " + pixelTracker);
		if(pixelTracker != null || !pixelTracker.equals("null")){
			if(pixelTracker.contains("ord=")){
				// Every bracketed token without whitespace, such as "[random]", is replaced with
				// the current time in milliseconds.
				if(pixelTracker.matches(".*\\[\\S*\\].*")){
					pixelTracker = pixelTracker.replaceAll("\\[\\S*\\]", String.valueOf(System.currentTimeMillis()));
				}else{
					// Uses the last "ord=" in the URL. Example: "p?a=1&ord=123&b=2" splits into
					// "p?a=1&ord=" and "123&b=2", and the value before the next "&" is replaced by
					// the time, so "&b=2" is kept.
					String firstPart = pixelTracker.substring(0, pixelTracker.lastIndexOf("ord=") + 4);
					String lastPart = pixelTracker.substring(pixelTracker.lastIndexOf("ord=") + 4);


					if(lastPart.indexOf('&') != -1){
						pixelTracker = firstPart + String.valueOf(System.currentTimeMillis()) + lastPart.substring(lastPart.indexOf('&'));
					}else{
						pixelTracker = firstPart + String.valueOf(System.currentTimeMillis());
					}
				}
			}else if(pixelTracker.contains("?")){
				pixelTracker += "&ord=" + String.valueOf(System.currentTimeMillis());
			}else{
				pixelTracker += "?ord=" + String.valueOf(System.currentTimeMillis());
			}

			// If Android rejects the URL, it is rebuilt from its parts with the multi-argument URI
			// constructor, which percent-encodes illegal characters such as spaces. If parsing
			// fails, the string is left as it is.
			if(!URLUtil.isValidUrl(pixelTracker)){
				//try encoding the pixel tracker
				try{
					URL url = new URL(pixelTracker);
					URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

					pixelTracker = uri.toString();
				}catch(MalformedURLException | URISyntaxException e){
				}
			}

			AppLog.debug(TAG, "pixelTracker after: " +pixelTracker);
			// Fetched with a 5000 ms timeout; PixelTrackerCallback receives this ad.
			XappAds.getInstance().getHttpService().fetch(pixelTracker, 5000, new PixelTrackerCallback(this));

		}
	}

	public void setAdDisplayType(AdDisplayType theAdDisplayType) {
		this.adDisplayType = theAdDisplayType;
	}

	public void setAdId(String theAdId) {
		this.adId = theAdId;
	}

	public void setAdName(String theAdName) {
		AppLog.debug(TAG, "Setting ad name: " + theAdName);
		this.adName = theAdName;
	}

	public void setAdView(AdView theAdView) {
		this.adView = theAdView;
	}

	public void setAlternatePhrase(String alternatePhrase) {
		this.alternatePhrase = alternatePhrase;
	}

	public void setCampaignName(String theCampaignName) {
		this.campaignName = theCampaignName;
	}

	/**
	 * If no image has been loaded yet, a placeholder AdImage is created to hold the raw bytes.
	 */
	public void setData(byte[] adImageArray){
		if (adImage == null){
			adImage = new AdImage("testAdImage");
		}
		adImage.setData(adImageArray);
	}

	public void setDiagnostics(Diagnostics diagnostics) {
		this.diagnostics = diagnostics;
	}

	/**
	 * The field is static, so this changes the alias seen by every instance.
	 */
	public void setMoreInfoAlias(String moreInfoAlias) {
		Advertisement.moreInfoAlias = moreInfoAlias;
	}

	public void setNowPlayingText(String nowPlayingText) {
		this.nowPlayingText = nowPlayingText;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	/**
	 * Uses the null-safe cue getters, so this works before the cue assets are assigned.
	 */
	@Override
	public String toString() {
		return "Advertisement{" +
				"busyCueUrl='" + getBusyCueUrl() + '\'' +
				", targetURL='" + targetURL + '\'' +
				", adView=" + adView +
				", adType=" + adType +
				", adDisplayType=" + adDisplayType +
				", adImage=" + adImage +
				", adLength=" + adLength +
				", adName='" + adName + '\'' +
				", alternatePhrase='" + alternatePhrase + '\'' +
				", pixelTracker='" + pixelTracker + '\'' +
				", requestKey='" + requestKey + '\'' +
				", adId='" + adId + '\'' +
				", campaignName='" + campaignName + '\'' +
				", loadTime=" + loadTime +
				", promptAudio=" + promptAudio +
				", tellMeMoreAudio=" + tellMeMoreAudio +
				", nowPlayingText='" + nowPlayingText + '\'' +
				", adRequest=" + adRequest +
				", diagnostics=" + diagnostics +
				", actionsArray=" + actionsArray +
				", imageURL='" + imageURL + '\'' +
				", promptURL='" + promptURL + '\'' +
				", tellMeMoreURL='" + tellMeMoreURL + '\'' +
				", introCueUrl='" + getIntroCueUrl() + '\'' +
				", startCueUrl='" + getStartCueUrl() + '\'' +
				", failCueUrl='" + getFailCueUrl() + '\'' +
				", successCueUrl='" + getSuccessCueUrl() + '\'' +
				", adLoaded=" + adLoaded +
				", adLoadStart=" + adLoadStart +
				", loaded=" + loaded +
				'}';
	}
}
