/*
 * Fetches an ad description over HTTP on a background thread, parses it into named lists and
 * publishes them through static fields for other code to read. doInBackground adds a device
 * identifier and optional location to the base URL given as the first parameter, downloads the XML
 * and hands it to AdParser. onPostExecute then copies the parsed lists into the static fields and
 * starts a thread that saves the first media file to the external cache, or reports a failure when
 * nothing was parsed. Because the lists, flags and context are static, building a new task resets
 * what every reader sees. NewsPlayApplication.readyToPlayAd turns true only after the file is
 * fully saved, and callTrackingUrls clears it.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tools.AdParser;
import com.ixrovex.tdv.rockoftalk.utils.AdIdHelper;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.HashHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Takes the base ad URL as its single parameter and passes the raw response text to onPostExecute;
 * success is judged by adResponse, not by that text.
 */
public class FetchAdTask extends AsyncTask<String, Void, String> {

    private static final String TAG = FetchAdTask.class.getSimpleName();

    /**
     * Static so the static callTrackingUrls can report events; it is set only by the constructor,
     * so a task must have been built before tracking is called.
     */
    private static Context context;

    private QuickUpdateManager quickUpdateManager;

    private String quickUpdateId = "";

    /**
     * Keys read from it are "MediaList", "TrackingUrl", "ImageAttributes", "StaticResource",
     * "ClickThrough" and "iFrameResource"; it starts empty so that a failed download or parse is
     * seen as "no ad".
     */
    private HashMap<String, ArrayList<String>> adResponse = new HashMap<>();
    public static ArrayList<String> mediaList;
    public static ArrayList<String> resourceList;
    public static ArrayList<String> clickThroughList;
    public static ArrayList<String> trackingUrlList;
    public static ArrayList<String> imageAttributesList;
    public static StringBuilder adPath;
    public static boolean staticResource = false;
    public static boolean iFrameResource = false;

    /**
     * Replaces every static list and clears both flags, so the previous ad's data is dropped for
     * all readers as soon as a task is built, before it runs.
     */
    public FetchAdTask(Context context) {
        resourceList = new ArrayList<>();
        clickThroughList = new ArrayList<>();
        mediaList = new ArrayList<>();
        adPath = new StringBuilder();
        FetchAdTask.context = context;
        staticResource = false;
        iFrameResource = false;
        trackingUrlList = new ArrayList<>();
        imageAttributesList = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {

        Log.d(TAG, "Inside fetch ads task");
        String xmlResponse = "";

        String finalTritonUrl;
        // A non-empty id from AdIdHelper is tagged "gaid"; otherwise the hashed device id is sent
        // tagged "didsha1". For example, the id "abc" with no location gives the suffix
        // "&lsid=gaid:abc".
        String deviceId = AdIdHelper.getAdId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            finalTritonUrl = params[0] + formatTritonUrl(deviceId, "gaid");
        } else {
            finalTritonUrl = params[0] + formatTritonUrl(HashHelper.getHashedDeviceId(context), "didsha1");
        }

        Log.d(TAG, "Final URL:" + finalTritonUrl);

        try {

            // downloadUrl may return null; readStream turns that into an empty string, the parse
            // is skipped and adResponse stays empty.
            InputStream in = downloadUrl(finalTritonUrl);
            xmlResponse = readStream(in);
            Log.d(TAG, "Response from triton: " + xmlResponse);
            InputSource is = new InputSource();
            if (!TextUtils.isEmpty(xmlResponse)) {
                is.setCharacterStream(new StringReader(xmlResponse));
                AdParser adParser = new AdParser();

                adResponse = adParser.parseInput(is);
            }

            if (!adResponse.isEmpty()) {
                mediaList = adResponse.get("MediaList");
                if (!mediaList.isEmpty()) {
                    Log.d(TAG, "The media file: " + mediaList.get(0).trim());
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "doInBackground() -> " + e.getMessage());
        }
        // Never null: it starts as "" and readStream returns either text or a fixed message, so
        // onPostExecute's null check always passes and the emptiness of adResponse decides the
        // outcome.
        return xmlResponse;
    }

    /**
     * Builds only the query suffix. The location part is added when the helper returns an object,
     * e.g. type "gaid", id "abc", lat 1.5 and lon 2.5 give "&lsid=gaid:abc&lat=1.5&long=2.5".
     */
    private String formatTritonUrl(String deviceId, String type) {
        CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper();
        LocationJsonObject currentLocationJsonObject = currentLocationHelper.getCurrentLocationJson(context);
        if (currentLocationJsonObject != null)
            return "&lsid=" + type + ":" + deviceId + "&lat=" + currentLocationJsonObject.lat + "&long=" + currentLocationJsonObject.lon;
        else
            return "&lsid=" + type + ":" + deviceId;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result != null) {
            // Nothing parsed: the tracker gets value 0 and the failure is reported to the server.
            if (adResponse.isEmpty()) {
                TrackerUtil.onEvent(context, "Ad", "FetchAd", "78433", 0);
                createAdFailedRequest();

            } else {
                mediaList = adResponse.get("MediaList");
                if (!mediaList.isEmpty()) {
                    Log.d(TAG, "The media file: " + mediaList.get(0).trim());

                    // onPostExecute runs on the main thread, so the media download runs on its own
                    // thread; readers must wait for readyToPlayAd before using the file.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadAndSaveAdFile(mediaList.get(0).trim());
                        }
                    });
                    thread.start();
                    TrackerUtil.onEvent(context, "Ad", "FetchAd", "78433", 1);
                }

