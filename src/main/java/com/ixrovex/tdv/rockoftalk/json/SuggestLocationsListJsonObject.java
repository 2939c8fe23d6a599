package com.ixrovex.tdv.rockoftalk.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations the server suggests for an address search.
 */
public class SuggestLocationsListJsonObject {
    public List<LocationJsonObject> locationsList = new ArrayList<LocationJsonObject>();
}
