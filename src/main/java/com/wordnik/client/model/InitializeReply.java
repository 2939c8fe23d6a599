package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Initialization Reply
 **/

public class InitializeReply  {
  
  /**
   * Every field is a boxed type that starts at null. After Jackson reads a reply, null means the
   * key was absent or sent as null. The annotation strings fix the JSON keys, whatever the Java
   * field names are.
   */
  @JsonProperty("debugEnabled")
  private Boolean debugEnabled = null;

  @JsonProperty("sessionKey")
  private String sessionKey = null;

  @JsonProperty("busyCueUrl")
  private String busyCueUrl = null;

  @JsonProperty("introductoryCueUrl")
  private String introductoryCueUrl = null;

  @JsonProperty("listeningStartCueUrl")
  private String listeningStartCueUrl = null;

  @JsonProperty("listeningEndCueUrl")
  private String listeningEndCueUrl = null;

  @JsonProperty("recognitionFailureCueUrl")
  private String recognitionFailureCueUrl = null;

  @JsonProperty("recognitionSuccessCueUrl")
  private String recognitionSuccessCueUrl = null;

  @JsonProperty("speechConfig")
  private XVRSpeechConfig speechConfig = null;

  /**
   * errorMessage and errorCode are plain strings, and this class does not link them to success.
   * Any combination of the three can arrive.
   */
  @JsonProperty("errorMessage")
  private String errorMessage = null;

  @JsonProperty("errorCode")
  private String errorCode = null;

  @JsonProperty("success")
  private Boolean success = null;
  /**
   * Get busyCueUrl
   * @return busyCueUrl
  **/
  public String getBusyCueUrl() {
    return busyCueUrl;
  }
  /**
   * Get debugEnabled
   * @return debugEnabled
  **/
  public Boolean getDebugEnabled() {
    // May return null, like getSuccess. Unboxing a null straight into a boolean throws
    // NullPointerException.
    return debugEnabled;
  }
  /**
   * Get errorCode
   * @return errorCode
  **/
  public String getErrorCode() {
    return errorCode;
  }
  /**
   * Get errorMessage
   * @return errorMessage
  **/
  public String getErrorMessage() {
    return errorMessage;
  }
  /**
   * Get introductoryCueUrl
   * @return introductoryCueUrl
  **/
  public String getIntroductoryCueUrl() {
    return introductoryCueUrl;
  }
  /**
   * Get listeningEndCueUrl
   * @return listeningEndCueUrl
  **/
  public String getListeningEndCueUrl() {
    return listeningEndCueUrl;
  }
  /**
   * Get listeningStartCueUrl
   * @return listeningStartCueUrl
  **/
  public String getListeningStartCueUrl() {
    return listeningStartCueUrl;
  }
  /**
   * Get recognitionFailureCueUrl
   * @return recognitionFailureCueUrl
  **/
  public String getRecognitionFailureCueUrl() {
    return recognitionFailureCueUrl;
  }
  /**
   * Get recognitionSuccessCueUrl
   * @return recognitionSuccessCueUrl
  **/
  public String getRecognitionSuccessCueUrl() {
    return recognitionSuccessCueUrl;
  }
  /**
   * The session key for the current session
   * @return sessionKey
  **/
  public String getSessionKey() {
    return sessionKey;
  }
  /**
   * Get speechConfig
   * @return speechConfig
  **/
  public XVRSpeechConfig getSpeechConfig() {
    return speechConfig;
  }
  /**
   * Get success
   * @return success
  **/
  public Boolean getSuccess() {
    // May return null when the reply omits the key. Writing if (getSuccess()) then throws
    // NullPointerException, so check for null first.
    return success;
  }
  /**
   * Set busyCueUrl
   * @param busyCueUrl busyCueUrl
   */
  public void setBusyCueUrl(String busyCueUrl) {
    this.busyCueUrl = busyCueUrl;
  }
  /**
   * Set debugEnabled
   * @param debugEnabled debugEnabled
   */
  public void setDebugEnabled(Boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }
  /**
   * Set errorCode
   * @param errorCode errorCode
   */
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
  /**
   * Set errorMessage
   * @param errorMessage errorMessage
   */
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  /**
   * Set introductoryCueUrl
   * @param introductoryCueUrl introductoryCueUrl
   */
  public void setIntroductoryCueUrl(String introductoryCueUrl) {
    this.introductoryCueUrl = introductoryCueUrl;
  }
  /**
   * Set listeningEndCueUrl
   * @param listeningEndCueUrl listeningEndCueUrl
   */
  public void setListeningEndCueUrl(String listeningEndCueUrl) {
    this.listeningEndCueUrl = listeningEndCueUrl;
  }
  /**
   * Set listeningStartCueUrl
   * @param listeningStartCueUrl listeningStartCueUrl
   */
  public void setListeningStartCueUrl(String listeningStartCueUrl) {
    this.listeningStartCueUrl = listeningStartCueUrl;
  }
  /**
   * Set recognitionFailureCueUrl
   * @param recognitionFailureCueUrl recognitionFailureCueUrl
   */
  public void setRecognitionFailureCueUrl(String recognitionFailureCueUrl) {
    this.recognitionFailureCueUrl = recognitionFailureCueUrl;
  }
  /**
   * Set recognitionSuccessCueUrl
   * @param recognitionSuccessCueUrl recognitionSuccessCueUrl
   */
  public void setRecognitionSuccessCueUrl(String recognitionSuccessCueUrl) {
    this.recognitionSuccessCueUrl = recognitionSuccessCueUrl;
  }
  /**
   * The session key for the current session
   * @param sessionKey sessionKey
   */
  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }
  /**
   * Set speechConfig
   * @param speechConfig speechConfig
   */
  public void setSpeechConfig(XVRSpeechConfig speechConfig) {
    this.speechConfig = speechConfig;
  }
  /**
   * Set success
   * @param success success
   */
  public void setSuccess(Boolean success) {
    this.success = success;
  }

  /**
   * Lists every field, one per line, in declaration order. Null fields print as the text null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InitializeReply {\n");
    
    sb.append("  debugEnabled: ").append(debugEnabled).append("\n");
    sb.append("  sessionKey: ").append(sessionKey).append("\n");
    sb.append("  busyCueUrl: ").append(busyCueUrl).append("\n");
    sb.append("  introductoryCueUrl: ").append(introductoryCueUrl).append("\n");
    sb.append("  listeningStartCueUrl: ").append(listeningStartCueUrl).append("\n");
    sb.append("  listeningEndCueUrl: ").append(listeningEndCueUrl).append("\n");
    sb.append("  recognitionFailureCueUrl: ").append(recognitionFailureCueUrl).append("\n");
    sb.append("  recognitionSuccessCueUrl: ").append(recognitionSuccessCueUrl).append("\n");
    // The nested config prints through XVRSpeechConfig.toString, so its block keeps its own layout
    // and is not indented further. When absent, this line reads null.
    sb.append("  speechConfig: ").append(speechConfig).append("\n");
    sb.append("  errorMessage: ").append(errorMessage).append("\n");
    sb.append("  errorCode: ").append(errorCode).append("\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
