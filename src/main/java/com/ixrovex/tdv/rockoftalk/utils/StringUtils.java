package com.ixrovex.tdv.rockoftalk.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks used across the app.
 */
public class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    /**
     * True for null and for a string of no characters.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when str holds searchStr, ignoring case; false when either is null.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return str.toLowerCase(Locale.US).contains(searchStr.toLowerCase(Locale.US));
    }

    /**
     * True when the text has the form of an e-mail address (name@domain.tld).
     */
    public static boolean isEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