                //fetch tracking URLs from ad HashMap
                trackingUrlList = adResponse.get("TrackingUrl");

                // When the key is missing, imageAttributesList keeps the empty list set by the
                // constructor.
                if (adResponse.containsKey("ImageAttributes")) {
                    imageAttributesList = adResponse.get("ImageAttributes");
                }

                // A static resource takes priority over an iframe resource, so at most one flag is
                // set for each ad; the log line expects at least one entry in the list.
                if (adResponse.containsKey("StaticResource")) {
                    staticResource = true;
                    resourceList = adResponse.get("StaticResource");
                    clickThroughList = adResponse.get("ClickThrough");
                    Log.d(TAG, "The image file: " + resourceList.get(0).trim());
                } else if (adResponse.containsKey("iFrameResource")) {
                    iFrameResource = true;
                    resourceList = adResponse.get("iFrameResource");
                }
            }
        }
    }

    /**
     * Returns null when the URL is malformed or opening or connecting fails; the caller owns and
     * must close the returned stream. Only a 5 second connect timeout is set, no read timeout.
     */
    private InputStream downloadUrl(String urlString) throws IOException {

        InputStream stream = null;
        HttpURLConnection conn = null;

        Log.d("Inside downloadUrl", "I am here");

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            conn = (HttpURLConnection) (url != null ? url.openConnection() : null);
            if (conn != null) {
                conn.setConnectTimeout(5000);//milli-seconds
                conn.setRequestMethod("GET");
                conn.connect();
            }

        } catch (java.io.IOException e) {
            e.printStackTrace();
            return stream;
        }
        int responseCode = conn.getResponseCode();
        Log.d(TAG, "Response :" + String.valueOf(responseCode));
        // HttpURLConnection.getInputStream throws for error statuses such as 404, and that
        // IOException reaches the caller instead of a null.
        stream = conn != null ? conn.getInputStream() : null;

        return stream;
    }

    /**
     * Returns "" for a null stream, the body otherwise, or a fixed error message if reading fails.
     * Lines are joined without their line breaks, which XML parsing tolerates.
     */
    private String readStream(InputStream stream) {
        String xmlStringResponse;
        if (stream == null) {
            xmlStringResponse = "";
            return xmlStringResponse;
        }

        StringBuilder xmlStringResponseBuilder = new StringBuilder();
        String readLine;

        Log.d("Inside readStream", "I am here");
        BufferedReader bufferedReader = null;

        try {
            // Read response until the end
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            while ((readLine = bufferedReader.readLine()) != null) {
                xmlStringResponseBuilder.append(readLine);
            }

            xmlStringResponse = xmlStringResponseBuilder.toString();

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return xmlStringResponse;

        } catch (IOException e) {
            e.printStackTrace();
            xmlStringResponse = "Error in the reponse from the server";

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return xmlStringResponse;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocking network calls run on the calling thread, one request per URL in list order, each
     * reported to the tracker with 1 for status 200 and 0 otherwise. It first clears
     * readyToPlayAd, so the saved ad counts as used.
     */
    public static void callTrackingUrls(ArrayList<String> urlList) {
        Log.d(TAG, "Calling tracking");

        NewsPlayApplication.readyToPlayAd = false;
        HttpURLConnection conn = null;
        URL url = null;
        for (String adUrl : urlList) {
            try {
                adUrl = adUrl.trim();
                url = new URL(adUrl);
            } catch (MalformedURLException e) {
                // Reset so that a malformed entry does not reuse the previous entry's URL.
                url = null;
                e.printStackTrace();
            }
            try {

                conn = (HttpURLConnection) (url != null ? url.openConnection() : null);
                if (conn != null) {
                    conn.connect();
                    Log.d(TAG, "Status of tracking is: " + conn.getResponseMessage());
                    if (conn.getResponseCode() == 200)
                        TrackerUtil.onEvent(context, "Ad", "SendAdImpression", adUrl, 1);
                    else
                        TrackerUtil.onEvent(context, "Ad", "SendAdImpression", adUrl, 0);
                }
            } catch (IOException e) {
                Log.e(TAG, "IO Exception in calling tracking URLs");
            } finally {
                if (conn != null) {
                    // Disconnects each connection after its status is read, before the next URL is
                    // tried.
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Copies the media URL to <external cache>/tdv_audio/ad.mp3 and overwrites any earlier file.
     * It does nothing when external storage is unavailable, and a failed download leaves
     * readyToPlayAd unchanged.
     */
    private void downloadAndSaveAdFile(String fileUrl) {

        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            // adPath is the shared static builder; once the file name is appended it holds the
            // full path of the saved file.
            adPath.append(cacheDir);
            adPath.append(File.separator);
            adPath.append("tdv_audio");
            adPath.append(File.separator);
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {

                inputStream = downloadUrl(fileUrl);
                if (inputStream != null) {

                    File path = new File(adPath.toString());
                    if (!path.exists()) {
                        // mkdir creates only the last directory; the cache directory itself exists
                        // because getExternalCacheDir returned it.
                        path.mkdir();
                    }
                    File file = new File(adPath.append("ad.mp3").toString());
                    fileOutputStream = new FileOutputStream(file, false);

                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, length);
                    }

                    bufferedOutputStream.flush();

                    // Set only after every chunk is written and flushed, so a reader never sees a
                    // partly written file marked ready.
                    NewsPlayApplication.readyToPlayAd = true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // The buffered stream is closed first so that any buffered bytes reach the
                    // file stream before that one is closed.
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Only runs when the network is connected. The "Ad" entry id is read on the calling thread,
     * then a worker sends an AD_FAIL action stamped with the current epoch milliseconds and
     * removes the entry so the id is not reported twice. quickUpdateId stays "" if there is no
     * manager.
     */
    private void createAdFailedRequest() {

        if (NewsPlayNetworkManager.isConnected(context)) {
            quickUpdateManager = NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager();

            if (quickUpdateManager != null) {
                quickUpdateId = quickUpdateManager.getEntryFromMap("Ad");
            }

            Thread newThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // record the ad failure on the server
                    RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, quickUpdateId, "AD_FAIL", "Failure", "", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
                    if (quickUpdateManager != null) {
                        quickUpdateManager.removeEntryFromMap("Ad");
                    }
                }
            });
            newThread.start();
        }
    }
}
