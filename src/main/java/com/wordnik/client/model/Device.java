/*
 * Carries three string fields for a device, each bound to a JSON key of the same name by
 * @JsonProperty, with getters and setters that only store and return values and check nothing.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Device {
  
  @JsonProperty("deviceId")
  private String deviceId = null;
  
  @JsonProperty("carrier")
  private String carrier = null;
  
  @JsonProperty("deviceType")
  private String deviceType = null;
  

  public String getCarrier() {
    return carrier;
  }
  public void setCarrier(String carrier) {
    this.carrier = carrier;
  }

  public String getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getDeviceType() {
    return deviceType;
  }
  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  @Override
  public String toString()  {
    // Prints the fields in declaration order, not the alphabetical order of the accessors; unset
    // fields appear as null.
    StringBuilder sb = new StringBuilder();
    sb.append("class Device {\n");
    
    sb.append("  deviceId: ").append(deviceId).append("\n");
    sb.append("  carrier: ").append(carrier).append("\n");
    sb.append("  deviceType: ").append(deviceType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
