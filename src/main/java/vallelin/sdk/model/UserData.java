/*
 * Holds the profile of one user as plain fields with getters and setters, except birthday, which
 * has a getter only. The keywords list starts empty and can be read back as one comma-joined
 * string for sending.
 */
package vallelin.sdk.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the host app knows about its user, sent to the ads service with the session's initialize
 * call and the ad responses.
 */
public class UserData {
    private String firstName;
    private String lastName;
    private String email;
    private String mobilePhone;
    private String homePhone;
    private String streetAddress;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String gender;
    private Date birthday;
    private String maritalStatus;
    private String children;
    private String education;
    private String ethnicity;
    private String politics;
    /**
     * Starts as an empty list, so getKeywords never returns null unless setKeywords is given null.
     */
    private List<String> keywords = new ArrayList<String>();

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = homePhone; }
    public String getStreetAddress() { return streetAddress; }
    public void setStreetAddress(String streetAddress) { this.streetAddress = streetAddress; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public Date getBirthday() { return birthday; }
    public String getMaritalStatus() { return maritalStatus; }
    public void setMaritalStatus(String maritalStatus) { this.maritalStatus = maritalStatus; }
    public String getChildren() { return children; }
    public void setChildren(String children) { this.children = children; }
    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }
    public String getEthnicity() { return ethnicity; }
    public void setEthnicity(String ethnicity) { this.ethnicity = ethnicity; }
    public String getPolitics() { return politics; }
    public void setPolitics(String politics) { this.politics = politics; }
    /**
     * Returns the stored list itself, so keywords added through it show up in
     * keywordsAsCommaDelimitedString.
     */
    public List<String> getKeywords() { return keywords; }
    /**
     * Keeps the caller's list reference, and null is accepted; the join method checks for null, so
     * it still returns null in that case.
     */
    public void setKeywords(List<String> keywords) { this.keywords = keywords; }

    /**
     * The keywords joined with commas, or null when there are none.
     */
    public String keywordsAsCommaDelimitedString() {
        // A null list set through setKeywords and an empty list give the same null result, not an
        // empty string.
        if (keywords == null || keywords.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String keyword : keywords) {
            // The comma is written before every keyword except when nothing has been written yet,
            // so ["news", "sports"] gives "news,sports" with no trailing comma. Because the check
            // is on the builder's length, a leading empty keyword adds no comma: ["", "a"] gives
            // "a".
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(keyword);
        }
        return sb.toString();
    }
}
