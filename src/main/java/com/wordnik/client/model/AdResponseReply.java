/*
 * Jackson fills the two members from the success and errorMessage JSON fields; a field the reply
 * leaves out keeps its member null, and toString prints both for logs.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the ad_response call.
 **/
public class AdResponseReply  {
  /**
   * A Boolean rather than a boolean, so a missing field reads as null, not false.
   */
  @JsonProperty("success")
  private Boolean success = null;

  @JsonProperty("errorMessage")
  private String errorMessage = null;

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AdResponseReply {\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("  errorMessage: ").append(errorMessage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
