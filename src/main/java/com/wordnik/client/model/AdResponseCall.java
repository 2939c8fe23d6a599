/*
 * Holds the fields of one ad response as a plain bean that Jackson maps to and from JSON, with
 * each private field bound to its key by @JsonProperty. Jackson or a caller fills it through the
 * implicit no-argument constructor and the setters, and reads it back through the getters. No
 * method checks or links values, so any field except imageDismissed may stay null. toString lists
 * every field in declaration order and embeds the text of the nested Diagnostics object.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so Java's implicit public no-argument constructor is the one Jackson
 * uses, and the field initializers run there, which gives the two lists their empty defaults.
 */
public class AdResponseCall {
  
  /**
   * The String and Boolean fields start as null, so null means the value was never set or arrived
   * as null, not an empty string or false.
   */
  @JsonProperty("errorMessage")
  private String errorMessage = null;
  
  @JsonProperty("errorCode")
  private String errorCode = null;
  
  @JsonProperty("requestKey")
  private String requestKey = null;
  
  /**
   * Starts as an empty ArrayList, so getActionText is non-null until a setter or the input stores
   * null here; moreInfoText below follows the same rule.
   */
  @JsonProperty("actionText")
  private List<String> actionText = new ArrayList<String>();
  
  @JsonProperty("actionType")
  private String actionType = null;
  
  @JsonProperty("callType")
  private String callType = null;
  
  @JsonProperty("moreInfoText")
  private List<String> moreInfoText = new ArrayList<String>();
  
  @JsonProperty("moreInfoUttered")
  private Boolean moreInfoUttered = null;
  
  @JsonProperty("deferred")
  private Boolean deferred = null;
  
  @JsonProperty("success")
  private Boolean success = null;
  
  /**
   * Kept as the raw String; nothing here parses it or checks its format.
   */
  @JsonProperty("responseTimestamp")
  private String responseTimestamp = null;
  
  @JsonProperty("canceled")
  private Boolean canceled = null;
  
  @JsonProperty("cancellationMethod")
  private String cancellationMethod = null;
  
  @JsonProperty("cancellationDetails")
  private String cancellationDetails = null;
  
  @JsonProperty("touchClicked")
  private Boolean touchClicked = null;
  
  @JsonProperty("sessionKey")
  private String sessionKey = null;
  
  @JsonProperty("callPhoneNumber")
  private String callPhoneNumber = null;
  
  @JsonProperty("email")
  private String email = null;
  
  @JsonProperty("adId")
  private String adId = null;
  
  /**
   * Nested bean that Jackson fills from the object under this key.
   */
  @JsonProperty("diagnostics")
  private Diagnostics diagnostics = null;
  
  /**
   * The only primitive field, so it is never null and reads false when unset or absent from the
   * input; an unset value cannot be told apart from false.
   */
  @JsonProperty("imageDismissed")
  private boolean imageDismissed = false;
  

  /**
   * Returns the stored list itself rather than a copy, so adding to it changes this object.
   */
  public List<String> getActionText() {
    return actionText;
  }
  /**
   * Keeps the caller's reference as given, so later changes to that list show here; passing null
   * replaces the empty default.
   */
  public void setActionText(List<String> actionText) {
    this.actionText = actionText;
  }

  public String getActionType() {
    return actionType;
  }
  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  public String getAdId() {
    return adId;
  }
  public void setAdId(String adId) {
    this.adId = adId;
  }

  public String getCallPhoneNumber() {
    return callPhoneNumber;
  }
  public void setCallPhoneNumber(String callPhoneNumber) {
    this.callPhoneNumber = callPhoneNumber;
  }

  public String getCallType() {
    return callType;
  }
  public void setCallType(String callType) {
    this.callType = callType;
  }

  public Boolean getCanceled() {
    return canceled;
  }
  public void setCanceled(Boolean canceled) {
    this.canceled = canceled;
  }

