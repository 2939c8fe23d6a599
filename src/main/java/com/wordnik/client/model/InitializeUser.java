/*
 * Carries the user's contact and profile details as eighteen string members, each mapped by
 * Jackson to the JSON field of the same name. Every member starts null and the setters store what
 * they receive without checks, so any format rules are left to whoever sets them. A Jackson mapper
 * with default settings, like the one JsonUtil builds, writes unset members as JSON null rather
 * than leaving them out.
 */
package com.wordnik.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user described in the initialize call.
 **/
public class InitializeUser  {
  @JsonProperty("firstName")
  private String firstName = null;

  @JsonProperty("lastName")
  private String lastName = null;

  /**
   * Held as given; nothing here checks that it has the shape of an e-mail address.
   */
  @JsonProperty("email")
  private String email = null;

  /**
   * Mobile and home numbers are separate members that may be set independently; both are free
   * text.
   */
  @JsonProperty("mobilePhone")
  private String mobilePhone = null;

  @JsonProperty("homePhone")
  private String homePhone = null;

  /**
   * One free-text line; the address is split only into this, city, state, zip code and country.
   */
  @JsonProperty("streetAddress")
  private String streetAddress = null;

  @JsonProperty("city")
  private String city = null;

  @JsonProperty("state")
  private String state = null;

  /**
   * A string, so leading zeros in a code survive serialization.
   */
  @JsonProperty("zipCode")
  private String zipCode = null;

  @JsonProperty("country")
  private String country = null;

  @JsonProperty("gender")
  private String gender = null;

  /**
   * Kept as text, not a date type, so the format is up to whoever sets it; Jackson passes it
   * through unchanged.
   */
  @JsonProperty("birthDate")
  private String birthDate = null;

  @JsonProperty("maritalStatus")
  private String maritalStatus = null;

  /**
   * Typed as a string like the rest, so a number must be given as text, for example "2".
   */
  @JsonProperty("children")
  private String children = null;

  @JsonProperty("education")
  private String education = null;

  @JsonProperty("ethnicity")
  private String ethnicity = null;

  @JsonProperty("politics")
  private String politics = null;

  /**
   * Free text; this class does not split or join several keywords.
   */
  @JsonProperty("keywords")
  private String keywords = null;

  /**
   * Each getter and setter reads or writes its member directly, with no copying or validation.
   */
  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getMobilePhone() {
    return mobilePhone;
  }

  public void setMobilePhone(String mobilePhone) {
    this.mobilePhone = mobilePhone;
  }

  public String getHomePhone() {
    return homePhone;
  }

  public void setHomePhone(String homePhone) {
    this.homePhone = homePhone;
  }

  public String getStreetAddress() {
    return streetAddress;
  }

  public void setStreetAddress(String streetAddress) {
    this.streetAddress = streetAddress;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public String getMaritalStatus() {
    return maritalStatus;
  }

  public void setMaritalStatus(String maritalStatus) {
    this.maritalStatus = maritalStatus;
  }

  public String getChildren() {
    return children;
  }

  public void setChildren(String children) {
    this.children = children;
  }

  public String getEducation() {
    return education;
  }

  public void setEducation(String education) {
    this.education = education;
  }

  public String getEthnicity() {
    return ethnicity;
  }

  public void setEthnicity(String ethnicity) {
    this.ethnicity = ethnicity;
  }

  public String getPolitics() {
    return politics;
  }

  public void setPolitics(String politics) {
    this.politics = politics;
  }

  public String getKeywords() {
    return keywords;
  }

  public void setKeywords(String keywords) {
    this.keywords = keywords;
  }

  @Override
  public String toString()  {
    // Prints every member in declaration order, one per line, with unset ones shown as null, so
    // the text carries any contact details that were set.
    StringBuilder sb = new StringBuilder();
    sb.append("class InitializeUser {\n");
    sb.append("  firstName: ").append(firstName).append("\n");
    sb.append("  lastName: ").append(lastName).append("\n");
    sb.append("  email: ").append(email).append("\n");
    sb.append("  mobilePhone: ").append(mobilePhone).append("\n");
    sb.append("  homePhone: ").append(homePhone).append("\n");
    sb.append("  streetAddress: ").append(streetAddress).append("\n");
    sb.append("  city: ").append(city).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  zipCode: ").append(zipCode).append("\n");
    sb.append("  country: ").append(country).append("\n");
    sb.append("  gender: ").append(gender).append("\n");
    sb.append("  birthDate: ").append(birthDate).append("\n");
    sb.append("  maritalStatus: ").append(maritalStatus).append("\n");
    sb.append("  children: ").append(children).append("\n");
    sb.append("  education: ").append(education).append("\n");
    sb.append("  ethnicity: ").append(ethnicity).append("\n");
    sb.append("  politics: ").append(politics).append("\n");
    sb.append("  keywords: ").append(keywords).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
