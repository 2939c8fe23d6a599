/*
 * Fetches the articles similar to one article for the signed-in user. onRequest puts a new list
 * into mSimilarList, sends a signed GET whose path holds the user id and whose query holds only
 * the article id, and passes the response to the inherited makeResponse. onResponse, with DEBUG
 * on, first reads the whole body into a string and logs it, then parses the JSON "result" array
 * into mSimilarList. The singleton shares that field across calls, so calls must not overlap.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetSimilarNewsRequest extends AbsRequest {
    private static final String TAG = GetSimilarNewsRequest.class.getSimpleName();
    private static final String RECORDS = "result";
    private static final String API_URL = HttpMethodHelper.serverVersion + "news/similarNews/%1$s";
    private static final String API_URL_PARAMETER
            = "?articleId=%1$s";

    private static GetSimilarNewsRequest ourInstance = new GetSimilarNewsRequest();
    public ArrayList<News> mSimilarList;

    public static GetSimilarNewsRequest getInstance() {
        return ourInstance;
    }

    private GetSimilarNewsRequest() {
        mSimilarList = new ArrayList<News>();
    }

    @Override
    String getLogTag() {
        return TAG;
    }
    /**
     * Left true, so every response body is held in memory as a string and written to the log
     * before it is parsed.
     */
    private boolean DEBUG = true;

    public ArrayList<News> onRequest(String newsId, int num) {
        // A new list, rather than clear(), leaves the list returned by the previous call untouched
        // for whoever holds it.
        mSimilarList = new ArrayList<News>();
        HttpClient client = new DefaultHttpClient();
        try {
            User user = UserHelper.getCurrentUser(NewsPlayApplication.getInstance().getBaseContext());

            if (user == null) {

                // With no user the result is null, not an empty list. The client is still shut
                // down in finally.
                return null;
            }


            String userID = user.userId;
            HttpGet req = HttpMethodHelper.getHttpGet(
                    String.format(Locale.US, API_URL, userID),
                    String.format(Locale.US, API_URL_PARAMETER,newsId));
            // Logs the full URI, query included, which the signed string from HttpMethodHelper
            // does not cover.
            Log.d(TAG, "URI: " + req.getURI().toString());

            HttpResponse httpResponse = client.execute(req);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "statusCode : " + statusCode);

            this.makeResponse(NewsPlayApplication.getInstance().getBaseContext(),
                    httpResponse);
        } catch (Exception e) {
            // Failures are only logged, and the list holds whatever was parsed before the failure.
            Log.e(TAG, e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Returns the field itself, not a copy. A later call swaps in a new list rather than
        // changing this one.
        return mSimilarList;
    }

    @Override
    void onResponse(Reader resAsReader, InputStream resAsInpStream, String resAsStr,
                    String agent, long cacheTtl, Header[] allHeader) {
        try {
            // Reading the body for the log uses up resAsReader, so it is replaced with a
            // StringReader over the same text. Without that, the parser would get an empty stream.
            if (DEBUG) {
                // Buffer the whole body so it can be logged before parsing
                StringBuilder buf = new StringBuilder();
                BufferedReader in = new BufferedReader(resAsReader);
                try {
                    String str;
                    // readLine drops line endings, so each line gets '\n' added back. Newlines are
                    // only whitespace to JSON, so parsing is unaffected.
                    while ((str = in.readLine()) != null) {
                        buf.append(str).append('\n');
                    }
                } finally {
                    try {
                        // Closing the BufferedReader closes resAsReader too. That is harmless
                        // because the reader is replaced just below.
                        in.close();
                    } catch (IOException e) {
                    }
                }
                resAsStr = buf.toString();
                Log.d(TAG, resAsStr);
                resAsReader = new StringReader(resAsStr);
            }

            JsonReader reader = new JsonReader(resAsReader);

            parse(reader);
        }  catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Only the top-level "result" array is read, and other keys are skipped. Unlike the
     * related-news parser, items are not stamped with a user id.
     */
    private void parse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(RECORDS)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    News item = parseNews(reader);
                    mSimilarList.add(item);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
