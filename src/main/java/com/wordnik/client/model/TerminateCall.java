/*
 * Jackson writes the single member under the JSON name sessionKey; it stays null until
 * setSessionKey is called, and toString prints it, null included.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the terminate call: the session to end.
 **/
public class TerminateCall  {
  /**
   * Stored as given, with no check for empty text.
   */
  @JsonProperty("sessionKey")
  private String sessionKey = null;

  public String getSessionKey() {
    return sessionKey;
  }

  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminateCall {\n");
    sb.append("  sessionKey: ").append(sessionKey).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
