// Stand-in for the Facebook SDK (com.facebook.AccessToken), which no registry serves: the token a
// login of the sign-in stand-in hands out; it stays current until logOut.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static volatile AccessToken currentAccessToken;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId) {
        this.userId = userId;
        this.expires = new Date(System.currentTimeMillis() + LIFETIME_MILLIS);
    }


    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getUserId() {
        return userId;
    }
}
