/*
 * Collects Long fields named as load and recognition times, utterance flags and texts, audio and
 * network strings, and a confidence number in a Jackson-mapped bean. AdResponseCall nests it under
 * its diagnostics key. Every field is a boxed type or a String that defaults to null, so a reading
 * that was never taken stays null rather than zero or false. The accessors only store or return
 * values, and nothing computes totals from the parts or checks ranges.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Diagnostics {
  
  @JsonProperty("accessoryType")
  private String accessoryType = null;
  
  /**
   * The time fields are Long and not long, so null can mark a missing reading; nothing here fixes
   * their unit or keeps them non-negative.
   */
  @JsonProperty("actionNuanceInitializationTime")
  private Long actionNuanceInitializationTime = null;
  
  @JsonProperty("actionNuanceRecognitionTime")
  private Long actionNuanceRecognitionTime = null;
  
  @JsonProperty("backgrounded")
  private Boolean backgrounded = null;
  
  @JsonProperty("imageLoadTime")
  private Long imageLoadTime = null;
  
  @JsonProperty("moreInfoLoadTime")
  private Long moreInfoLoadTime = null;
  
  @JsonProperty("networkType")
  private String networkType = null;
  
  @JsonProperty("promptNuanceInitializationTime")
  private Long promptNuanceInitializationTime = null;
  
  @JsonProperty("promptLoadTime")
  private Long promptLoadTime = null;
  
  @JsonProperty("promptNuanceRecognitionTime")
  private Long promptNuanceRecognitionTime = null;
  
  /**
   * Stored on its own; no method sums the other load times into it or compares it with them.
   */
  @JsonProperty("totalLoadTime")
  private Long totalLoadTime = null;
  
  /**
   * Set separately from moreInfoUtterance below, so an accepted flag may sit beside a null
   * utterance or the reverse.
   */
  @JsonProperty("moreInfoUtteranceAccepted")
  private Boolean moreInfoUtteranceAccepted = null;
  
  @JsonProperty("moreInfoUtterance")
  private String moreInfoUtterance = null;
  
  /**
   * actionUttered, actionUtteranceAccepted and actionUtterance are likewise independent, with no
   * rule tying one to another.
   */
  @JsonProperty("actionUttered")
  private Boolean actionUttered = null;
  
  @JsonProperty("actionUtteranceAccepted")
  private Boolean actionUtteranceAccepted = null;
  
  @JsonProperty("actionUtterance")
  private String actionUtterance = null;
  
  @JsonProperty("asr")
  private String asr = null;
  
  @JsonProperty("audioRoute")
  private String audioRoute = null;
  
  /**
   * Integer with no range enforced here; any int value, or null, is kept as set.
   */
  @JsonProperty("confidence")
  private Integer confidence = null;
  

  public String getAccessoryType() {
    return accessoryType;
  }
  public void setAccessoryType(String accessoryType) {
    this.accessoryType = accessoryType;
  }

  public Long getActionNuanceInitializationTime() {
    return actionNuanceInitializationTime;
  }
  public void setActionNuanceInitializationTime(Long actionNuanceInitializationTime) {
    this.actionNuanceInitializationTime = actionNuanceInitializationTime;
  }

  public Long getActionNuanceRecognitionTime() {
    return actionNuanceRecognitionTime;
  }
  public void setActionNuanceRecognitionTime(Long actionNuanceRecognitionTime) {
    this.actionNuanceRecognitionTime = actionNuanceRecognitionTime;
  }

  /**
   * Returns null when unset, and using the result directly in an if condition unboxes it and
   * throws NullPointerException in that case.
   */
  public Boolean getBackgrounded() {
    return backgrounded;
  }
  public void setBackgrounded(Boolean backgrounded) {
    this.backgrounded = backgrounded;
  }

  public Long getImageLoadTime() {
    return imageLoadTime;
  }
  public void setImageLoadTime(Long imageLoadTime) {
    this.imageLoadTime = imageLoadTime;
  }

  public Long getMoreInfoLoadTime() {
    return moreInfoLoadTime;
  }
  public void setMoreInfoLoadTime(Long moreInfoLoadTime) {
    this.moreInfoLoadTime = moreInfoLoadTime;
  }

  public String getNetworkType() {
    return networkType;
  }
  public void setNetworkType(String networkType) {
    this.networkType = networkType;
  }

  public Long getPromptNuanceInitializationTime() {
    return promptNuanceInitializationTime;
  }
  public void setPromptNuanceInitializationTime(Long promptNuanceInitializationTime) {
    this.promptNuanceInitializationTime = promptNuanceInitializationTime;
  }

  public Long getPromptLoadTime() {
    return promptLoadTime;
  }
  public void setPromptLoadTime(Long promptLoadTime) {
    this.promptLoadTime = promptLoadTime;
  }

  public Long getPromptNuanceRecognitionTime() {
    return promptNuanceRecognitionTime;
  }
  public void setPromptNuanceRecognitionTime(Long promptNuanceRecognitionTime) {
    this.promptNuanceRecognitionTime = promptNuanceRecognitionTime;
  }

  public Long getTotalLoadTime() {
    return totalLoadTime;
  }
  public void setTotalLoadTime(Long totalLoadTime) {
    this.totalLoadTime = totalLoadTime;
  }

  public Boolean getMoreInfoUtteranceAccepted() {
    return moreInfoUtteranceAccepted;
  }
  public void setMoreInfoUtteranceAccepted(Boolean moreInfoUtteranceAccepted) {
    this.moreInfoUtteranceAccepted = moreInfoUtteranceAccepted;
  }

  public String getMoreInfoUtterance() {
    return moreInfoUtterance;
  }
  public void setMoreInfoUtterance(String moreInfoUtterance) {
    this.moreInfoUtterance = moreInfoUtterance;
  }

  public Boolean getActionUttered() {
    return actionUttered;
  }
  public void setActionUttered(Boolean actionUttered) {
    this.actionUttered = actionUttered;
  }

  public Boolean getActionUtteranceAccepted() {
    return actionUtteranceAccepted;
  }
  public void setActionUtteranceAccepted(Boolean actionUtteranceAccepted) {
    this.actionUtteranceAccepted = actionUtteranceAccepted;
  }

  public String getActionUtterance() {
    return actionUtterance;
  }
  public void setActionUtterance(String actionUtterance) {
    this.actionUtterance = actionUtterance;
  }

  public String getAsr() {
    return asr;
  }
  public void setAsr(String asr) {
    this.asr = asr;
  }

  public String getAudioRoute() {
    return audioRoute;
  }
  public void setAudioRoute(String audioRoute) {
    this.audioRoute = audioRoute;
  }

  /**
   * Assigning the result to an int unboxes it, which throws NullPointerException when confidence
   * was never set.
   */
  public Integer getConfidence() {
    return confidence;
  }
  public void setConfidence(Integer confidence) {
    this.confidence = confidence;
  }

  @Override
  public String toString()  {
    // Prints all nineteen fields in declaration order, with null for unset ones. Inside
    // AdResponseCall.toString this text appears without extra indentation.
    StringBuilder sb = new StringBuilder();
    sb.append("class Diagnostics {\n");
    
    sb.append("  accessoryType: ").append(accessoryType).append("\n");
    sb.append("  actionNuanceInitializationTime: ").append(actionNuanceInitializationTime).append("\n");
    sb.append("  actionNuanceRecognitionTime: ").append(actionNuanceRecognitionTime).append("\n");
    sb.append("  backgrounded: ").append(backgrounded).append("\n");
    sb.append("  imageLoadTime: ").append(imageLoadTime).append("\n");
    sb.append("  moreInfoLoadTime: ").append(moreInfoLoadTime).append("\n");
    sb.append("  networkType: ").append(networkType).append("\n");
    sb.append("  promptNuanceInitializationTime: ").append(promptNuanceInitializationTime).append("\n");
    sb.append("  promptLoadTime: ").append(promptLoadTime).append("\n");
    sb.append("  promptNuanceRecognitionTime: ").append(promptNuanceRecognitionTime).append("\n");
    sb.append("  totalLoadTime: ").append(totalLoadTime).append("\n");
    sb.append("  moreInfoUtteranceAccepted: ").append(moreInfoUtteranceAccepted).append("\n");
    sb.append("  moreInfoUtterance: ").append(moreInfoUtterance).append("\n");
    sb.append("  actionUttered: ").append(actionUttered).append("\n");
    sb.append("  actionUtteranceAccepted: ").append(actionUtteranceAccepted).append("\n");
    sb.append("  actionUtterance: ").append(actionUtterance).append("\n");
    sb.append("  asr: ").append(asr).append("\n");
    sb.append("  audioRoute: ").append(audioRoute).append("\n");
    sb.append("  confidence: ").append(confidence).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
