/*
 * Holds the audio entries and the market of a traffic reply. The audio list starts out empty
 * rather than null.
 */
package com.ixrovex.tdv.rockoftalk.json;

import java.util.ArrayList;

public class GeoTrafficResults {
    public ArrayList<GeoTrafficAudio> audio = new ArrayList<GeoTrafficAudio>(3);
    public GeoTrafficMarket market;

    @Override
    public String toString() {
        return "GeoTrafficResults{" +
                "audio=" + audio +
                ", market=" + market +
                '}';
    }
}
