package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the own server's requests: the Authorization header is the Base64 HMAC of the string
 * HttpMethodHelper builds (method, date and command).
 */
public class HMacSha1Helper {
    private static final String TAG = HMacSha1Helper.class.getSimpleName();
    private static final String ALGORITHM = "HmacSHA256";
    private static final String SECRET_KEY = "YOUR_PFN_SECRET_KEY";

    /**
     * Returns "" when the platform cannot sign.
     */
    public static String hmac_sha256(String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), ALGORITHM));
            byte[] signature = mac.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "hmac_sha256(), " + e.toString());
            return "";
        }
    }
}
