package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Speech start Threshold configuration keyed to route.
 **/

public class SpeechStartThreshold  {
  
  /**
   * Each threshold is a nullable Double, and null means no value was given for that route.
   * Unboxing a null result into a double throws NullPointerException.
   */
  @JsonProperty("defaultRoute")
  private Double defaultRoute = null;

  /**
   * These two JSON keys start with a capital letter. The annotation keeps that exact spelling, and
   * the Java field and parameter names mirror it.
   */
  @JsonProperty("MicrophoneBuiltIn")
  private Double MicrophoneBuiltIn = null;

  @JsonProperty("MicrophoneWired")
  private Double MicrophoneWired = null;
  /**
   * Get defaultRoute
   * @return defaultRoute
  **/
  public Double getDefaultRoute() {
    return defaultRoute;
  }
  /**
   * Get MicrophoneBuiltIn
   * @return MicrophoneBuiltIn
  **/
  public Double getMicrophoneBuiltIn() {
    return MicrophoneBuiltIn;
  }
  /**
   * Get MicrophoneWired
   * @return MicrophoneWired
  **/
  public Double getMicrophoneWired() {
    return MicrophoneWired;
  }
  /**
   * Set defaultRoute
   * @param defaultRoute defaultRoute
   */
  public void setDefaultRoute(Double defaultRoute) {
    this.defaultRoute = defaultRoute;
  }
  /**
   * Set MicrophoneBuiltIn
   * @param MicrophoneBuiltIn MicrophoneBuiltIn
   */
  public void setMicrophoneBuiltIn(Double MicrophoneBuiltIn) {
    this.MicrophoneBuiltIn = MicrophoneBuiltIn;
  }
  /**
   * Set MicrophoneWired
   * @param MicrophoneWired MicrophoneWired
   */
  public void setMicrophoneWired(Double MicrophoneWired) {
    this.MicrophoneWired = MicrophoneWired;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SpeechStartThreshold {\n");
    
    sb.append("  defaultRoute: ").append(defaultRoute).append("\n");
    sb.append("  MicrophoneBuiltIn: ").append(MicrophoneBuiltIn).append("\n");
    sb.append("  MicrophoneWired: ").append(MicrophoneWired).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
