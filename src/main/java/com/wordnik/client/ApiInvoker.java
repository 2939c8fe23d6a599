/*
 * Keeps one shared instance; invokeAPI appends an encoded query string to host and path, posts the
 * body, and reads the reply text into the class asked for, or returns null on an empty reply.
 */
package com.wordnik.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import vallelin.sdk.util.NetworkUtil;

/**
 * Posts a JSON body to the ads service through NetworkUtil and maps the JSON reply into a model
 * class with JsonUtil's mapper.
 */
public class ApiInvoker {
  private static ApiInvoker INSTANCE = new ApiInvoker();
  private Map<String, String> defaultHeaderMap = new HashMap<String, String>();

  public static ApiInvoker getInstance() {
    return INSTANCE;
  }

  public void addDefaultHeader(String key, String value) {
    defaultHeaderMap.put(key, value);
  }

  public <T> T invokeAPI(String host, String path, String method, Map<String, String> queryParams, String body,
      Map<String, String> headerParams, Class<T> cls) {
    StringBuilder url = new StringBuilder(host).append(path);
    // Entries with a null value are skipped, and the separator turns to & after the first one
    // written: host h, path /p and params a=1, b=null, c=x y give h/p?a=1&c=x+y, in the map's own
    // iteration order.
    if (queryParams != null) {
      String separator = "?";
      for (Map.Entry<String, String> param : queryParams.entrySet()) {
        if (param.getValue() != null) {
          url.append(separator).append(escape(param.getKey())).append("=").append(escape(param.getValue()));
          separator = "&";
        }
      }
    }
    String response = NetworkUtil.postForString(url.toString(), body == null ? "" : body);
    if (response == null || response.length() == 0) {
      return null;
    }
    try {
      return JsonUtil.getJsonMapper().readValue(response, cls);
    } catch (Exception e) {
      // Any mapping failure is thrown as the SDK error built with code 3005, with the parser's
      // message added.
      throw vallelin.sdk.model.Error.handle(3005, "Failure reason unknown. " + e.getMessage());
    }
  }

  private static String escape(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }
}
