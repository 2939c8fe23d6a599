package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the terminate call.
 **/
public class TerminateReply  {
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
    sb.append("class TerminateReply {\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("  errorMessage: ").append(errorMessage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
