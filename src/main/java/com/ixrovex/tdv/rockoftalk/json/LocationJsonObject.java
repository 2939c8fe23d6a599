package com.ixrovex.tdv.rockoftalk.json;

import com.ixrovex.tdv.rockoftalk.model.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocationJsonObject {

    private static final boolean DEBUG = false;
    public double lat;
    public double lon;

    public String street;
    public String city;
    public String state;
    public String country;

    public String zipCode;

    /**
     * A coordinate whose absolute value is at most 0.0001 is left out: lat 0.00005 is skipped, lat
     * -0.5 is kept. Null address fields are dropped, since put with null removes the key.
     */
    public JSONObject toJsonObject() {
        JSONObject locationJson = new JSONObject();
        try {
            // add extra condition not to add lat or lon 0.XXXXXXXX value as
            // they are invalid locations.
            if (Math.abs(lat) > .0001)
                locationJson.put("lat", lat);
            if (Math.abs(lon) > .0001)
                locationJson.put("lon", lon);
            locationJson.put("street", street);
            locationJson.put("city", city);
            locationJson.put("state", state);
            locationJson.put("country", country);
            locationJson.put("zipCode", zipCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationJson;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    public String getLabelString() {
        return city;
    }

    /**
     * Address values are URL-encoded, and a null prints as "null". When lat is skipped the string
     * starts with "&": lat 0 and lon 2.5 give "&location[lon]=2.5&location[street]=...".
     */
    public String toGetRequestParameter() {
        StringBuilder requestParameter = new StringBuilder();
        // add extra condition not to add lat or lon 0.XXXXXXXX value as they
        // are invalid locations.
        if (Math.abs(lat) > .0001)
            requestParameter.append("location[lat]").append('=').append(lat);
        if (Math.abs(lon) > .0001)
            requestParameter.append("&location[lon]").append('=').append(lon);
        requestParameter.append("&location[street]").append('=').append(encode(street))
                .append("&location[city]").append('=').append(encode(city))
                .append("&location[state]").append('=').append(encode(state))
                .append("&location[country]").append('=').append(encode(country))
                .append("&location[zipCode]").append('=').append(encode(zipCode));
        return requestParameter.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Copies every field, including coordinates near zero that the JSON forms leave out.
     */
    public Location castToLocation() {
        Location res = new Location();
        res.lat = lat;
        res.lon = lon;
        res.street = street;
        res.city = city;
        res.state = state;
        res.country = country;
        res.zipCode = zipCode;
        return res;
    }
}
