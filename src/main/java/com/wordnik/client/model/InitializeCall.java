/*
 * Bundles two key strings, two version strings, a timezone, two flags and three nested objects
 * (location, user, device) in one Jackson-mapped bean. Each nested object is written under its own
 * key through its own mapping. toString prints them through their own toString.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InitializeCall {
  
  /**
   * The nested objects start as null, and toString then prints the word null rather than calling
   * into the nested type.
   */
  @JsonProperty("location")
  private XSCoordinates location = null;
  
  @JsonProperty("applicationKey")
  private String applicationKey = null;
  
  /**
   * The flags are boxed, so an unset flag is null and distinct from false; code that tests one in
   * a condition must handle null first.
   */
  @JsonProperty("debugEnabled")
  private Boolean debugEnabled = null;
  
  @JsonProperty("user")
  private InitializeUser user = null;
  
  @JsonProperty("apiKey")
  private String apiKey = null;
  
  @JsonProperty("pluginVersion")
  private String pluginVersion = null;
  
  @JsonProperty("xappAdsEnabled")
  private Boolean xappAdsEnabled = null;
  
  /**
   * Stored as a raw String, with no parsing or format check.
   */
  @JsonProperty("timezone")
  private String timezone = null;
  
  @JsonProperty("apiVersion")
  private String apiVersion = null;
  
  /**
   * Device is the bean defined alongside, so its three strings are written as a nested JSON object
   * under this key.
   */
  @JsonProperty("device")
  private Device device = null;
  

  public String getApiKey() {
    return apiKey;
  }
  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public String getApiVersion() {
    return apiVersion;
  }
  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public String getApplicationKey() {
    return applicationKey;
  }
  public void setApplicationKey(String applicationKey) {
    this.applicationKey = applicationKey;
  }

  public Boolean getDebugEnabled() {
    return debugEnabled;
  }
  public void setDebugEnabled(Boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  public Device getDevice() {
    return device;
  }
  public void setDevice(Device device) {
    this.device = device;
  }

  public XSCoordinates getLocation() {
    return location;
  }
  public void setLocation(XSCoordinates location) {
    this.location = location;
  }

  public String getPluginVersion() {
    return pluginVersion;
  }
  public void setPluginVersion(String pluginVersion) {
    this.pluginVersion = pluginVersion;
  }

  public String getTimezone() {
    return timezone;
  }
  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public InitializeUser getUser() {
    return user;
  }
  public void setUser(InitializeUser user) {
    this.user = user;
  }

  public Boolean getXappAdsEnabled() {
    return xappAdsEnabled;
  }
  public void setXappAdsEnabled(Boolean xappAdsEnabled) {
    this.xappAdsEnabled = xappAdsEnabled;
  }

  @Override
  public String toString()  {
    // Prints the fields in declaration order, which differs from the alphabetical order of the
    // accessors.
    StringBuilder sb = new StringBuilder();
    sb.append("class InitializeCall {\n");
    
    sb.append("  location: ").append(location).append("\n");
    sb.append("  applicationKey: ").append(applicationKey).append("\n");
    sb.append("  debugEnabled: ").append(debugEnabled).append("\n");
    sb.append("  user: ").append(user).append("\n");
    sb.append("  apiKey: ").append(apiKey).append("\n");
    sb.append("  pluginVersion: ").append(pluginVersion).append("\n");
    sb.append("  xappAdsEnabled: ").append(xappAdsEnabled).append("\n");
    sb.append("  timezone: ").append(timezone).append("\n");
    sb.append("  apiVersion: ").append(apiVersion).append("\n");
    sb.append("  device: ").append(device).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
