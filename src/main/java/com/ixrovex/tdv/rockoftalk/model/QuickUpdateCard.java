package com.ixrovex.tdv.rockoftalk.model;

/**
 * The card shown for the quick updates; holds the background image the last quick-update pass
 * chose.
 */
public class QuickUpdateCard {
    private static QuickUpdateCard sInstance;

    public String mBgImageUrl;

    private QuickUpdateCard() {
    }

    public static synchronized QuickUpdateCard getInstance() {
        if (sInstance == null) {
            sInstance = new QuickUpdateCard();
        }
        return sInstance;
    }

}
