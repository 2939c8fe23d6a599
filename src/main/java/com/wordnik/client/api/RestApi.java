/*
 * Sends POST requests carrying a caller-supplied body string to four session endpoints under one
 * base URL, and gets typed replies back. Each request method builds its path and fresh parameter
 * maps, then hands them, with basePath and the expected reply class, to the ApiInvoker fetched
 * when the object is constructed; that invoker does the transport and decoding.
 */
package com.wordnik.client.api;

import com.wordnik.client.ApiInvoker;
import com.wordnik.client.model.AdRequestReply;
import com.wordnik.client.model.AdResponseReply;
import com.wordnik.client.model.InitializeReply;
import com.wordnik.client.model.TerminateReply;

import java.util.HashMap;
import java.util.Map;

public class RestApi {
  /**
   * Read on every request, so a change through setBasePath applies to all later calls made by this
   * object.
   */
  String basePath = "http://localhost:9000";
  ApiInvoker apiInvoker = ApiInvoker.getInstance();
  String TAG = "vallelin." + RestApi.class.getName();

  /**
   * Goes through getInvoker, so the header is set on the invoker this object sends with, not on
   * any per-call map.
   */
  public void addHeader(String key, String value) {
    getInvoker().addDefaultHeader(key, value);
  }

  public AdRequestReply adRequest (String body) {
    // The path holds no {format} placeholder, so replaceAll returns it unchanged.
    String path = "/rest/xapp_session/ad_request".replaceAll("\\{format\\}","json");

    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, AdRequestReply.class);
  }
  /**
   * Posts to the same endpoint as adRequest but lets the caller add query parameters. A null map
   * becomes an empty one; otherwise the caller's own map object is passed on.
   */
  public AdRequestReply vastAdRequest (String body, Map<String, String> queryParams) {
    String path = "/rest/xapp_session/ad_request".replaceAll("\\{format\\}","json");

    if (queryParams == null) {
    	queryParams = new HashMap<String, String>();
    }
    Map<String, String> headerParams = new HashMap<String, String>();

    return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, AdRequestReply.class);
  }
  public AdResponseReply adResponse (String body) {
    String path = "/rest/xapp_session/ad_response".replaceAll("\\{format\\}","json");

    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, AdResponseReply.class);
  }
  public String getBasePath() {
    return basePath;
  }
  public ApiInvoker getInvoker() {
    return apiInvoker;
  }
  public InitializeReply initialize (String body) {
    String path = "/rest/xapp_session/initialize".replaceAll("\\{format\\}","json");

    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, InitializeReply.class);
  }
  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }
  public TerminateReply terminate (String body) {
    String path = "/rest/xapp_session/terminate".replaceAll("\\{format\\}","json");

    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, TerminateReply.class);
  }
  
}
