package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * All fields use wrapper types that start null, so an unset value stays distinct from false or 0.
 * JSON keys come from the JsonProperty names, not the field names.
 */
public class AdRequestCall {
  
  @JsonProperty("context") 
  private AdRequestContext context = null;
  
  /**
   * This is an Integer in milliseconds, so the largest value is 2,147,483,647, about 24.8 days. A
   * 30-second slot is 30000.
   */
  @JsonProperty("duration") 
  private Integer duration = null;
  
  @JsonProperty("adName") 
  private String adName = null;
  
  /**
   * demo, latestAd and dfp are Boolean objects that are null when unset. Unboxing null into a
   * plain boolean throws NullPointerException.
   */
  @JsonProperty("demo") 
  private Boolean demo = null;
  
  @JsonProperty("audioRouteName") 
  private String audioRouteName = null;
  
  @JsonProperty("latestAd") 
  private Boolean latestAd = null;
  
  @JsonProperty("dfp") 
  private Boolean dfp = null;
  
  @JsonProperty("dfpRequest") 
  private DfpAdRequest dfpRequest = null;
  
  /**
   * This is a Long here, while AdRequestReply.adId is a String, so values passed between the two
   * need converting.
   */
  @JsonProperty("adId") 
  private Long adId = null;
  
  @JsonProperty("sessionKey") 
  private String sessionKey = null;
  
  @JsonProperty("audioRouteType") 
  private String audioRouteType = null;

  
  /**
   * A specific advertisement ID that you wish to serve in response to this request.
   **/
  public Long getAdId() {
    return adId;
  }
  public void setAdId(Long adId) {
    this.adId = adId;
  }

  
  /**
   * A specific ad name that needs to be looked up instead of normal ad selection.
   **/
  public String getAdName() {
    return adName;
  }
  public void setAdName(String adName) {
    this.adName = adName;
  }

  
  /**
   * Overrides the audio route type specified in the request context if present.
   **/
  public String getAudioRouteName() {
    return audioRouteName;
  }
  public void setAudioRouteName(String audioRouteName) {
    this.audioRouteName = audioRouteName;
  }

  
  public String getAudioRouteType() {
    return audioRouteType;
  }
  public void setAudioRouteType(String audioRouteType) {
    this.audioRouteType = audioRouteType;
  }

  
  /**
   * Additional analytics data associated with this request.
   **/
  public AdRequestContext getContext() {
    return context;
  }
  public void setContext(AdRequestContext context) {
    this.context = context;
  }

  
  /**
   * True if this is running in demo/test mode.
   **/
  public Boolean getDemo() {
    return demo;
  }
  public void setDemo(Boolean demo) {
    this.demo = demo;
  }

  
  /**
   * True if we should also check Google DFP for an ad to serve to this request.
   **/
  public Boolean getDfp() {
    return dfp;
  }
  public void setDfp(Boolean dfp) {
    this.dfp = dfp;
  }

  
  public DfpAdRequest getDfpRequest() {
    return dfpRequest;
  }
  public void setDfpRequest(DfpAdRequest dfpRequest) {
    this.dfpRequest = dfpRequest;
  }

  
  /**
   * Length of the audio in which the ad will be played, in milliseconds.
   **/
  public Integer getDuration() {
    return duration;
  }
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  
  /**
   * True if this request should always return the latest ad that was created.
   **/
  public Boolean getLatestAd() {
    return latestAd;
  }
  public void setLatestAd(Boolean latestAd) {
    this.latestAd = latestAd;
  }

  
  public String getSessionKey() {
    return sessionKey;
  }
  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  

  /**
   * context and dfpRequest print through their own toString, so their output nests inside this
   * one. Null values print as null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AdRequestCall {\n");
    
    sb.append("  context: ").append(context).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  adName: ").append(adName).append("\n");
    sb.append("  demo: ").append(demo).append("\n");
    sb.append("  audioRouteName: ").append(audioRouteName).append("\n");
    sb.append("  latestAd: ").append(latestAd).append("\n");
    sb.append("  dfp: ").append(dfp).append("\n");
    sb.append("  dfpRequest: ").append(dfpRequest).append("\n");
    sb.append("  adId: ").append(adId).append("\n");
    sb.append("  sessionKey: ").append(sessionKey).append("\n");
    sb.append("  audioRouteType: ").append(audioRouteType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
