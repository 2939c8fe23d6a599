/*
 * Wraps a single deferredResponseKey string in a Jackson-mapped bean, with a getter, a setter and
 * a toString that prints the key, or null when it is unset.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeferredAdCompleteCall {
  
  @JsonProperty("deferredResponseKey")
  private String deferredResponseKey = null;
  

  public String getDeferredResponseKey() {
    return deferredResponseKey;
  }
  public void setDeferredResponseKey(String deferredResponseKey) {
    this.deferredResponseKey = deferredResponseKey;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeferredAdCompleteCall {\n");
    
    sb.append("  deferredResponseKey: ").append(deferredResponseKey).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
