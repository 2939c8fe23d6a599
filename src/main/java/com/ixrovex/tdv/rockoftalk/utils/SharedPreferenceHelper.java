/*
 * Reads and writes app settings in Android SharedPreferences, with one static accessor per key.
 * Almost every key lives in the private file SHARED_PREFERENCES_SHARE; only the
 * launched-from-notification flag uses a file of its own, so clearing one file leaves the other
 * intact. Methods that take no Context reach the preferences through
 * NewsPlayApplication.getInstance(), so they need the application object to exist. Each setter
 * commits synchronously and ignores the returned success flag, and each getter returns a fixed or
 * computed default when its key is absent.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;

public class SharedPreferenceHelper {

    /**
     * Returns false until setAgreeWithPrivacyAndTerms(true) has been committed; the key string,
     * spelling included, must match the setter's exactly or the stored consent is not found.
     */
    public static boolean isUserAgreeWithPrivacyAndTerms (){
        SharedPreferences settings = NewsPlayApplication.getInstance().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        return settings.getBoolean("SHARED_PREFERENCES_isAgressWithPrivacyAndTerms", false);
    }

    public static void setAgreeWithPrivacyAndTerms (boolean isAgree){
        SharedPreferences settings = NewsPlayApplication.getInstance().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        Editor sharedSettings = settings.edit();
        sharedSettings.putBoolean("SHARED_PREFERENCES_isAgressWithPrivacyAndTerms", isAgree);
        // commit writes to disk on the calling thread before returning, so a read right afterwards
        // sees the value; its boolean result is discarded, so a failed write goes unnoticed.
        sharedSettings.commit();
    }

    public static boolean isSectionSettingShow (){
        SharedPreferences settings = NewsPlayApplication.getInstance().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Defaults to false, so the section stays hidden until setSettingSectionShow(true) is
        // stored.
        return settings.getBoolean("SHARED_PREFERENCES_isSettingSectionShow", false);
    }

    public static void setSettingSectionShow (boolean isShow){
        SharedPreferences settings = NewsPlayApplication.getInstance().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        Editor sharedSettings = settings.edit();
        sharedSettings.putBoolean("SHARED_PREFERENCES_isSettingSectionShow", isShow);
        sharedSettings.commit();

    }

    public static String getListenerId() {
        SharedPreferences settings = NewsPlayApplication.getInstance().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // An empty string means no listener id has been stored.
        String listenerId = settings.getString("listenerId", "");

        return listenerId;
    }
    //getLastPauseTimeStamp
    public static long getLastPauseTimeStamp(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Zero means no pause time is stored, so a caller comparing it with the current time gets
        // a very large gap.
        long pauseTimeStamp = settings.getLong("pauseTimeStamp", 0);
        return pauseTimeStamp;
    }

    public static String getCurrentMusicTheme(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Falls back to BrandPermission.music_theme when no theme is stored, so the brand default
        // applies until a choice is saved.
        String musicTheme = settings.getString("musicTheme", BrandPermission.music_theme);
        return musicTheme;
    }

    public static int getCurrMusicThemeRadioCheckedId(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Zero when nothing is stored.
        int radioCheckId = settings.getInt("musicThemeradioCheckId", 0);
        return radioCheckId;
    }
    /**
     * Gets the current GCM registration id.
     *
     * @return registration id, or empty string if there is no existing
     *         registration ID.
     */
    public static String getGcmRegistrationId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        return prefs.getString("gcmRegId", "");
    }

    public static int getAppVersion(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // The Integer.MIN_VALUE default lets callers tell an unset value apart from any stored
        // version of zero or more.
        return prefs.getInt("appVersion", Integer.MIN_VALUE);
    }

    public static void setLaunchedFromNotification(Context context, boolean isFromNotification){
        // Uses its own preferences file rather than SHARED_PREFERENCES_SHARE; this setter and
        // isLaunchedFromNotification must use the same file name and key.
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION", Context.MODE_PRIVATE);
        Editor sharedSettings = settings.edit();
        sharedSettings.putBoolean("IS_FROM_NOTIFICATION", isFromNotification);
        sharedSettings.commit();

    }

    public static boolean isLaunchedFromNotification(Context context){
        boolean isFromNotification = false;
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION", Context.MODE_PRIVATE);
        isFromNotification = settings.getBoolean("IS_FROM_NOTIFICATION", false);
        return isFromNotification;
    }

    public static String getSubscriptionLevel(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Returns the string "None" rather than an empty string when no level is stored.
        String subscriptionLevel = settings.getString("subscriptionLevel", "None");
        return subscriptionLevel;
    }

    public static void storePushNotificationId(String userId, Context context) {

        // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the other
        // accessors; the id is stored under PUSH_NOTIFICATION_QUICKUPDATE_ID whatever the
        // parameter is called.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        Editor editor = sharedPreferences.edit();
        editor.putString("PUSH_NOTIFICATION_QUICKUPDATE_ID", userId);
        editor.commit();
    }

    public static String getPushNotificationId(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        String pushNotificationId = sharedPreferences.getString("PUSH_NOTIFICATION_QUICKUPDATE_ID", "");

        return pushNotificationId;
    }

    public static boolean getPushNotificationPreference(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences
                ("SHARED_PREFERENCES_SHARE", 0);
        // Defaults to true, so push notifications count as enabled until the user turns them off.
        boolean pushNotificationPreference = sharedPreferences.getBoolean
                ("PUSH_NOTIFICATION_PREFERENCE",	true);

        return pushNotificationPreference;
    }
    public static void setPushNotificationPreference(Context context,
                                                     boolean pushNotificationPreference) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("PUSH_NOTIFICATION_PREFERENCE", pushNotificationPreference);
        editor.commit();
    }
    public static void setNowPlayingPreference(Context context,
                                               String playingPreference) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        Editor editor = sharedPreferences.edit();
        editor.putString("com.ixrovex.tdv.nowplaying", playingPreference);
        editor.commit();
    }
    public static String getNowPlayingPreference(Context context)
    {
        // A null context falls back to the application context; if that is also null, "brand" is
        // returned without touching preferences, which matches the result for a missing key.
        if (null == context) {
            context = NewsPlayApplication.getInstance().getApplicationContext();
        }
        if (context == null) return "brand";
        SharedPreferences sharedPreferences = context.getSharedPreferences	("SHARED_PREFERENCES_SHARE", 0);
        String nowPlayingPreference = sharedPreferences.getString("com.ixrovex.tdv.nowplaying", "brand");
        return nowPlayingPreference;
    }
    public static long getOklahomanLastLoginTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences( "SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Zero when no login time has been stored.
        long oklahomanLastLoginTime = settings.getLong("OKLAHOMAN_LAST_LOGIN_TIME", 0);
        return oklahomanLastLoginTime;
    }

    public static void setOklahomanLastLoginTime(Context context,
                                                 long lastLoginTime) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        Editor editor = sharedPreferences.edit();
        editor.putLong("OKLAHOMAN_LAST_LOGIN_TIME", lastLoginTime);
        editor.commit();
    }
    public static void setMusicThemes(Context context,
                                                 boolean isOn) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHARED_PREFERENCES_MUSIC_THEMES", isOn);
        editor.commit();
    }

    public static boolean getMusicThemes(Context context) {
        SharedPreferences settings = context.getSharedPreferences( "SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // With nothing stored, the default comes from BrandPermission.musicalInterludesOn() and is
        // evaluated on each call, not fixed once.
        boolean isMusicThemesOn = settings.getBoolean("SHARED_PREFERENCES_MUSIC_THEMES", BrandPermission.musicalInterludesOn());
        return isMusicThemesOn;
    }

}
