/*
 * Finds the device's location, turns it into address fields by reverse geocoding, and fetches
 * nearby traffic information for it. Each intent handled in onHandleIntent picks a provider in
 * getCurrLocation and registers this instance as the location listener. It then loads the user's
 * saved home and work locations. Depending on the brand package name, it either queries a
 * traffic-incidents REST endpoint and condenses the reply into at most two spoken-style sentences,
 * or hands the location to GeoTrafficRequest. Results are kept in public static fields that other
 * code reads, and the static helpers need the constructor and onCreate to have set _instance and
 * _context first.
 */
package com.ixrovex.tdv.rockoftalk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.GeoTrafficRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.GeoTrafficResponse;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends IntentService implements LocationListener {

    private final static String TAG = LocationService.class.getSimpleName();
    private static final String MS_KEY = "YOUR_BING_MAPS_KEY";
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms; addIncident subtracts it from the current time to get the
     * oldest timestamp an incident may have.
     */
    private static final long TWOHOURS = (int) (2.0 * 60.0 * 60.0 * 1000.0);

    /**
     * Static results of the last run; onHandleIntent clears whichever traffic result its chosen
     * brand path does not fill.
     */
    public static GeoTrafficResponse sGeoTrafficResponse;
    public static User currentUser;
    public static LocationJsonObject _currLocJson, _homeLocJson, _officeLocJson;
    /**
     * Keeps its value between calls; getCurrLocation overwrites it only when a gps or network
     * provider is matched, and onLocationChanged overwrites it on each update.
     */
    public static Location _location = null;
    public static TrafficIncidentsInfo _currTrafficIncidetsInfo; 

    /**
     * Holds the last parsed incident array; incidentList is reused across runs and cleared at the
     * start of each filtering pass.
     */
    private JSONArray resources; 
    private ArrayList<String> incidentList;

    private static String _complete_address_str;

    /**
     * Set in onCreate, while _instance is set in the constructor; the static helpers read both, so
     * they depend on the service having been created.
     */
    private static Context _context;

    private static LocationManager locationManager;
    private static LocationService _instance;

    /**
     * Hands a bound caller the running service instance.
     */
    public class MyBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    public LocationService() {
        super("LocationService");

        // Static handle that getCurrLocation passes to requestLocationUpdates as the listener and
        // uses as the context for opening settings.
        _instance = this;

        incidentList = new ArrayList<String>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _context = getApplicationContext();

        // Gives getCompleteAddress an object to write coordinates into before any location is
        // known.
        _currLocJson = new LocationJsonObject();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying location service");
        super.onDestroy();
    }

    /**
     * Picks a provider, registers _instance for updates and returns a freshly geocoded object for
     * the last known fix, or null when no fix is known. As a side effect it also refreshes
     * _complete_address_str.
     */
    public static LocationJsonObject getCurrLocation(Context ctx) {

        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        String provider = null;

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                provider = LocationManager.NETWORK_PROVIDER;
            else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                provider = LocationManager.GPS_PROVIDER;
            else {
                // Reached only when neither network nor GPS is enabled; the setting text becomes
                // the provider, and an empty value sends the user to the location settings
                // instead.
                provider = Settings.Secure.getString(_instance.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (!TextUtils.isEmpty(provider))
                    Log.i(TAG, "GPS Enabled: " + provider);
                else {
                    // No provider allowed, open the settings screen
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _instance.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // A failure here leaves provider null; the next block's toLowerCase then throws and is
            // caught, so no updates are registered.
            Log.e(TAG, e.toString());
        }

        try {
            // Only the exact names gps or network match; a comma-separated settings value matches
            // neither and leaves _location as it was.
            if (provider.toLowerCase(Locale.US).equals("gps")) {
                _location = locationManager.getLastKnownLocation(provider);

                // Updates reach onLocationChanged at most every 5 minutes (300,000 ms) and after
                // 100 metres of movement; onHandleIntent removes them at the end of each run.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5 * 60 * 1000,
                        100, _instance);

                Log.i(TAG, "GPS enabled");
            } else if (provider.toLowerCase(Locale.US).equals("network")) {

                _location = locationManager.getLastKnownLocation(provider);

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        5 * 60 * 1000,
                        100, _instance); // 	5 minutes

                Log.i(TAG, "Network location enabled");
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrLocation(), " + e.toString());
        }

        // Geocodes into a new object rather than the cached one, then getCompleteAddress writes
        // coordinates and address fields into that new object.
        if (_location != null) {
            _currLocJson = getLocationJsonFromLatlon(_location.getLatitude(), _location.getLongitude());
            _complete_address_str = getCompleteAddress();
        } else {
            return null;
        }

        return _currLocJson;
    }

    /**
     * Builds a new object holding the coordinates, then fills street, city, state, country and zip
     * from the first reverse-geocoded address. A geocoder IOException returns the object with
     * coordinates only, and a null or empty result leaves the address fields unset.
     */
    private static LocationJsonObject getLocationJsonFromLatlon(double gps_lat, double gps_lon) {
        LocationJsonObject locationObj = new LocationJsonObject();
        List<Address> addresses = null;
        locationObj.lat = gps_lat;
        locationObj.lon = gps_lon;

        try {
            /*
			 * Geocoder cannot convert lat and lon to an address if there is no
			 * network connection
			 */
            Geocoder gcd = new Geocoder(NewsPlayApplication.getInstance(), Locale.getDefault());
            addresses = gcd.getFromLocation(gps_lat, gps_lon, 1);
        } catch (IOException e) {
            Log.e(TAG, "Exception in geocoder service");
            return locationObj;
        }

        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
            locationObj.street = addresses.get(0).getThoroughfare();
            locationObj.city = addresses.get(0).getLocality();
            locationObj.state = addresses.get(0).getAdminArea();
            locationObj.country = addresses.get(0).getCountryName();
            locationObj.zipCode = addresses.get(0).getPostalCode();
        }

        return locationObj;
    }

    /**
     * Runs getCompleteAddress against the current _currLocJson first, then replaces _currLocJson
     * with a newly geocoded object. Each update therefore reverse-geocodes twice, and the address
     * string comes from the first call.
     */
    @Override
    public void onLocationChanged(Location location) {
        _location = location;

        if (_location != null) {
            _complete_address_str = getCompleteAddress();

            _currLocJson = getLocationJsonFromLatlon(_location.getLatitude(), _location.getLongitude());
        }
    }

    /**
     * Resets the cached string to empty first, so a missing location or object yields an empty
     * address rather than an older one. Otherwise it copies the fix's coordinates into
     * _currLocJson before geocoding them.
     */
    private static String getCompleteAddress() {

        _complete_address_str = "";
        if (_location == null || _currLocJson == null) {
            return _complete_address_str;
        } else {
            _currLocJson.lat = _location.getLatitude();
            _currLocJson.lon = _location.getLongitude();
            _complete_address_str = getCompleteAddressFromLatLon();
        }

        return _complete_address_str;
    }

    /**
     * Reads coordinates from _currLocJson, so that object must be non-null, and overwrites its
     * address fields with the first result. Each separator is attached to the part after it:
     * Springfield, IL, 62701, United States gives Springfield, IL 62701, United States, while an
     * empty city leaves the text starting with a comma. An IOException returns an empty string,
     * and an empty result returns the cached string unchanged.
     */
    public static String getCompleteAddressFromLatLon() {
        List<Address> addresses = null;

        Geocoder gcd = new Geocoder(NewsPlayApplication.getInstance(), Locale.getDefault());
        try {
            addresses = gcd.getFromLocation(_currLocJson.lat, _currLocJson.lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in geocoder service");
            return "";
        }
        if (addresses != null && !addresses.isEmpty()) {
            _currLocJson.street = addresses.get(0).getThoroughfare();
            _currLocJson.city = addresses.get(0).getLocality();
            _currLocJson.country = addresses.get(0).getCountryName();
            _currLocJson.zipCode = addresses.get(0).getPostalCode();
            _currLocJson.state = addresses.get(0).getAdminArea();

            StringBuilder addressStr = new StringBuilder();
            if (!TextUtils.isEmpty(_currLocJson.city)) {
                addressStr.append(_currLocJson.city);
            }
            if (!TextUtils.isEmpty(_currLocJson.state)) {
                addressStr.append(", ");
                addressStr.append(_currLocJson.state);
            }
            if (!TextUtils.isEmpty(_currLocJson.zipCode)) {
                addressStr.append(" ");
                addressStr.append(_currLocJson.zipCode);
            }
            if (!TextUtils.isEmpty(_currLocJson.country)) {
                addressStr.append(", ");
                addressStr.append(_currLocJson.country);
            }

            _complete_address_str = addressStr.toString();
        }

        return _complete_address_str;
    }

    /**
     * Provider state changes are ignored; only onLocationChanged reacts to the listener.
     */
    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking geocoder and
     * HTTP calls here stay off the main thread. Traffic is fetched only when a location was found
     * and the network is connected.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        _currLocJson = getCurrLocation(_context);

        currentUser = getCurrUser();

        if (_currLocJson != null && NewsPlayNetworkManager.isConnected(_context)) {
            Log.i(TAG, "_currLocJson = " + _currLocJson.toString());

            String brandName = NewsPlayApplication.getInstance().getBrandPackageName();

            // The brand package name selects the traffic source, and each branch nulls the other
            // source's static result.
            if (brandName.contains("oklahoman")) {
                sGeoTrafficResponse = null;

                getTrafficIncidents();
            } else if (brandName.contains("newsplay") || brandName.contains("rockoftalk")) {
                _currTrafficIncidetsInfo = null;

                getGeoTrafficIncidents();
            }
        }

        // Unregisters this instance from the updates requested in getCurrLocation before the
        // handler returns.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * Asks UserHelper a second time if the first call returns null. Home and work locations are
     * copied into the static fields only from a user found on the first call, and only when they
     * are present.
     */
    private static User getCurrUser() {
        User user = null;

        user = UserHelper.getCurrentUser(_context);

        if (user == null)
            user = UserHelper.getCurrentUser(_context);
        else {
            if (user.homeLocation != null && !user.homeLocation.equals("")) {
                _homeLocJson = user.homeLocation;
            }

            if (user.workLocation != null && !user.workLocation.equals("")) {
                _officeLocJson = user.workLocation;
            }
        }

        return user;
    }

    /**
     * Result of the local traffic query: the two corners of the search box as lat,lon text, the
     * reported total and the sentences to speak. The description stays null when parsing failed or
     * no request ran.
     */
    public final static class TrafficIncidentsInfo {
        public String curr_point;
        public String dest_point;
        public double estimated_total_incidents;
        public String description;
    }

    /**
     * Caches the result only when description is non-null; an empty description with no incidents
     * still counts. Returns the cache, which onHandleIntent has just cleared, so a failed query
     * yields null.
     */
    private TrafficIncidentsInfo getTrafficIncidents() {
        TrafficIncidentsInfo incOut = getTrafficIncidents(_currLocJson);

        // To be cached if valid info received for later use
        if (incOut.description != null)
            _currTrafficIncidetsInfo = incOut;

        return _currTrafficIncidetsInfo;
    }

    /**
     * Sends the location as lat,lon text, for example 35.47,-97.52, and stores whatever
     * GeoTrafficRequest returns, null included.
     */
    private void getGeoTrafficIncidents() {
        Log.d(TAG, "getGeoTrafficIncidents()...");

        sGeoTrafficResponse = GeoTrafficRequest.getInstance().onRequest(_currLocJson.lat + "," + _currLocJson.lon);

        if (sGeoTrafficResponse == null)
            Log.e(TAG, "sGeoTrafficResponse is null");
        else
            Log.d(TAG, "sGeoTrafficResponse: " + sGeoTrafficResponse);
    }

    /**
     * Builds the query box, fetches and parses the incident JSON, and returns a result whose
     * description stays null when loc is null, the body is null or parsing fails.
     */
    private TrafficIncidentsInfo getTrafficIncidents(LocationJsonObject loc) {
        TrafficIncidentsInfo curr_traffic = new TrafficIncidentsInfo();

        if (loc != null) {

            double la_1 = 0f, ln_1 = 0f, la_2 = 0f, ln_2 = 0f;

            StringBuilder urlBuilder = new StringBuilder();

            // Bounding box of 0.15 degrees around the current location
            la_1 = loc.lat - 0.15;
            ln_1 = loc.lon - 0.15;
            la_2 = loc.lat + 0.15;
            ln_2 = loc.lon + 0.15;

            // With loc 35.47, -97.52 the box runs from 35.32,-97.67 to 35.62,-97.37, though the
            // floating-point text may show more digits.
            curr_traffic.curr_point = la_1 + "," + ln_1;
            curr_traffic.dest_point = la_2 + "," + ln_2;

            StringBuilder description = new StringBuilder();

            urlBuilder.append("https://dev.virtualearth.net/REST/v1/Traffic/Incidents/");
            urlBuilder.append(la_1);
            urlBuilder.append(",");
            urlBuilder.append(ln_1);
            urlBuilder.append(",");
            urlBuilder.append(la_2);
            urlBuilder.append(",");
            urlBuilder.append(ln_2);
            // The t list holds the same type codes that the filter below handles, and the key
            // parameter carries MS_KEY.
            urlBuilder.append("/true?t=1,2,3,5,7,8,9,10,11&s=1,2,3,4");
            urlBuilder.append("&key=");
            urlBuilder.append(MS_KEY);

            InputStream ins = HttpUtils.openGetURL(urlBuilder.toString());

            String jString = HttpUtils.getStringFromInput(ins);
            Log.d(TAG, "Traffic info: " + jString);
            if (jString != null) {
                JSONObject traffic_incidents = HttpUtils.parseJson(jString);

                if (traffic_incidents != null) {
                    try {
                        JSONArray resourcesSet = traffic_incidents.getJSONArray("resourceSets");
                        JSONObject jsonobj1 = resourcesSet.getJSONObject(0);
                        // Only the first resource set is read; a missing key or an empty set
                        // throws JSONException, which sets the description to null.
                        curr_traffic.estimated_total_incidents = jsonobj1.getDouble("estimatedTotal");

                        // search for the "resources" array
                        resources = jsonobj1.getJSONArray("resources");

                        Log.d(TAG, "Total incidents reported by Bing: " + String.valueOf(resources.length()));

                        // An empty resources array leaves description as an empty builder, so the
                        // result text is empty but not null.
                        if (resources.length() > 0) {
                            description = getAndFilterIncidentsToReport(resources);
                        }

                        curr_traffic.description = description.toString();
                    } catch (JSONException e) {
                        Log.e(TAG, "getTrafficIncidents(), " + e.toString());
                        curr_traffic.description = null;
                    }
                } else
                    Log.d(TAG, "no traffic info found from around your location ");
            }
        }

        return curr_traffic;
    }

    /**
     * Return the incidents to report separated by pauses
     *
     * @param incidents the "resources" array of the traffic response
     * @return the text of at most two incidents
     */
    private StringBuilder getAndFilterIncidentsToReport(JSONArray incidents) {
        Log.d(TAG, "Filtering incidents");

        StringBuilder incidentsToReport = new StringBuilder();
        String lane = "", congestion = "", roadClosed = "", suitableDescription = "", finalDescription = "";
        // Cleared on each call, so the list holds only this response's accepted incidents, in
        // response order.
        incidentList.clear();

        for (int inc = 0; inc < incidents.length(); inc++) {
            try {
                lane = "";
                congestion = "";
                roadClosed = "";

                // Any exception while reading one incident, such as a missing key or an unparsable
                // date, is caught at the bottom of the loop and skips only that incident.
                JSONObject jsonobj1 = incidents.getJSONObject(inc);
                String type = jsonobj1.getString("type");
                String startDate = jsonobj1.getString("start");
                String endDate = jsonobj1.getString("end");
                String lastModifiedDate = jsonobj1.getString("lastModified");
                String severity = jsonobj1.getString("severity");

                // Get rid of the useless text
                startDate = TextUtils.substring(startDate, startDate.indexOf("(") + 1, startDate.indexOf(")"));
                // Keeps the text between the first ( and ). That text is later parsed as a long
                // and compared with System.currentTimeMillis, so it must be epoch milliseconds; a
                // value without parentheses makes substring throw and the incident is skipped.
                endDate = TextUtils.substring(endDate, endDate.indexOf("(") + 1, endDate.indexOf(")"));
                lastModifiedDate = TextUtils.substring(lastModifiedDate, lastModifiedDate.indexOf("(") + 1, lastModifiedDate.indexOf(")"));
                long criterionDate = 0;
                // Prefer last modified date, or else use start date to check if a traffic information is past two hours or not
                if (!TextUtils.isEmpty(lastModifiedDate))
                    criterionDate = Long.valueOf(lastModifiedDate);
                else
                    criterionDate = Long.valueOf(startDate);
                // An empty end value makes Long.valueOf throw, which drops the incident.
                long expiryDate = Long.valueOf(endDate);

                // First we need to get incident details
                if (jsonobj1.has("lane"))
                    lane = jsonobj1.getString("lane");
                if (jsonobj1.has("congestion"))
                    congestion = jsonobj1.getString("congestion");
                if (jsonobj1.has("roadClosed"))
                    roadClosed = jsonobj1.getString("roadClosed");

                suitableDescription = jsonobj1.getString("description");

                // Keeps the text before the last hyphen, so Crash at Elm St - use caution becomes
                // Crash at Elm St with its trailing space.
                if (suitableDescription.contains("-")) {
                    finalDescription = suitableDescription.substring(0, suitableDescription.lastIndexOf("-"));
                } else {
                    finalDescription = suitableDescription;
                }

                //          Accident = 1
                //          Congestion = 2
                //          DisabledVehicle = 3
                //          MassTransit = 4
                //          Miscellaneous = 5
                //          PlannedEvent = 7
                //          RoadHazard = 8
                //          Construction = 9
                //          Alert = 10
                //          Weather = 11

                if (TextUtils.equals(type, "1") && (severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    // Type codes are matched exactly, so at most one branch runs per incident, and
                    // severity is tested with contains. Congestion accepts 1 to 4, accidents 2 to
                    // 4, and planned events, construction, alerts and weather only 4. Each branch
                    // also requires addIncident to pass before formatting.
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("An accident is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "2") && (severity.contains("1") || severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("Congestion is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "3") && (severity.contains("3") || severity.contains("4"))) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("A Disabled Vehicle is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "5") && (severity.contains("3") || severity.contains("4"))) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("A traffic incident is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "7") && severity.contains("4")) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("A Planned Event is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "8") && (severity.contains("3") || severity.contains("4"))) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("A Road Hazard is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "9") && severity.contains("4")) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("Construction activity is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "10") && severity.contains("4")) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("A trafffic alert is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "11") && severity.contains("4")) {
                    if (addIncident(criterionDate, expiryDate))
                        addIncidentToList("Inclement weather is reported ", finalDescription, lane, congestion, roadClosed);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAndFilterIncidentsToReport(), " + e.toString());
            }

        }

        if (!incidentList.isEmpty()) {
            Log.d(TAG, "Incidents in the list");

            for (String s : incidentList) {
                Log.d(TAG, "Incident:" + s);
            }
            // Only two incidents picked from the list
            incidentsToReport.append(incidentList.get(0));
            if (incidentList.size() > 1) {
                // The marker text separates the two sentences as a pause, and any further
                // incidents in the list are dropped.
                incidentsToReport.append("rs_pause=850ms");
                incidentsToReport.append(incidentList.get(1));
            }

            Log.d(TAG, "Incidents to report:" + incidentsToReport.toString());
        }

        return incidentsToReport;
    }

    /**
     * Builds one sentence from the prefix, the trimmed description and a period, then adds the
     * lane text unless the road is closed, then congestion, then the closure note. With lane left
     * lane blocked, congestion slow and roadClosed false it gives An accident is reported on Elm
     * St . left lane blocked The traffic is slow.
     */
    private void addIncidentToList(String type, String incidentDetail, String lane, String congestion, String isRoadClosed) {

        StringBuilder incidentData = new StringBuilder();

        incidentData.append(type);
        incidentData.append(incidentDetail);
        incidentData.append(".");

        if (!TextUtils.isEmpty(lane) && !TextUtils.equals(isRoadClosed, "true")) {
            incidentData.append(" ");
            incidentData.append(lane);
        }

        if (!TextUtils.isEmpty(congestion)) {
            incidentData.append(" The traffic is ");
            incidentData.append(congestion);
            incidentData.append(".");
        }

        if (TextUtils.equals(isRoadClosed, "true")) {
            incidentData.append(" The road is closed.");
        }

        incidentList.add(incidentData.toString());
    }

    /**
     * Accepts an incident whose timestamp is later than now minus 7,200,000 ms and whose end lies
     * in the future. With now at 10,000,000,000 the cutoff is 9,992,800,000, so 9,995,000,000
     * passes and 9,990,000,000 is rejected.
     */
    private boolean addIncident(long startDate, long expiryDate) {

        long last_2_hrs = Math.abs(System.currentTimeMillis() - TWOHOURS);

        if (startDate > last_2_hrs && expiryDate > System.currentTimeMillis())
            return true;

        return false;
    }
}
