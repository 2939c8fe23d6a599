/*
 * Turns the server's suggested-locations response into a SuggestLocationsListJsonObject, and lends
 * its per-location reader to UserJsonParser for the home and work locations. Missing text fields
 * and JSON nulls both become Java null, and missing coordinates become 0.
 */
package com.ixrovex.tdv.rockoftalk.jsonparser;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.json.SuggestLocationsListJsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json parser for the locations the server suggests:
 * {"result":[{lat, lon, street, city, state, country, zipCode}]}.
 */
public class LocationsJsonParser {
    private static final String TAG = LocationsJsonParser.class.getSimpleName();

    /**
     * Returns null for an empty or malformed string.
     */
    public static SuggestLocationsListJsonObject parseSuggestedLocations(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse suggested locations error, string is empty!");
            return null;
        }
        try {
            // A missing or non-array result yields an empty list rather than null, so null from
            // this method only means empty input or JSON that failed to parse. An element that is
            // not an object throws and discards the whole list.
            JSONArray result = new JSONObject(jsonString).optJSONArray("result");
            SuggestLocationsListJsonObject locations = new SuggestLocationsListJsonObject();
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    locations.locationsList.add(parseLocation(result.getJSONObject(i)));
                }
            }
            return locations;
        } catch (JSONException e) {
            Log.e(TAG, "parse suggested locations error: " + e.getLocalizedMessage());
            return null;
        }
    }

    static LocationJsonObject parseLocation(JSONObject json) {
        if (json == null) {
            return null;
        }
        LocationJsonObject location = new LocationJsonObject();
        // optDouble also accepts numeric strings. An absent or unparsable coordinate reads as 0,
        // which cannot be told apart from a real point at 0.
        location.lat = json.optDouble("lat", 0);
        location.lon = json.optDouble("lon", 0);
        location.street = optString(json, "street");
        location.city = optString(json, "city");
        location.state = optString(json, "state");
        location.country = optString(json, "country");
        location.zipCode = optString(json, "zipCode");
        return location;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both give null. Any other value,
     * such as a number, comes back in its string form.
     */
    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
