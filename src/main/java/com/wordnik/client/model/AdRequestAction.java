/*
 * Holds one action attached to a served ad, the element type of the actions list in
 * AdRequestReply. Jackson maps it to and from JSON through the @JsonProperty names, which match
 * the field names. Scalar properties are strings that start as null and stay null when absent from
 * the JSON, while pollChoices starts as an empty list. Getters and setters store and return
 * references directly, with no validation, copying or defaulting, and toString renders every field
 * for logging.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so Jackson uses the implicit public no-argument one to create an
 * instance before filling its properties.
 */
public class AdRequestAction {
  
  @JsonProperty("audioUrl") 
  private String audioUrl = null;
  
  @JsonProperty("trailingBackgroundAudioUrl") 
  private String trailingBackgroundAudioUrl = null;
  
  @JsonProperty("trailingForegroundAudioUrl") 
  private String trailingForegroundAudioUrl = null;
  
  @JsonProperty("twilioCallerIdNumber") 
  private String twilioCallerIdNumber = null;
  
  @JsonProperty("actionType") 
  private String actionType = null;
  
  @JsonProperty("callPhoneNumber") 
  private String callPhoneNumber = null;
  
  @JsonProperty("customClassAndroid") 
  private String customClassAndroid = null;
  
  @JsonProperty("customClassIos") 
  private String customClassIos = null;
  
  @JsonProperty("customData") 
  private String customData = null;
  
  @JsonProperty("customPhrase") 
  private String customPhrase = null;
  
  @JsonProperty("downloadUrlAndroid") 
  private String downloadUrlAndroid = null;
  
  @JsonProperty("downloadUrlIos") 
  private String downloadUrlIos = null;
  
  @JsonProperty("gotoUrl") 
  private String gotoUrl = null;
  
  @JsonProperty("notificationMessage") 
  private String notificationMessage = null;
  
  /**
   * Starts as an empty ArrayList, so a reply without pollChoices gives callers an empty list
   * rather than null, unless setPollChoices is later called with null.
   */
  @JsonProperty("pollChoices") 
  private List<String> pollChoices = new ArrayList<String>();

  
  /**
   * the type of action
   **/
  public String getActionType() {
    return actionType;
  }
  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  
  /**
   * URL for the voice prompt audio
   **/
  public String getAudioUrl() {
    return audioUrl;
  }
  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  
  /**
   * phone number to dial for call action ads
   **/
  public String getCallPhoneNumber() {
    return callPhoneNumber;
  }
  public void setCallPhoneNumber(String callPhoneNumber) {
    this.callPhoneNumber = callPhoneNumber;
  }

  
  /**
   * source class to instantiate for native actions on Android
   **/
  public String getCustomClassAndroid() {
    return customClassAndroid;
  }
  public void setCustomClassAndroid(String customClassAndroid) {
    this.customClassAndroid = customClassAndroid;
  }

  
  /**
   * source class to instantiate for native actions on iOS
   **/
  public String getCustomClassIos() {
    return customClassIos;
  }
  public void setCustomClassIos(String customClassIos) {
    this.customClassIos = customClassIos;
  }

  
  /**
   * Returned exactly as received; this class does not parse or interpret the string.
   */
  public String getCustomData() {
    return customData;
  }
  public void setCustomData(String customData) {
    this.customData = customData;
  }

  
  /**
   * the phrase to display in xAppBarge
   **/
  public String getCustomPhrase() {
    return customPhrase;
  }
  public void setCustomPhrase(String customPhrase) {
    this.customPhrase = customPhrase;
  }

  
  /**
   * the URL to the Android app for download
   **/
  public String getDownloadUrlAndroid() {
    return downloadUrlAndroid;
  }
  public void setDownloadUrlAndroid(String downloadUrlAndroid) {
    this.downloadUrlAndroid = downloadUrlAndroid;
  }

  
  /**
   * the URL to the iOS app for download
   **/
  public String getDownloadUrlIos() {
    return downloadUrlIos;
  }
  public void setDownloadUrlIos(String downloadUrlIos) {
    this.downloadUrlIos = downloadUrlIos;
  }

  
  /**
   * the URL to load for interactive ads
   **/
  public String getGotoUrl() {
    return gotoUrl;
  }
  public void setGotoUrl(String gotoUrl) {
    this.gotoUrl = gotoUrl;
  }

  
  /**
   * the message to send in notification ads
   **/
  public String getNotificationMessage() {
    return notificationMessage;
  }
  public void setNotificationMessage(String notificationMessage) {
    this.notificationMessage = notificationMessage;
  }

  
  /**
   * choices available in the poll ad type
   **/
  public List<String> getPollChoices() {
    // Returns the stored list itself, so adding or removing choices through the result changes
    // this object.
    return pollChoices;
  }
  public void setPollChoices(List<String> pollChoices) {
    // Keeps the given reference without copying. Null is accepted and replaces the empty default,
    // after which getPollChoices returns null.
    this.pollChoices = pollChoices;
  }

  
  /**
   * URL for the trailing background audio
   **/
  public String getTrailingBackgroundAudioUrl() {
    return trailingBackgroundAudioUrl;
  }
  public void setTrailingBackgroundAudioUrl(String trailingBackgroundAudioUrl) {
    this.trailingBackgroundAudioUrl = trailingBackgroundAudioUrl;
  }

  
  /**
   * URL for the trailing foreground audio
   **/
  public String getTrailingForegroundAudioUrl() {
    return trailingForegroundAudioUrl;
  }
  public void setTrailingForegroundAudioUrl(String trailingForegroundAudioUrl) {
    this.trailingForegroundAudioUrl = trailingForegroundAudioUrl;
  }

  
  /**
   * Like the other string properties, returned as is, with no check on its format.
   */
  public String getTwilioCallerIdNumber() {
    return twilioCallerIdNumber;
  }
  public void setTwilioCallerIdNumber(String twilioCallerIdNumber) {
    this.twilioCallerIdNumber = twilioCallerIdNumber;
  }

  

  /**
   * Prints the fields in declaration order, not getter order, each on its own line indented by two
   * spaces, and ends with a closing brace and newline.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AdRequestAction {\n");
    
    // StringBuilder.append writes a null field as the text null. With only actionType set to call,
    // the output holds "  actionType: call", the thirteen other string lines read null, and
    // pollChoices shows [].
    sb.append("  audioUrl: ").append(audioUrl).append("\n");
    sb.append("  trailingBackgroundAudioUrl: ").append(trailingBackgroundAudioUrl).append("\n");
    sb.append("  trailingForegroundAudioUrl: ").append(trailingForegroundAudioUrl).append("\n");
    sb.append("  twilioCallerIdNumber: ").append(twilioCallerIdNumber).append("\n");
    sb.append("  actionType: ").append(actionType).append("\n");
    sb.append("  callPhoneNumber: ").append(callPhoneNumber).append("\n");
    sb.append("  customClassAndroid: ").append(customClassAndroid).append("\n");
    sb.append("  customClassIos: ").append(customClassIos).append("\n");
    sb.append("  customData: ").append(customData).append("\n");
    sb.append("  customPhrase: ").append(customPhrase).append("\n");
    sb.append("  downloadUrlAndroid: ").append(downloadUrlAndroid).append("\n");
    sb.append("  downloadUrlIos: ").append(downloadUrlIos).append("\n");
    sb.append("  gotoUrl: ").append(gotoUrl).append("\n");
    sb.append("  notificationMessage: ").append(notificationMessage).append("\n");
    // Uses the list's own toString, so choices yes and no appear as [yes, no], and an empty list
    // prints [].
    sb.append("  pollChoices: ").append(pollChoices).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
