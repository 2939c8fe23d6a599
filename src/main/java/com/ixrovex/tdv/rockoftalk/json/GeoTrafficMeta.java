/*
 * Holds a reply's integer code and message; toString prints both fields.
 */
package com.ixrovex.tdv.rockoftalk.json;

public class GeoTrafficMeta {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "GeoTrafficMeta{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
