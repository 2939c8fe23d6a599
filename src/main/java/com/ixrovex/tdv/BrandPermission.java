package com.ixrovex.tdv;

import com.ixrovex.tdv.rockoftalk.model.NewsStyle;

/**
 * What each brand offers, decided by BrandUtils from the package name. This build is the
 * rockoftalk (NewsABQ) brand, which offers every screen and job of the app: stations and live
 * radio, banner ads, bookmarks and likes, the playlist, sections, narration settings, the Plus
 * row, quick updates with the weather forecast, listen/skip signals and the car (mySPIN).
 */
public class BrandPermission {

    /** Sent in the X-PFN-Partner-ID header and as analytics dimension 8. */
    public static String partnerId = BrandUtils.isNewsABQ() ? "rockoftalk" : "newsplay";

    /** The theme played when the user has chosen none. */
    public static String music_theme = BrandUtils.isNewsbeat() || BrandUtils.isNewsp() ? "newsbeat" : "brisk";

    public static boolean musicalInterludesOn() {
        return BrandUtils.isNewsABQ();
    }

    public static boolean hasAdmodPermission() {
        return !BrandUtils.isNewsp();
    }

    public static boolean hasStationPermission() {
        return BrandUtils.isNewsABQ() || BrandUtils.isNewsbeat() || BrandUtils.isNewsp() || BrandUtils.isNewsbeatIndia();
    }

    public static boolean needMySpinSDK() {
        return BrandUtils.isNewsABQ();
    }

    public static boolean needPlayQuickUpdate() {
        return BrandUtils.isNewsABQ() || BrandUtils.isNewsbeat() || BrandUtils.isNewsp();
    }

    public static boolean playWeathology() {
        return BrandUtils.isNewsABQ();
    }

    public static boolean sendListenSkipSignal() {
        return true;
    }

    public static boolean settingMySectionThreeRoundStyle() {
        return BrandUtils.isNewsABQ();
    }

    public static boolean showBookmark() {
        return true;
    }

    public static boolean showFavorite() {
        return true;
    }

    public static boolean showSettingMyPlayList() {
        return BrandUtils.isNewsABQ() || BrandUtils.isNewsbeat() || BrandUtils.isNewsp();
    }

    public static boolean showSettingPlus() {
        return BrandUtils.isNewsABQ() || BrandUtils.isNewsbeat();
    }

    public static boolean showSettingSection() {
        return true;
    }

    public static boolean showSettingsHumanNarration() {
        return true;
    }

    public static boolean showSettingsNarrateFullStories() {
        return BrandUtils.isNewsABQ() || BrandUtils.isOklahoman();
    }

    /** The style of a story's body text. */
    public static NewsStyle getWebViewStyle() {
        return new NewsStyle(18);
    }
}
