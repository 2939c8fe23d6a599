/*
 * Returns the Base64 text of the SHA-1 digest of the telephony device ID, a 20-byte hash instead
 * of the raw ID; Base64 flag 0 is DEFAULT, which ends the text with a newline.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    public static String getHashedDeviceId(Context context) {
        String s = DeviceHelper.getDeviceID(context);
        byte[] buffer = null;
        byte[] digest = null;
        MessageDigest complete = null;
        try {
            complete = MessageDigest.getInstance("SHA-1");
            buffer = s.getBytes();
            complete.update(buffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest = complete.digest();

        return new String(Base64.encode(digest, 0));
    }
}
