package com.ixrovex.tdv.rockoftalk.httpclient;

import com.ixrovex.tdv.rockoftalk.json.GeoTraffic;

/**
 * The result of a GeoTraffic request: whether the service answered with success, and the traffic
 * report audio (and its image) for the point asked about.
 */
public class GeoTrafficResponse {
    public boolean isSuccess;
    public String mp3Url;
    public String imgUrl;
    public GeoTraffic geoTraffic;

    @Override
    public String toString() {
        return "GeoTrafficResponse{" +
                "isSuccess=" + isSuccess +
                ", mp3Url='" + mp3Url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", geoTraffic=" + geoTraffic +
                '}';
    }
}
