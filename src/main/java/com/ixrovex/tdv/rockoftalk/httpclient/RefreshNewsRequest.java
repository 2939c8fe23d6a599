package com.ixrovex.tdv.rockoftalk.httpclient;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.CurrentLocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the next page of news for the current user, and fills and returns the singleton's
 * TDVRefreshNews. onRequest resets the token, the list and the error, builds one of four query
 * strings, and passes the response to makeResponse from AbsRequest. Results reach mRefreshNews
 * through onResponse, this class's override of the AbsRequest hook, which streams the JSON through
 * parse. Because the same TDVRefreshNews object is reused, each call overwrites the previous
 * result, and callers must read it before the next call.
 */
public class RefreshNewsRequest extends AbsRequest {

    private static final String TAG = RefreshNewsRequest.class.getSimpleName();
    private static final String SEQUENCE_TOKEN = "sequenceToken";
    private static final String RECORDS = "result";
    /**
     * %1$s is the user id, so the user appears in the path and not in the query.
     */
    private static final String API_URL = "/pfn/v3/news/%1$s";
    private static final String API_URL_PARAMETER = "?location=%1$s&sequenceToken=%2$s&timezoneOffset=%3$s";
    private static final String API_URL_PARAMETER_DRIVE = "?location=%1$s&sequenceToken=%2$s&driveTime=%3$s&timezoneOffset=%4$s";//NewsPlay Drive Feature
    private static final String API_URL_PARAMETER_DRIVE_WITHOUT_TOKEN = "?location=%1$s&driveTime=%2$s&timezoneOffset=%3$s"; //NewsPlay Drive Feature
    private static final String API_URL_PARAMETER_WITHOUT_TOKEN = "?location=%1$s&timezoneOffset=%2$s";
    /**
     * Milliseconds in a minute, used to turn the time-zone offset into whole minutes.
     */
    private static final int ONEMINUTE = 1000 * 60;
    private static final boolean DEBUG = false;

    private static RefreshNewsRequest ourInstance = new RefreshNewsRequest();

    public static RefreshNewsRequest getInstance() {
        return ourInstance;
    }

    private RefreshNewsRequest() {
    }

    /**
     * Set in onRequest and read by parse, so parse tags news with the user of the request in
     * progress.
     */
    private String userID;

    public TDVRefreshNews mRefreshNews = new TDVRefreshNews();

    /**
     * token is the sequence token from a previous reply. An empty or null token asks for the first
     * page. The method returns null when there is no current user. Otherwise it returns
     * mRefreshNews, with e set if the request or the parse failed.
     */
    public TDVRefreshNews onRequest(String token) {
        System.out.println("RefreshNewsRequest.onRequest token = [" + token + "]");
        // Clears a stale token so that a reply without a sequenceToken does not keep the old one;
        // a null token stays null.
        if (!TextUtils.isEmpty(mRefreshNews.sequenceToken)) {
            mRefreshNews.sequenceToken = "";
        }

        // A fresh list replaces the old one, so a caller keeping the previous list does not see it
        // change.
        if (!mRefreshNews.newsArrayList.isEmpty()) {
            mRefreshNews.newsArrayList = new ArrayList<>();
        }
        mRefreshNews.e = null;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet;
            User currUser = UserHelper.getCurrentUser(NewsPlayApplication.getInstance().getBaseContext());
            if (currUser == null)
                return null; // if there is no currentUser, just return
            userID = currUser.userId;

            String parameter, query, currLocation = "", driveTime = "";
            CurrentLocationHelper helper = new CurrentLocationHelper();
            currLocation = helper.getCurrLocation(NewsPlayApplication.getInstance().getBaseContext());
            if (!TextUtils.isEmpty(currLocation)) {
                currLocation = URLEncoder.encode(currLocation, "UTF-8");
            }
            // Without a location, the location parameter is sent empty, as "?location=&...".
            if (TextUtils.isEmpty(currLocation)) {
                parameter = "";
            } else {
                parameter = currLocation;
            }
            // Calculate DriveTime
            long checkDriveT = GetNewsRequest.calculateDriveTime();
            Log.d(TAG, "Drive time is: " + String.valueOf(checkDriveT));
            // Drive time counts only when it is positive; zero or a negative value selects the
            // non-drive templates.
            if (checkDriveT > 0) {
                driveTime = String.valueOf(checkDriveT);
            }

            if (TextUtils.isEmpty(driveTime)) {
                if (TextUtils.isEmpty(token)) {
                    // The offset is in minutes east of UTC and includes daylight saving at the
                    // current moment. For example, UTC+5:30 gives 19800000 / 60000 = 330, and
                    // UTC−8 gives −480.
                    query = String.format(Locale.US, API_URL_PARAMETER_WITHOUT_TOKEN, parameter, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
                } else {
                    query = String.format(Locale.US, API_URL_PARAMETER, parameter, token, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
                }
                httpGet = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), query);

            } else {
                if (TextUtils.isEmpty(token)) {
                    query = String.format(Locale.US, API_URL_PARAMETER_DRIVE_WITHOUT_TOKEN, parameter, driveTime, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
                } else {
                    // Argument order must match the template: location, token, driveTime, then
                    // offset.
                    query = String.format(Locale.US, API_URL_PARAMETER_DRIVE, parameter, token, driveTime, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);
                }
                httpGet = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), query);

            }

            HttpResponse resp = httpClient.execute(httpGet);
            int statusCode = resp.getStatusLine().getStatusCode();

            Log.d(TAG, "statusCode : " + statusCode);

            // The status code is only logged; makeResponse receives the response whatever the
            // status.
            makeResponse(NewsPlayApplication.getInstance().getBaseContext(), resp);

        } catch (Exception e) {
            Log.e(TAG, "onRequest -> " + e.getMessage());
            e.printStackTrace();
            // Exposes the failure to the caller through the returned object instead of throwing.
            mRefreshNews.e = e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return mRefreshNews;
    }

    @Override
    String getLogTag() {
        return TAG;
    }

    @Override
    void onResponse(Reader response, InputStream respInpStream, String contentType, String contentEncoding, long length, Header[] allHeader) {
        JsonReader jsonReader = new JsonReader(response);

        try {
            parse(jsonReader);
        } catch (IOException e) {
            mRefreshNews.e = e;
        }
    }

    /**
     * Expects a top-level object. A new list is created on entry, so news already added before a
     * parse error is dropped only if a later parse runs. Null entries in the result array are
     * skipped, and every other key is ignored.
     */
    private void parse(JsonReader jsonReader) throws IOException {
        mRefreshNews.newsArrayList = new ArrayList<>();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals(RECORDS)) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                    } else {
                        News news = parseNews(jsonReader);
                        // Each News item is stamped with the user id used for this request.
                        news.userId = userID; // add to store userid info
                        mRefreshNews.newsArrayList.add(news);
                    }
                }
                jsonReader.endArray();

            } else if (name.equals(SEQUENCE_TOKEN)) {
                // The token the caller should pass to the next onRequest to continue the sequence.
                mRefreshNews.sequenceToken = jsonReader.nextString();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

}
