// Stand-in for the BrightRoll SDK (com.brightroll.androidsdk.RTB), which no registry serves: the
// bid request details of a video ad, kept as set.
package com.brightroll.androidsdk;

import android.content.Context;

public class RTB {

    String appUrl;
    String appName;
    boolean hasPrivacyPolicy;
    boolean paid;
    String[] appCategories;
    String[] sectionCategories;
    String[] pageCategories;
    String contentLanguage;
    String userCity;
    String userCountry;
    String userRegion;
    String userZip;

    public static void init(Context context) {
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHasPrivacyPolicy(boolean hasPrivacyPolicy) {
        this.hasPrivacyPolicy = hasPrivacyPolicy;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setAppCategories(String[] appCategories) {
        this.appCategories = appCategories;
    }

    public void setSectionCategories(String[] sectionCategories) {
        this.sectionCategories = sectionCategories;
    }

    public void setPageCategories(String[] pageCategories) {
        this.pageCategories = pageCategories;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public void setUserZip(String userZip) {
        this.userZip = userZip;
    }
}
