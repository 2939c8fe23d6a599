/*
 * Builds GET URLs for the ReadSpeaker text-to-speech service: a fixed query of customer, language,
 * save, file name and site settings, an optional voice parameter, then the URL-encoded text.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.util.Log;

import java.net.URLEncoder;

public class ReadspeakerHelper {

    private static final String TAG = "[TDV]ReadspeakerHelper";
    public static String BASE_URL = "http://app.readspeaker.com/cgi-bin/rsent";

    /**
     * BASE_URL is read on every call, so assigning a new value to it changes every URL built
     * afterwards.
     */
    private static StringBuilder getBaseConfigureUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE_URL);
        builder.append("?customerid=CUSTOMER_ID");
        builder.append("&lang=en_us");
        builder.append("&save=1");
        builder.append("&audiofilename=this_is_a_test");
        builder.append("&url=www.newsapp.example");
        return builder;
    }

    public static String MALE = "Paul";
    public static String FEMALE = "";

    /**
     * Returns a fresh builder on each call; only a voice equal to MALE adds the voice parameter,
     * and any other value leaves it out.
     */
    public static StringBuilder getVoiceUrl(String voice) {
        StringBuilder builder = getBaseConfigureUrl();
        if (MALE.equals(voice)) {
            builder.append("&voice=James");
        }
        return builder;
    }

    public static String getMaleVoiceUrl(String text) {
        StringBuilder builder = getVoiceUrl(MALE);
        builder.append("&text=");
        // If encoding fails, the error is logged and the URL is still returned, ending in an empty
        // text parameter.
        try {
            builder.append(URLEncoder.encode(text, "utf-8"));
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return builder.toString();
    }
}
