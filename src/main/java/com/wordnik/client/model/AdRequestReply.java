package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply model for the ad_request calls in RestApi. Scalar fields start null. actions and phrases
 * start as empty lists, so a reply lacking those keys still yields non-null lists.
 */
public class AdRequestReply {
  
  /**
   * An explicit JSON null replaces this empty list with null, so callers cannot rely on it being
   * non-null.
   */
  @JsonProperty("actions") 
  private List<AdRequestAction> actions = new ArrayList<AdRequestAction>();
  
  @JsonProperty("requestKey") 
  private String requestKey = null;
  
  /**
   * Integer milliseconds, matching AdRequestCall.duration; a 15-second ad arrives as 15000.
   */
  @JsonProperty("duration") 
  private Integer duration = null;
  
  @JsonProperty("debugEnabled") 
  private Boolean debugEnabled = null;
  
  @JsonProperty("adType") 
  private String adType = null;
  
  @JsonProperty("moreInfoAlias") 
  private String moreInfoAlias = null;
  
  @JsonProperty("nowPlayingText") 
  private String nowPlayingText = null;
  
  @JsonProperty("scrollingText") 
  private String scrollingText = null;
  
  @JsonProperty("targetUrl") 
  private String targetUrl = null;
  
  @JsonProperty("pixelTrackingUrl") 
  private String pixelTrackingUrl = null;
  
  @JsonProperty("adName") 
  private String adName = null;
  
  /**
   * This is a String here but a Long in AdRequestCall.adId. Feeding it back as a request override
   * needs Long.parseLong, which throws NumberFormatException on non-numeric text.
   */
  @JsonProperty("adId") 
  private String adId = null;
  
  @JsonProperty("busyCueUrl") 
  private String busyCueUrl = null;
  
  @JsonProperty("introductoryCueUrl") 
  private String introductoryCueUrl = null;
  
  @JsonProperty("listeningStartCueUrl") 
  private String listeningStartCueUrl = null;
  
  @JsonProperty("listeningEndCueUrl") 
  private String listeningEndCueUrl = null;
  
  @JsonProperty("recognitionFailureCueUrl") 
  private String recognitionFailureCueUrl = null;
  
  @JsonProperty("recognitionSuccessCueUrl") 
  private String recognitionSuccessCueUrl = null;
  
  @JsonProperty("accountName") 
  private String accountName = null;
  
  @JsonProperty("campaignName") 
  private String campaignName = null;
  
  @JsonProperty("imageUrl") 
  private String imageUrl = null;
  
  @JsonProperty("moreInfoUrl") 
  private String moreInfoUrl = null;
  
  @JsonProperty("promptUrl") 
  private String promptUrl = null;
  
  @JsonProperty("rawPromptUrl") 
  private String rawPromptUrl = null;
  
  @JsonProperty("rawMoreInfoUrl") 
  private String rawMoreInfoUrl = null;
  
  @JsonProperty("phrases") 
  private List<PhraseData> phrases = new ArrayList<PhraseData>();
  
  /**
   * Stays null when the key is absent, so null has to be handled separately from false.
   */
  @JsonProperty("success") 
  private Boolean success = null;
  
  @JsonProperty("errorMessage") 
  private String errorMessage = null;
  
  @JsonProperty("errorCode") 
  private String errorCode = null;
  
