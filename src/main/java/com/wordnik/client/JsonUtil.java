package com.wordnik.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the one Jackson mapper that writes the calls and reads the replies of the ads service.
 */
public class JsonUtil {
  private static ObjectMapper mapper;

  static {
    mapper = new ObjectMapper();
    // Replies may carry fields this client has no model member for.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static ObjectMapper getJsonMapper() {
    return mapper;
  }
}
