package com.ixrovex.tdv;

import com.ixrovex.tdv.rockoftalk.BuildVersion;

/**
 * The brand of this build, decided from its package name (each brand build carries its own
 * BuildVersion in its package, com.ixrovex.tdv.<brand>). The names are matched the way the
 * code's own package checks do: "rockoftalk" is the NewsABQ brand, "oklahoman" the Oklahoman one.
 * Newsbeat, Newsbeat India and Newsp are told apart by the whole last segment, because
 * "newsbeatindia" contains "newsbeat" and "newsplay" contains "newsp".
 */
public class BrandUtils {

    private static final String PACKAGE_NAME = BuildVersion.class.getName()
            .substring(0, BuildVersion.class.getName().lastIndexOf('.'));

    private static final String BRAND_KEY = PACKAGE_NAME.substring(PACKAGE_NAME.lastIndexOf('.') + 1);

    public static boolean isNewsABQ() {
        return PACKAGE_NAME.contains("rockoftalk");
    }

    public static boolean isOklahoman() {
        return PACKAGE_NAME.contains("oklahoman");
    }

    public static boolean isNewsbeat() {
        return "newsbeat".equals(BRAND_KEY);
    }

    public static boolean isNewsbeatIndia() {
        return "newsbeatindia".equals(BRAND_KEY);
    }

    public static boolean isNewsp() {
        return "newsp".equals(BRAND_KEY);
    }

    /**
     * The brand's name as the user sees it ("Now Playing ...", the playlist's brand row); it is
     * also the suffix of the brand's broadcast actions and an analytics dimension.
     */
    public static String getBrandName() {
        if (isNewsABQ()) {
            return "Rock of Talk";
        } else if (isOklahoman()) {
            return "Oklahoman";
        } else if (isNewsbeatIndia()) {
            return "Newsbeat India";
        } else if (isNewsbeat()) {
            return "Newsbeat";
        } else if (isNewsp()) {
            return "Newsp";
        }
        return "NewsPlay";
    }

    /**
     * The client the weather forecasts are requested for: the brand's key.
     */
    public static String getWeatherologyClientID() {
        return BRAND_KEY;
    }

    /**
     * No brand defines a sub-client, so the request carries none.
     */
    public static String getWeatherologySubClient() {
        return "";
    }
}
