/*
 * Holds speech configuration values that Jackson maps to and from JSON through the @JsonProperty
 * name on each private field, with the speechStartThreshold key holding a nested
 * SpeechStartThreshold object. Every field starts as null, so a key missing from the JSON stays
 * null after binding. The getters and setters only read and write the fields and do no validation.
 * toString lists every field for logging.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Speech configuration parameters
 **/

public class XVRSpeechConfig  {
  
  /**
   * Nested object; its own toString text is embedded in this class's toString output.
   */
  @JsonProperty("speechStartThreshold")
  private SpeechStartThreshold speechStartThreshold = null;

  @JsonProperty("confidenceThreshold")
  private Integer confidenceThreshold = null;

  @JsonProperty("endingSilence")
  private Integer endingSilence = null;

  @JsonProperty("maxInitialSilence")
  private Integer maxInitialSilence = null;

  @JsonProperty("maxServerResponseTimeout")
  private Integer maxServerResponseTimeout = null;

  @JsonProperty("maxSpeechDuration")
  private Integer maxSpeechDuration = null;

  /**
   * Jackson binds by the exact annotation string, so this key must match the JSON spelling as it
   * stands, and changing it stops the value from binding.
   */
  @JsonProperty("sppechAcceptanceThreshold")
  private Double sppechAcceptanceThreshold = null;
  /**
   * Get confidenceThreshold
   * @return confidenceThreshold
  **/
  public Integer getConfidenceThreshold() {
    // Returns a boxed Integer that is null when the key was absent, so unboxing it into an int
    // throws NullPointerException; callers should check for null first.
    return confidenceThreshold;
  }
  /**
   * Get endingSilence
   * @return endingSilence
  **/
  public Integer getEndingSilence() {
    return endingSilence;
  }
  /**
   * Get maxInitialSilence
   * @return maxInitialSilence
  **/
  public Integer getMaxInitialSilence() {
    return maxInitialSilence;
  }
  /**
   * Get maxServerResponseTimeout
   * @return maxServerResponseTimeout
  **/
  public Integer getMaxServerResponseTimeout() {
    return maxServerResponseTimeout;
  }
  /**
   * Get maxSpeechDuration
   * @return maxSpeechDuration
  **/
  public Integer getMaxSpeechDuration() {
    return maxSpeechDuration;
  }
  /**
   * Get speechStartThreshold
   * @return speechStartThreshold
  **/
  public SpeechStartThreshold getSpeechStartThreshold() {
    return speechStartThreshold;
  }
  /**
   * Get sppechAcceptanceThreshold
   * @return sppechAcceptanceThreshold
  **/
  public Double getSppechAcceptanceThreshold() {
    // Like the Integer getters, this returns null when unset, so check for null before unboxing it
    // into a double.
    return sppechAcceptanceThreshold;
  }
  /**
   * Set confidenceThreshold
   * @param confidenceThreshold confidenceThreshold
   */
  public void setConfidenceThreshold(Integer confidenceThreshold) {
    this.confidenceThreshold = confidenceThreshold;
  }
  /**
   * Set endingSilence
   * @param endingSilence endingSilence
   */
  public void setEndingSilence(Integer endingSilence) {
    this.endingSilence = endingSilence;
  }
  /**
   * Set maxInitialSilence
   * @param maxInitialSilence maxInitialSilence
   */
  public void setMaxInitialSilence(Integer maxInitialSilence) {
    this.maxInitialSilence = maxInitialSilence;
  }
  /**
   * Set maxServerResponseTimeout
   * @param maxServerResponseTimeout maxServerResponseTimeout
   */
  public void setMaxServerResponseTimeout(Integer maxServerResponseTimeout) {
    this.maxServerResponseTimeout = maxServerResponseTimeout;
  }
  /**
   * Set maxSpeechDuration
   * @param maxSpeechDuration maxSpeechDuration
   */
  public void setMaxSpeechDuration(Integer maxSpeechDuration) {
    this.maxSpeechDuration = maxSpeechDuration;
  }
  /**
   * Set speechStartThreshold
   * @param speechStartThreshold speechStartThreshold
   */
  public void setSpeechStartThreshold(SpeechStartThreshold speechStartThreshold) {
    // Stores the given reference itself, so later changes to that SpeechStartThreshold show
    // through this object.
    this.speechStartThreshold = speechStartThreshold;
  }
  /**
   * Set sppechAcceptanceThreshold
   * @param sppechAcceptanceThreshold sppechAcceptanceThreshold
   */
  public void setSppechAcceptanceThreshold(Double sppechAcceptanceThreshold) {
    this.sppechAcceptanceThreshold = sppechAcceptanceThreshold;
  }

  /**
   * Lines come out in field declaration order, one per field, each ending in a newline.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class XVRSpeechConfig {\n");
    
    // append(Object) goes through String.valueOf, so a null field prints "null" and a set one
    // inserts the nested multi-line text without extra indentation.
    sb.append("  speechStartThreshold: ").append(speechStartThreshold).append("\n");
    sb.append("  confidenceThreshold: ").append(confidenceThreshold).append("\n");
    sb.append("  endingSilence: ").append(endingSilence).append("\n");
    sb.append("  maxInitialSilence: ").append(maxInitialSilence).append("\n");
    sb.append("  maxServerResponseTimeout: ").append(maxServerResponseTimeout).append("\n");
    sb.append("  maxSpeechDuration: ").append(maxSpeechDuration).append("\n");
    sb.append("  sppechAcceptanceThreshold: ").append(sppechAcceptanceThreshold).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
