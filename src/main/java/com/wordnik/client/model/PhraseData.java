package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * PhraseData
 **/

public class PhraseData  {
  
  @JsonProperty("phrase")
  private String phrase = null;

  @JsonProperty("keyword")
  private String keyword = null;

  /**
   * Starts as an empty list rather than null, so a fresh instance can be iterated without a check.
   * setHomophones replaces this reference as given, null included.
   */
  @JsonProperty("homophones")
  private List<String> homophones = new ArrayList<String>();
  /**
   * Get homophones
   * @return homophones
  **/
  public List<String> getHomophones() {
    return homophones;
  }
  /**
   * Get keyword
   * @return keyword
  **/
  public String getKeyword() {
    return keyword;
  }
  /**
   * Get phrase
   * @return phrase
  **/
  public String getPhrase() {
    return phrase;
  }
  /**
   * Set homophones
   * @param homophones homophones
   */
  public void setHomophones(List<String> homophones) {
    this.homophones = homophones;
  }
  /**
   * Set keyword
   * @param keyword keyword
   */
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
  /**
   * Set phrase
   * @param phrase phrase
   */
  public void setPhrase(String phrase) {
    this.phrase = phrase;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PhraseData {\n");
    
    sb.append("  phrase: ").append(phrase).append("\n");
    sb.append("  keyword: ").append(keyword).append("\n");
    // Prints through the list's own toString, for example [a, b], or the text null.
    sb.append("  homophones: ").append(homophones).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
