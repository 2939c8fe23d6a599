/*
 * Holds the two coordinates as boxed Doubles mapped to the latitude and longitude JSON fields;
 * null marks an unset value, distinct from 0.0, and toString prints it as null.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Latitude and longitude sent with the initialize call.
 **/
public class XSCoordinates  {
  /**
   * No range is checked, so values outside ±90 or ±180 degrees are kept as given.
   */
  @JsonProperty("latitude")
  private Double latitude = null;

  @JsonProperty("longitude")
  private Double longitude = null;

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class XSCoordinates {\n");
    sb.append("  latitude: ").append(latitude).append("\n");
    sb.append("  longitude: ").append(longitude).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
