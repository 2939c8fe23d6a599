// Stand-in for the Facebook SDK (com.facebook.FacebookSdk), which no registry serves: the sign-in
// service. No service is reachable here, so the account a login signs in with is the one the
// start or a test sets through setDeviceAccount, as an account on the device would be; with none
// set, a login reports cancel.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private static volatile String accountName;
    private static volatile String accountEmail;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    /**
     * Sets the account the next login signs in with: its full name ("First Last") and e-mail.
     * A null name removes the account, so that a login reports cancel.
     */
    public static void setDeviceAccount(String name, String email) {
        accountName = name;
        accountEmail = email;
    }

    public static String getAccountName() {
        return accountName;
    }

    public static String getAccountEmail() {
        return accountEmail;
    }
}
