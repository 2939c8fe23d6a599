/*
 * Finds the device's location, reverse-geocodes it, and fetches a traffic report for that spot.
 * Which fetch runs depends on the brand package name. One path queries a traffic incidents REST
 * endpoint for a box around the position and builds a spoken text from the incidents it keeps. The
 * other path hands the coordinates to GeoTrafficRequest. doInBackground leaves its result in the
 * static fields sGeoTrafficResponse or trafficIncidentsInfo, and onPostExecute reads them to
 * download an mp3 to traffic.mp3 and flag the application ready to play it. A task must be
 * constructed before it runs, because the constructor resets the static state that later steps
 * read.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.GeoTrafficRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.GeoTrafficResponse;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.DownLoadCallback;
import com.ixrovex.tdv.rockoftalk.tools.HttpUtils;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.ReadspeakerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask that is also the LocationListener passed to the location manager. It keeps shared
 * static results that any new instance resets.
 */
public class TrafficTask extends AsyncTask<Void, Void, Void> implements LocationListener {

    private static final String TAG = TrafficTask.class.getSimpleName();
    /**
     * Two hours in milliseconds (7,200,000), used by addIncident as the freshness window for an
     * incident's timestamp.
     */
    private static final long TWOHOURS= 2*60*60*1000;

    private static final String MS_KEY="YOUR_BING_MAPS_KEY";
    /**
     * Base URL; getTrafficIncidents appends the two box corners, the filter parameters and the
     * key.
     */
    private static final String TRAFFIC_API_URL = "https://dev.virtualearth.net/REST/v1/Traffic/Incidents/";
    /**
     * Set only on the GeoTrafficRequest branch of doInBackground, and snapshotted in onPostExecute
     * to pick the mp3 source.
     */
    public static GeoTrafficResponse sGeoTrafficResponse;

    private Context context;
    /**
     * Spoken sentences built by addIncidentToList in the order the incidents arrive; only the
     * first two are reported.
     */
    private ArrayList<String> incidentList;



    /**
     * Result of the endpoint branch; null on the GeoTrafficRequest branch, so onPostExecute falls
     * through to the other source.
     */
    public static TrafficIncidentsInfo trafficIncidentsInfo;
    /**
     * Each new task resets this to an empty builder; nothing else in this class writes to it.
     */
    public static StringBuilder trafficPath;
    /**
     * The most recently constructed task, used as the listener in requestLocationUpdates.
     */
    private static TrafficTask trafficTask;
    /**
     * Written by getCurrLocation and by onLocationChanged, which runs on the main looper.
     */
    public Location _location;
    /**
     * Set in getCurrLocation; onPostExecute unregisters the listener from it when it is non-null.
     */
    private LocationManager _locationManager;
    private LocationJsonObject _currLocationJsonObject;
    private LocationJsonObject _currLocJson;



    /**
     * Incident array from the first resource set of the last endpoint response.
     */
    private JSONArray resources;