  public String getCancellationDetails() {
    return cancellationDetails;
  }
  public void setCancellationDetails(String cancellationDetails) {
    this.cancellationDetails = cancellationDetails;
  }

  public String getCancellationMethod() {
    return cancellationMethod;
  }
  public void setCancellationMethod(String cancellationMethod) {
    this.cancellationMethod = cancellationMethod;
  }

  public Boolean getDeferred() {
    return deferred;
  }
  public void setDeferred(Boolean deferred) {
    this.deferred = deferred;
  }

  public Diagnostics getDiagnostics() {
    return diagnostics;
  }
  public void setDiagnostics(Diagnostics diagnostics) {
    this.diagnostics = diagnostics;
  }

  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }

  public String getErrorCode() {
    return errorCode;
  }
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Named with is because the field is a primitive boolean; the bean property is still
   * imageDismissed, matching the JSON key.
   */
  public boolean isImageDismissed() {
    return imageDismissed;
  }
  public void setImageDismissed(boolean imageDismissed) {
    this.imageDismissed = imageDismissed;
  }

  public List<String> getMoreInfoText() {
    return moreInfoText;
  }
  public void setMoreInfoText(List<String> moreInfoText) {
    this.moreInfoText = moreInfoText;
  }

  public Boolean getMoreInfoUttered() {
    return moreInfoUttered;
  }
  public void setMoreInfoUttered(Boolean moreInfoUttered) {
    this.moreInfoUttered = moreInfoUttered;
  }

  public String getRequestKey() {
    return requestKey;
  }
  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  public String getResponseTimestamp() {
    return responseTimestamp;
  }
  public void setResponseTimestamp(String responseTimestamp) {
    this.responseTimestamp = responseTimestamp;
  }

  public String getSessionKey() {
    return sessionKey;
  }
  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  public Boolean getSuccess() {
    return success;
  }
  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Boolean getTouchClicked() {
    return touchClicked;
  }
  public void setTouchClicked(Boolean touchClicked) {
    this.touchClicked = touchClicked;
  }

  @Override
  public String toString()  {
    // StringBuilder.append writes the text null for a null field, and lists print in List form,
    // for example [Call now, Visit site].
    StringBuilder sb = new StringBuilder();
    sb.append("class AdResponseCall {\n");
    
    sb.append("  errorMessage: ").append(errorMessage).append("\n");
    sb.append("  errorCode: ").append(errorCode).append("\n");
    sb.append("  requestKey: ").append(requestKey).append("\n");
    sb.append("  actionText: ").append(actionText).append("\n");
    sb.append("  actionType: ").append(actionType).append("\n");
    sb.append("  callType: ").append(callType).append("\n");
    sb.append("  moreInfoText: ").append(moreInfoText).append("\n");
    sb.append("  moreInfoUttered: ").append(moreInfoUttered).append("\n");
    sb.append("  deferred: ").append(deferred).append("\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("  responseTimestamp: ").append(responseTimestamp).append("\n");
    sb.append("  canceled: ").append(canceled).append("\n");
    sb.append("  cancellationMethod: ").append(cancellationMethod).append("\n");
    sb.append("  cancellationDetails: ").append(cancellationDetails).append("\n");
    sb.append("  touchClicked: ").append(touchClicked).append("\n");
    sb.append("  sessionKey: ").append(sessionKey).append("\n");
    sb.append("  callPhoneNumber: ").append(callPhoneNumber).append("\n");
    sb.append("  email: ").append(email).append("\n");
    sb.append("  adId: ").append(adId).append("\n");
    // Diagnostics.toString is inserted as is: its header follows this label, its lines keep only
    // their own two-space indent, and its trailing newline plus this one leave a blank line before
    // imageDismissed.
    sb.append("  diagnostics: ").append(diagnostics).append("\n");
    sb.append("  imageDismissed: ").append(imageDismissed).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
