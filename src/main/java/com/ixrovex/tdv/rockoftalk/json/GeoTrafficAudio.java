/*
 * One traffic audio entry with its mp3 and image URLs and an integer status; toString quotes both
 * URL fields.
 */
package com.ixrovex.tdv.rockoftalk.json;

public class GeoTrafficAudio {
    public String mp3Url;
    public int status;
    public String imgUrl;

    @Override
    public String toString() {
        return "GeoTrafficAudio{" +
                "mp3Url='" + mp3Url + '\'' +
                ", status=" + status +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