    /**
     * Must run before execute, since it resets the shared static results that doInBackground and
     * onPostExecute read.
     */
    public TrafficTask(Context ctx) {
        context = ctx;
        _currLocationJsonObject = new LocationJsonObject();
        // The static trafficTask is the listener passed to requestLocationUpdates. Each new task
        // replaces it and resets the shared trafficIncidentsInfo, sGeoTrafficResponse and trafficPath.
        trafficTask = this;
        sGeoTrafficResponse = null;
        trafficIncidentsInfo = new TrafficIncidentsInfo();
        trafficPath = new StringBuilder();
        incidentList = new ArrayList<String>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If no location is found, neither fetch runs. sGeoTrafficResponse then stays null and
        // trafficIncidentsInfo keeps a null description, so onPostExecute downloads nothing.
        _currLocJson = getCurrLocation(context);
        if (_currLocJson != null) {
            String packageName = NewsPlayApplication.getInstance().getBrandPackageName();

            // The brand package name chooses the source: one substring selects the endpoint query,
            // the others select GeoTrafficRequest, and any other brand fetches nothing.
            if (packageName.contains("oklahoman")) {
                // The other branch's result is cleared so onPostExecute cannot pick up a stale
                // response.
                sGeoTrafficResponse = null;
                trafficIncidentsInfo = getTrafficIncidents(_currLocJson);
                Log.d(TAG, "Traffic incidents: " + trafficIncidentsInfo.description);
            } else if (packageName.contains("newsplay") || packageName.contains("rockoftalk")) {
                trafficIncidentsInfo = null;
                getGeoTrafficIncidents(_currLocJson);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The statics are copied before the thread starts, because constructing another
        // TrafficTask would reset them.
        final GeoTrafficResponse geoResponse = sGeoTrafficResponse;
        final TrafficIncidentsInfo incidentsInfo = trafficIncidentsInfo;
        // The download runs on its own thread, since onPostExecute runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A successful GeoTrafficResponse with an mp3 URL is preferred; otherwise the
                // endpoint text is turned into a voice URL with a fixed spoken prefix.
                if (geoResponse != null && geoResponse.isSuccess && !TextUtils.isEmpty(geoResponse.mp3Url)) {
                    downloadAndSaveTrafficFile(geoResponse.mp3Url);
                } else if (incidentsInfo != null && !TextUtils.isEmpty(incidentsInfo.description)) {
                    downloadAndSaveTrafficFile(ReadspeakerHelper.getMaleVoiceUrl("Here is your traffic update. " + incidentsInfo.description));
                }
            }
        }).start();

