package com.parse;

/**
 * Parse.destroy is package-private. A device starts each process afresh; the tests do the same for
 * Parse between tests, so the next application's Parse.initialize runs on a clean slate.
 */
public final class ParseTestHelper {

    private ParseTestHelper() {
    }

    public static void destroy() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // Robolectric grants no manifest permission, so Parse's command cache was set up
            // without its connectivity notifier and fails to tear it down. destroy() has already
            // dropped that cache; the second call resets the rest.
            Parse.destroy();
        }
    }
}