  /**
   * Jackson builds instances through this no-argument constructor when reading replies; removing
   * it stops deserialization.
   */
  public AdRequestReply() {}
  /**
   * Sets only errorMessage. success, errorCode and every other scalar stay null, so a reply built
   * here does not report success as false.
   */
  public AdRequestReply(String errorMessage) {
    setErrorMessage(errorMessage);
  }

  
  /**
   * The optional client-specific account ID.
   **/
  public String getAccountName() {
    return accountName;
  }
  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  
  /**
   * Actions to show with the ad.
   **/
  public List<AdRequestAction> getActions() {
    // Returns the stored list itself, so callers that modify it change this reply.
    return actions;
  }
  /**
   * Stores the given reference with no copy.
   */
  public void setActions(List<AdRequestAction> actions) {
    this.actions = actions;
  }

  
  /**
   * Id of the selected ad.
   **/
  public String getAdId() {
    return adId;
  }
  public void setAdId(String adId) {
    this.adId = adId;
  }

  
  /**
   * The name of the selected ad.
   **/
  public String getAdName() {
    return adName;
  }
  public void setAdName(String adName) {
    this.adName = adName;
  }

  
  /**
   * Normally AD, PSA (public service), or TEST for testing/demo mode ads.
   **/
  public String getAdType() {
    return adType;
  }
  public void setAdType(String adType) {
    this.adType = adType;
  }

  
  /**
   * The URL to a busy cue to play to the user when your request returns no ad.
   **/
  public String getBusyCueUrl() {
    return busyCueUrl;
  }
  public void setBusyCueUrl(String busyCueUrl) {
    this.busyCueUrl = busyCueUrl;
  }

  
  /**
   * The optional campaign name associated with this ad.
   **/
  public String getCampaignName() {
    return campaignName;
  }
  public void setCampaignName(String campaignName) {
    this.campaignName = campaignName;
  }

  
  /**
   * True to indicate that this ad is in debug mode and should be recorded verbosely.
   **/
  public Boolean getDebugEnabled() {
    return debugEnabled;
  }
  public void setDebugEnabled(Boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  
  /**
   * Represents the length (in milliseconds) of the ad audio.
   **/
  public Integer getDuration() {
    return duration;
  }
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  
  public String getErrorCode() {
    return errorCode;
  }
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  
  public String getErrorMessage() {
    return errorMessage;
  }
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  
  /**
   * Url for the image associated with this ad.
   **/
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  
  /**
   * The URL to a pre-recognition warning to play before an ad.
   **/
  public String getIntroductoryCueUrl() {
    return introductoryCueUrl;
  }
  public void setIntroductoryCueUrl(String introductoryCueUrl) {
    this.introductoryCueUrl = introductoryCueUrl;
  }

  
  /**
   * The URL to a listening end sound cue to play at the end of a listening session.
   **/
  public String getListeningEndCueUrl() {
    return listeningEndCueUrl;
  }
  public void setListeningEndCueUrl(String listeningEndCueUrl) {
    this.listeningEndCueUrl = listeningEndCueUrl;
  }

  
  /**
   * The URL to a listening start sound cue to play at the start of a listening session.
   **/
  public String getListeningStartCueUrl() {
    return listeningStartCueUrl;
  }
  public void setListeningStartCueUrl(String listeningStartCueUrl) {
    this.listeningStartCueUrl = listeningStartCueUrl;
  }

  
  /**
   * More info alias for this ad.
   **/
  public String getMoreInfoAlias() {
    return moreInfoAlias;
  }
  public void setMoreInfoAlias(String moreInfoAlias) {
    this.moreInfoAlias = moreInfoAlias;
  }

  
  /**
   * The URL to load if the user requests more info for this ad.
   **/
  public String getMoreInfoUrl() {
    return moreInfoUrl;
  }
  public void setMoreInfoUrl(String moreInfoUrl) {
    this.moreInfoUrl = moreInfoUrl;
  }

  
  /**
   * Text to display during playback of this ad.
   **/
  public String getNowPlayingText() {
    return nowPlayingText;
  }
  public void setNowPlayingText(String nowPlayingText) {
    this.nowPlayingText = nowPlayingText;
  }

  
  /**
   * The localized and personalized list of phrases associated with this ad.
   **/
  public List<PhraseData> getPhrases() {
    // The live list is returned, as with actions; edits by the caller change this reply.
    return phrases;
  }
  public void setPhrases(List<PhraseData> phrases) {
    this.phrases = phrases;
  }

  
  /**
   * Tracking pixel URL associated with this ad.
   **/
  public String getPixelTrackingUrl() {
    return pixelTrackingUrl;
  }
  public void setPixelTrackingUrl(String pixelTrackingUrl) {
    this.pixelTrackingUrl = pixelTrackingUrl;
  }

  
  /**
   * The URL to load of the audio associated with this ad.
   **/
  public String getPromptUrl() {
    return promptUrl;
  }
  public void setPromptUrl(String promptUrl) {
    this.promptUrl = promptUrl;
  }

  
  /**
   * The URL for a raw more info page if one exists.
   **/
  public String getRawMoreInfoUrl() {
    return rawMoreInfoUrl;
  }
  public void setRawMoreInfoUrl(String rawMoreInfoUrl) {
    this.rawMoreInfoUrl = rawMoreInfoUrl;
  }

  
  /**
   * The URL to the raw audio associated with this ad if one exists.
   **/
  public String getRawPromptUrl() {
    return rawPromptUrl;
  }
  public void setRawPromptUrl(String rawPromptUrl) {
    this.rawPromptUrl = rawPromptUrl;
  }

  
  /**
   * The URL to a general recognition failure cue to play.
   **/
  public String getRecognitionFailureCueUrl() {
    return recognitionFailureCueUrl;
  }
  public void setRecognitionFailureCueUrl(String recognitionFailureCueUrl) {
    this.recognitionFailureCueUrl = recognitionFailureCueUrl;
  }

  
  /**
   * The URL to a success cue to play at the end of a successful recognition.
   **/
  public String getRecognitionSuccessCueUrl() {
    return recognitionSuccessCueUrl;
  }
  public void setRecognitionSuccessCueUrl(String recognitionSuccessCueUrl) {
    this.recognitionSuccessCueUrl = recognitionSuccessCueUrl;
  }

  
  /**
   * A match id for this ad request given to the client to pass back to the server.
   **/
  public String getRequestKey() {
    return requestKey;
  }
  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  
  /**
   * Text to display in a scrolling banner during playback of this ad.
   **/
  public String getScrollingText() {
    return scrollingText;
  }
  public void setScrollingText(String scrollingText) {
    this.scrollingText = scrollingText;
  }

  
  /**
   * Whether the call was a success or not.
   **/
  public Boolean getSuccess() {
    return success;
  }
  public void setSuccess(Boolean success) {
    this.success = success;
  }

  
  /**
   * Target URL associated with this ad.
   **/
  public String getTargetUrl() {
    return targetUrl;
  }
  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  

  /**
   * Prints every field in declaration order. Each AdRequestAction in actions prints through its
   * own multi-line toString, so one action spans several lines inside the list brackets.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AdRequestReply {\n");
    
    sb.append("  actions: ").append(actions).append("\n");
    sb.append("  requestKey: ").append(requestKey).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  debugEnabled: ").append(debugEnabled).append("\n");
    sb.append("  adType: ").append(adType).append("\n");
    sb.append("  moreInfoAlias: ").append(moreInfoAlias).append("\n");
    sb.append("  nowPlayingText: ").append(nowPlayingText).append("\n");
    sb.append("  scrollingText: ").append(scrollingText).append("\n");
    sb.append("  targetUrl: ").append(targetUrl).append("\n");
    sb.append("  pixelTrackingUrl: ").append(pixelTrackingUrl).append("\n");
    sb.append("  adName: ").append(adName).append("\n");
    sb.append("  adId: ").append(adId).append("\n");
    sb.append("  busyCueUrl: ").append(busyCueUrl).append("\n");
    sb.append("  introductoryCueUrl: ").append(introductoryCueUrl).append("\n");
    sb.append("  listeningStartCueUrl: ").append(listeningStartCueUrl).append("\n");
    sb.append("  listeningEndCueUrl: ").append(listeningEndCueUrl).append("\n");
    sb.append("  recognitionFailureCueUrl: ").append(recognitionFailureCueUrl).append("\n");
    sb.append("  recognitionSuccessCueUrl: ").append(recognitionSuccessCueUrl).append("\n");
    sb.append("  accountName: ").append(accountName).append("\n");
    sb.append("  campaignName: ").append(campaignName).append("\n");
    sb.append("  imageUrl: ").append(imageUrl).append("\n");
    sb.append("  moreInfoUrl: ").append(moreInfoUrl).append("\n");
    sb.append("  promptUrl: ").append(promptUrl).append("\n");
    sb.append("  rawPromptUrl: ").append(rawPromptUrl).append("\n");
    sb.append("  rawMoreInfoUrl: ").append(rawMoreInfoUrl).append("\n");
    sb.append("  phrases: ").append(phrases).append("\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("  errorMessage: ").append(errorMessage).append("\n");
    sb.append("  errorCode: ").append(errorCode).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
