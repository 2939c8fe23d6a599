/*
 * Pairs a traffic reply's meta and results; toString nests their own toString output.
 */
package com.ixrovex.tdv.rockoftalk.json;

public class GeoTraffic {
    public GeoTrafficMeta meta;
    public GeoTrafficResults results;

    @Override
    public String toString() {
        return "GeoTraffic{" +
                "meta=" + meta +
                ", results=" + results +
                '}';
    }
}