        // Stops any updates registered in getCurrLocation, once the result has been handled.
        if(_locationManager != null) {
            _locationManager.removeUpdates(this);
        }
    }

    /**
     * Picks the network provider first, then GPS, then the allowed-providers setting string. That
     * string is only used when, lowercased, it equals exactly the GPS or network provider name.
     */
    public LocationJsonObject getCurrLocation(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        String provider = null;

        try {
            if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Log.d(TAG, "Null pointer exception here in getCurrLocation");
        }

        try {
            // For GPS, the last known fix is used. When there is none, updates are requested and
            // the last known fix is read again straight away.
            if (provider != null && provider.toLowerCase(Locale.US).equals(LocationManager.GPS_PROVIDER)) {
                _location = _locationManager.getLastKnownLocation(provider);
                if (_location == null) {
                    // Minimum time 1 ms and minimum distance 100 m, with callbacks delivered on
                    // the main looper to trafficTask.
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 100, trafficTask, Looper.getMainLooper());
                    Log.d("GPS", "GPS Enabled");
                    if (_locationManager != null) {
                        _location = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            } else if (provider != null && provider.toLowerCase(Locale.US).equals(LocationManager.NETWORK_PROVIDER)) {
                _location = _locationManager.getLastKnownLocation(provider);
                if (_location == null) {
                    // Network updates use zero time and distance thresholds, so every change is
                    // reported.
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, trafficTask, Looper.getMainLooper());
                    if (_locationManager != null) {
                        _location = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (_location != null) {
            _currLocationJsonObject.lat = _location.getLatitude();
            _currLocationJsonObject.lon = _location.getLongitude();
            // The object is replaced by the geocoded one, which carries the same lat/lon plus any
            // address fields.
            _currLocationJsonObject = getLocationJsonFromLatlon(_currLocationJsonObject.lat, _currLocationJsonObject.lon);
            return _currLocationJsonObject;
        }

        return null;
    }

    /**
     * Reverse-geocodes one result. On IOException it returns only lat/lon, and any address getter
     * may leave a field null.
     */
    private LocationJsonObject getLocationJsonFromLatlon(double lat, double lon) {

        LocationJsonObject locationJsonObject = new LocationJsonObject();

        locationJsonObject.lat = lat;
        locationJsonObject.lon = lon;

        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(NewsPlayApplication.getInstance(), Locale.getDefault());

        try {
            // At most one address is requested; only the first entry is used.
            addresses = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e(TAG, "Exception in geocoder service");
            return locationJsonObject;
        }

        if (addresses != null && addresses.size() > 0 && addresses.get(0) != null) {
            locationJsonObject.street = addresses.get(0).getThoroughfare();
            locationJsonObject.city = addresses.get(0).getLocality();
            locationJsonObject.state = addresses.get(0).getAdminArea();
            locationJsonObject.country = addresses.get(0).getCountryName();
            locationJsonObject.zipCode = addresses.get(0).getPostalCode();
        }


        return locationJsonObject;

    }

    private void getGeoTrafficIncidents(LocationJsonObject currLocJson) {
        Log.d(TAG, "getGeoTrafficIncidents()...");

        // Coordinates are sent as one "lat,lon" string, e.g. 35.4 and -97.5 give "35.4,-97.5"; a
        // null response is only logged.
        sGeoTrafficResponse = GeoTrafficRequest.getInstance().onRequest(currLocJson.lat + "," + currLocJson.lon);
        if (sGeoTrafficResponse == null) {
            Log.e(TAG, "sGeoTrafficResponse is null");
        } else {
            Log.d(TAG, "sGeoTrafficResponse: " + sGeoTrafficResponse);
        }
    }


    /**
     * Queries incidents inside a box 0.15 degrees each way. For lat 35.40 and lon -97.50 the
     * corners are about 35.25,-97.65 and 35.55,-97.35. The description stays null when there is no
     * response or the JSON fails, and is empty when no incident qualifies.
     */
    private TrafficIncidentsInfo getTrafficIncidents(LocationJsonObject currLocJson) {
        TrafficIncidentsInfo curr_traffic = new TrafficIncidentsInfo();

        if (currLocJson != null) {

            double la_1 = 0;
            double ln_1 = 0;
            double la_2 = 0;
            double ln_2 = 0;
            StringBuilder urlBuilder = new StringBuilder();

            la_1 = currLocJson.lat - 0.15;
            ln_1 = currLocJson.lon - 0.15;
            la_2 = currLocJson.lat + 0.15;
            ln_2 = currLocJson.lon + 0.15;
            curr_traffic.curr_point = la_1+","+ln_1;
            curr_traffic.dest_point = la_2+","+ln_2;

            StringBuilder description = new StringBuilder();
            urlBuilder.append(TRAFFIC_API_URL);
            urlBuilder.append(la_1);
            urlBuilder.append(",");
            urlBuilder.append(ln_1);
            urlBuilder.append(",");
            urlBuilder.append(la_2);
            urlBuilder.append(",");
            urlBuilder.append(ln_2);
            // Fixed incident-type and severity filter parameters sent to the endpoint.
            urlBuilder.append("/true?t=1,2,3,5,7,8,9,10,11&s=1,2,3,4");
            urlBuilder.append("&key=");
            urlBuilder.append(MS_KEY);

            InputStream ins = HttpUtils.openGetURL(urlBuilder.toString());
            String jString = HttpUtils.getStringFromInput(ins);

            Log.d(TAG, "Traffic info: " + jString);

            // A null body skips parsing, leaving curr_traffic.description null.
            if (jString != null) {
                JSONObject traffic_incidents = HttpUtils.parseJson(jString);

                if (traffic_incidents != null) {
                    try {
                        // Only the first resource set is read. A missing key throws JSONException,
                        // which sets the description to null.
                        JSONArray resourceSets = traffic_incidents.getJSONArray("resourceSets");
                        JSONObject resourceSet = resourceSets.getJSONObject(0);
                        curr_traffic.estimated_total_incidents = resourceSet.getDouble("estimatedTotal");
                        resources = resourceSet.getJSONArray("resources");
                        Log.d(TAG, "Total incidents reported by Bing: " + String.valueOf(resources.length()));
                        // With no resources the description stays empty, and onPostExecute's
                        // isEmpty check then skips the download.
                        if (resources.length() > 0) {
                            description = getAndFilterIncidentsToReport(resources);
                        }
                        curr_traffic.description = description.toString();
                    } catch (JSONException e) {
                        curr_traffic.description = null;
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "no traffic info found from around your location ");
                }
            }
        }

        return curr_traffic;
    }


    /**
     * Turns each incident into a sentence when its type and severity match a rule and addIncident
     * finds it current. It returns the first two sentences, joined by the rs_pause=850ms marker.
     */
    private StringBuilder getAndFilterIncidentsToReport(JSONArray incidents) {
        Log.d(TAG, "Filtering incidents");
        StringBuilder incidentsToReport = new StringBuilder();

        String type;
        String startDate;
        String endDate;
        String severity;
        String lastModifiedDate;
        String description;
        String lane = "";
        String congestion = "";
        String roadClosed = "";

        for (int inc = 0; inc < incidents.length(); inc++) {
            try {
                // Cleared for each incident so an optional field from the previous one is not
                // reused.
                lane = "";
                congestion = "";
                roadClosed = "";

                JSONObject resource  = incidents.getJSONObject(inc);

                // Any missing required key throws JSONException, and the catch below skips just
                // this incident.
                type = resource.getString("type");
                startDate = resource.getString("start");
                endDate = resource.getString("end");
                lastModifiedDate = resource.getString("lastModified");
                severity = resource.getString("severity");


                // keep only the value between the parentheses of each date
                startDate = TextUtils.substring(startDate, startDate.indexOf("(") + 1, startDate.indexOf(")"));
                endDate = TextUtils.substring(endDate, endDate.indexOf("(") + 1, endDate.indexOf(")"));
                lastModifiedDate = TextUtils.substring(lastModifiedDate, lastModifiedDate.indexOf("(") + 1, lastModifiedDate.indexOf(")"));

                long criterionDate;
                // The last-modified time is preferred as the freshness time, falling back to the
                // start time when that value is empty.
                if(!TextUtils.isEmpty(lastModifiedDate)){
                    criterionDate = Long.valueOf(lastModifiedDate);
                }else{
                    criterionDate = Long.valueOf(startDate);
                }

                // The end time must still be in the future for addIncident to accept the incident.
                long endLong = Long.valueOf(endDate);

                if (resource.has("lane")) {
                    lane = resource.getString("lane");
                }
                if (resource.has("congestion")) {
                    congestion = resource.getString("congestion");
                }
                if (resource.has("roadClosed")) {
                    roadClosed = resource.getString("roadClosed");
                }
                description = resource.getString("description");
                String suitableDescription;
                // Text from the last dash onward is dropped. For example, "I-40 closed - near
                // exit" becomes "I-40 closed ", and "I-40 closed" with no dash stays whole.
                if (description.contains("-")) {
                    suitableDescription = description.substring(0, description.lastIndexOf("-"));
                } else {
                    suitableDescription = description;
                }

                // Each type string has its own accepted severity digits, matched with contains.
                // Because type is compared by equality, each incident can add at most one
                // sentence.
                if (TextUtils.equals(type, "1")
                        && (severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("An accident is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "2") && (severity.contains("1") || severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("Congestion is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "3") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("A Disabled Vehicle is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "5") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("A traffic incident is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "7") && severity.contains("4")) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("A Planned Event is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "8") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("A Road Hazard is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "9") && severity.contains("4")) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("Construction activity is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                if (TextUtils.equals(type, "10") && severity.contains("4")) {
                    if(addIncident(criterionDate,endLong)) {
                        addIncidentToList("A trafffic alert is reported ", suitableDescription, lane, congestion, roadClosed);
                    }
                }

                // Type "11" is reported only when BrandPermission.playWeathology() returns false.
                if (!BrandPermission.playWeathology()) {
                    if (TextUtils.equals(type, "11") && severity.contains("4")) {
                        if(addIncident(criterionDate,endLong)) {
                            addIncidentToList("Inclement weather is reported ", suitableDescription, lane, congestion, roadClosed);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // List order follows the response array, so the first two qualifying incidents are
        // reported and the rest are only logged.
        if (!incidentList.isEmpty()) {
            for (String s : incidentList) {
                Log.d(TAG, "Incident:" + s);
            }

            //add top two incidents for reporting
            incidentsToReport.append(incidentList.get(0));
            if(incidentList.size() > 1){
                incidentsToReport.append("rs_pause=850ms");
                incidentsToReport.append(incidentList.get(1));
            }


            Log.d(TAG, "Incidents to report:" + incidentsToReport.toString());
        }

        return incidentsToReport;
    }

    /**
     * Builds one sentence. For example, prefix "An accident is reported ", "on Main St", lane
     * "Right lane blocked", congestion "heavy" and roadClosed "false" give "An accident is
     * reported on Main St. Right lane blocked The traffic is heavy."
     */
    private void addIncidentToList(String type, String description, String lane, String congestion, String roadClosed) {
        StringBuilder incidentData = new StringBuilder();

        incidentData.append(type);
        incidentData.append(description);
        incidentData.append(".");

        // The lane text is left out when the road is closed, since the closure sentence replaces
        // it.
        if (!TextUtils.isEmpty(lane) && !TextUtils.equals(roadClosed, "true")) {
            incidentData.append(" ");
            incidentData.append(lane);
        }
        if (!TextUtils.isEmpty(congestion)) {
            incidentData.append(" The traffic is ");
            incidentData.append(congestion);
            incidentData.append(".");
        }

        if (TextUtils.equals(roadClosed, "true")) {
            incidentData.append(" The road is closed.");
        }

        incidentList.add(incidentData.toString());

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location unregisters this listener; otherwise the fix is stored for later reads
        // of _location.
        _location = location;
        if (_location == null) {
            _locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Plain holder for the endpoint branch; curr_point and dest_point are the box's two corners as
     * "lat,lon".
     */
    public static final class TrafficIncidentsInfo {
        public String description;
        public String curr_point;
        public String dest_point;
        public double estimated_total_incidents;
    }

    /**
     * Saves the mp3 as traffic.mp3 under the app's audio path, and sets the application's playback
     * flags from the callback.
     */
    private void downloadAndSaveTrafficFile(String fileUrl) {
        Log.i(TAG, "downloadAndSaveTrafficFile()...");
        FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context), "traffic.mp3", fileUrl, new DownLoadCallback() {
            @Override
            public void onDownloadDone(String type) {
                Log.d(TAG, "download traffic file done");
                // On success the traffic clip is marked as played initially and as ready to play.
                NewsPlayApplication.getInstance().getNewsPlayManager().playedTrafficInitially = true;
                NewsPlayApplication.readyToPlayTrafficUpdate = true;
            }

            @Override
            public void onDownloadError(String type) {
                Log.d(TAG, "download traffic file error");
                // On error only the ready flag is cleared; playedTrafficInitially is left as it
                // was.
                NewsPlayApplication.readyToPlayTrafficUpdate = false;
            }
        });
    }


    /**
     * Accepts an incident when createdAt is within the last two hours and invalidate is still
     * ahead. With now at 10,000,000 ms the threshold is 2,800,000, so createdAt 3,000,000 with
     * invalidate 11,000,000 returns true.
     */
    private boolean addIncident(long createdAt, long invalidate){
        long diffCreated = Math.abs((System.currentTimeMillis() - TWOHOURS));
        if(createdAt > diffCreated && invalidate > System.currentTimeMillis()){
            return true;
        }
        return false;
    }
}
