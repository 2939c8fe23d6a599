/*
 * Groups a list of ConfigValue entries with two string identifiers in a Jackson-mapped bean.
 * Setters store values as given, and getters return them unchanged.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DfpAdRequest {
  
  /**
   * Starts as an empty list, so getParameters is non-null until null is set. The getter hands out
   * this same list, so callers can add entries in place.
   */
  @JsonProperty("parameters")
  private List<ConfigValue> parameters = new ArrayList<ConfigValue>();
  
  @JsonProperty("networkId")
  private String networkId = null;
  
  @JsonProperty("adUnit")
  private String adUnit = null;
  

  public String getAdUnit() {
    return adUnit;
  }
  public void setAdUnit(String adUnit) {
    this.adUnit = adUnit;
  }

  public String getNetworkId() {
    return networkId;
  }
  public void setNetworkId(String networkId) {
    this.networkId = networkId;
  }

  public List<ConfigValue> getParameters() {
    return parameters;
  }
  public void setParameters(List<ConfigValue> parameters) {
    this.parameters = parameters;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DfpAdRequest {\n");
    
    // The entries print inside List's bracketed, comma-separated form, each through its own
    // toString.
    sb.append("  parameters: ").append(parameters).append("\n");
    sb.append("  networkId: ").append(networkId).append("\n");
    sb.append("  adUnit: ").append(adUnit).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
