/*
 * Fetches the user's classified publication sources from the server and keeps them in two shared
 * lists held by the singleton. getClassified builds a GET query from the current user's id and,
 * when one is known, the URL-encoded current location, then runs the request. On a 200 reply it
 * passes the body to parse. parse walks the JSON down to result.classifiedPublications and hands
 * each matching category array to parseReader. parseReader fills the list for that category. Every
 * call returns the same outer list object, so callers see whatever the last successful parse left
 * in it.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.json.ClassifiedPublications;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PublicationsRequest {

    private static final String TAG = PublicationsRequest.class.getSimpleName();

    /**
     * Path of the endpoint; one of the two query templates below is appended to it.
     */
    public static final String API = "/pfn/v1/publications/getClassified";
    /**
     * %1$s is the user id and %2$s the location, which getClassified URL-encodes before
     * formatting.
     */
    public static final String API_WITH_LOCATION = "?userId=%1$s&location=%2$s";
    public static final String API_WITHOUT_LOCATION = "?userId=%1$s";

    private static final boolean DEBUG_LOG = true;

    /**
     * Slot 0 holds "My News Sources" and slot 1 holds "Online". The 5 is only an initial capacity,
     * so exactly two slots exist, and get(2) would throw. Both lists start empty; the
     * LinkedHashSet wrapper adds nothing here.
     */
    private ArrayList<ArrayList<ClassifiedPublications>> classifiedPublicationsArray = new ArrayList<ArrayList<ClassifiedPublications>>(5) {

        {
            add(0, new ArrayList<ClassifiedPublications>(new LinkedHashSet<ClassifiedPublications>()));
            add(1, new ArrayList<ClassifiedPublications>(new LinkedHashSet<ClassifiedPublications>()));
        }

    };

    /**
     * Eagerly created singleton, so classifiedPublicationsArray is shared by every caller for the
     * life of the process.
     */
    private static PublicationsRequest ourInstance = new PublicationsRequest();

    public static PublicationsRequest getInstance() {
        return ourInstance;
    }

    private PublicationsRequest() {
    }

    /**
     * Returns the shared two-slot list whether or not the request succeeds. On any failure,
     * including a null user, an I/O error or a non-200 status, the lists keep what an earlier
     * successful parse put there.
     */
    public ArrayList<ArrayList<ClassifiedPublications>> getClassified(Context context) {
        HttpGet httpGet;
        StringBuilder result = new StringBuilder();
        CurrentLocationHelper helper = new CurrentLocationHelper();
        // The location comes from the application instance, not from the context argument; an
        // empty or null result selects the user-id-only query.
        String currLocation = helper.getCurrLocation(NewsPlayApplication.getInstance());

        HttpClient client = new DefaultHttpClient();
        try {
            // If there is no current user, user.userId throws a NullPointerException, which the
            // catch below logs.
            User user = UserHelper.getCurrentUser(context);
            String param = String.format(Locale.US, API_WITHOUT_LOCATION, user.userId);
            if (!TextUtils.isEmpty(currLocation)) {
                // Replaces the user-only query only when a location exists, for example
                // "?userId=42&location=San%20Jose".
                param = String.format(Locale.US, API_WITH_LOCATION, user.userId, URLEncoder.encode(currLocation, "utf-8"));
            }
            httpGet = HttpMethodHelper.getHttpGet(API, param);

            HttpResponse response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            Log.d(TAG, "resCode = " + statusCode);
            if (statusCode == 200) {
                result.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                // Parsing runs before the debug dump, so a long log never delays the update of the
                // lists.
                parse(result.toString());

                // Log the response in chunks of at most maxLogSize characters
                if (DEBUG_LOG) {
                    int maxLogSize = 1000;
                    String getResultStr = result.toString();
                    // Splits the body into 1000-character log lines. For a 2500-character body, i
                    // runs from 0 to 2 and logs 0–1000, 1000–2000 and 2000–2500. The clamp on end
                    // keeps the last substring in range.
                    for (int i = 0; i <= getResultStr.length() / maxLogSize; i++) {
                        int start = i * maxLogSize;
                        int end = (i + 1) * maxLogSize;
                        end = end > getResultStr.length() ? getResultStr.length() : end;
                        Log.d(TAG, getResultStr.substring(start, end));
                    }
                }
            }

            // A 3xx status matches neither this check nor the 200 branch, so it passes without any
            // log line.
            if (statusCode >= 400 || statusCode < 200) {
                Log.e(TAG, "Fail");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Each call builds its own DefaultHttpClient, so its connections are released here on
            // every path.
            client.getConnectionManager().shutdown();
        }

        return classifiedPublicationsArray;
    }

    /**
     * Reads only result.classifiedPublications and skips every other key at each level with
     * skipValue. Parse errors are logged and swallowed, and the lists stay as far as they had been
     * filled.
     */
    private void parse(String result) {

        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "parse json error, string is empty!");
        }

        try {
            JsonReader reader = new JsonReader(new StringReader(result));

            // A top-level JSON null leaves both lists untouched.
            if (reader.peek() != JsonToken.NULL) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if ("result".equals(name)) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String resultName = reader.nextName();
                            if ("classifiedPublications".equals(resultName)) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String mapName = reader.nextName();

                                    // Category keys are compared ignoring case, so "ONLINE" also
                                    // fills slot 1; any other category is skipped.
                                    if ("My News Sources".equalsIgnoreCase(mapName)) {
                                        parseReader(reader, 0);
                                    } else
                                        if ("Online".equalsIgnoreCase(mapName)) {
                                            parseReader(reader, 1);
                                        } else {
                                            reader.skipValue();
                                        }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse()" + e.toString());
        }
    }

    /**
     * Fills slot arrayIdx from the JSON array at the reader's position. It returns true only when
     * the value is JSON null, which leaves that slot unchanged. The caller ignores the return
     * value.
     */
    private boolean parseReader(JsonReader reader, int arrayIdx) throws IOException {
        boolean isNull;

        if (reader.peek() == JsonToken.NULL) {
            isNull = true;
        } else {
            reader.beginArray();

            // If the list for this index is missing
            if (classifiedPublicationsArray == null || classifiedPublicationsArray.isEmpty() || classifiedPublicationsArray.get(arrayIdx) == null) {
                Log.e(TAG, "parse(), ClassifiedPublications Map is empty, will be reinitialized");
                classifiedPublicationsArray = new ArrayList<ArrayList<ClassifiedPublications>>(5) {

                    {
                        add(0, new ArrayList<ClassifiedPublications>(new LinkedHashSet<ClassifiedPublications>()));
                        add(1, new ArrayList<ClassifiedPublications>(new LinkedHashSet<ClassifiedPublications>()));
                    }

                };
            }
            ArrayList<ClassifiedPublications> newspapers = classifiedPublicationsArray.get(arrayIdx);
            // The list is cleared in place, so a caller still holding it from an earlier call sees
            // it emptied and refilled with the raw items before the slot is replaced below.
            newspapers.clear();

            while (reader.hasNext()) {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject();
                    ClassifiedPublications jsonObj = new ClassifiedPublications();

                    while (reader.hasNext()) {
                        String jsonItem = reader.nextName();
                        if ("publisherName".equals(jsonItem)) {
                            jsonObj.publisherName = reader.nextString();
                        } else if ("publisherCode".equals(jsonItem)) {
                            jsonObj.publisherCode = reader.nextString();
                        } else {
                            reader.skipValue();
                        }

                    }
                    // An item is added even if publisherName or publisherCode was absent; those
                    // fields then keep the values ClassifiedPublications gives them.
                    newspapers.add(jsonObj);
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            // Removes duplicates as judged by ClassifiedPublications equals and hashCode, and
            // keeps the first occurrence in response order. For example, [A, B, A] becomes [A, B].
            newspapers = new ArrayList<ClassifiedPublications>(new LinkedHashSet<>(newspapers));
            classifiedPublicationsArray.set(arrayIdx, newspapers);
            reader.endArray();

            isNull = false;
        }
        return isNull;
    }
}
