/*
 * Fetches the articles related to one article for the signed-in user and returns them as a list.
 * onRequest empties the shared mRelatedList, builds a signed GET through HttpMethodHelper with the
 * user id in the path, and passes the response to the inherited makeResponse. onResponse and parse
 * read the JSON body into mRelatedList and tag each item with the user id. The instance is a
 * singleton, and it keeps the list and userID across calls, so calls must not overlap.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetRelatedNewsRequest extends AbsRequest {
    private static final String TAG="[TDV]GetRelatedNewsRequest";
    private static final String RECORDS = "result";
    /**
     * The user id fills the %1$s slot in the path, not the query.
     */
    private static final String API_URL = HttpMethodHelper.serverVersion + "news/relatedNews/%1$s";
    /**
     * With newsId "abc" and num 5 this yields "?articleId=abc&limit=5". Locale.US keeps %d in
     * ASCII digits.
     */
    private static final String API_URL_PARAMETER
            = "?articleId=%1$s&limit=%2$d";

    private static GetRelatedNewsRequest ourInstance = new GetRelatedNewsRequest();
    public ArrayList<News> mRelatedList;
    /**
     * Kept in a field because parse runs later, inside the response callback, and stamps this id
     * on every item.
     */
    private String userID;

    public static GetRelatedNewsRequest getInstance() {
        return ourInstance;
    }

    private GetRelatedNewsRequest() {
        mRelatedList = new ArrayList<News>();
    }

    public ArrayList<News> onRequest(String newsId, int num) {
        // Clearing first keeps items from the previous call out of this result.
        if (!mRelatedList.isEmpty()) {
            mRelatedList.clear();
        }

        HttpClient client = new DefaultHttpClient();
        try {
            User user = UserHelper.getCurrentUser(NewsPlayApplication.getInstance().getBaseContext());

            if (user == null) {

                // Returns null rather than an empty list when there is no user, so callers must
                // check for both. The finally block still shuts the client down.
                return null;
            }


            userID = user.userId;
            Log.d(TAG,"News ID: " + newsId);
            HttpGet req = HttpMethodHelper.getHttpGet(
                    String.format(Locale.US, API_URL, userID),
                    String.format(Locale.US, API_URL_PARAMETER,newsId, num));

            HttpResponse httpResponse = client.execute(req);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "statusCode : " + statusCode);

            this.makeResponse(NewsPlayApplication.getInstance().getBaseContext(),
                    httpResponse);
        } catch (Exception e) {

            // Any failure is only logged, and the method still returns whatever was parsed before
            // it, which may be nothing.
            Log.e(TAG,e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Returns a copy, so the next call's clear() does not empty a list the caller already
        // holds.
        return new ArrayList<News>(mRelatedList);
    }

    @Override
    String getLogTag() {
        return TAG;
    }

    @Override
    void onResponse(Reader resAsReader, InputStream resAsInpStream,  String resAsStr,
                    String agent, long cacheTtl, Header[] allHeader) {
        JsonReader reader = new JsonReader(resAsReader);
        try {
            // An IOException during parsing is dropped silently, and items added before it stay in
            // the list.
            parse(reader);

        }  catch (IOException e) {
        }
    }

    /**
     * Expects a top-level object. Only the "result" array is read, each element becomes a News via
     * parseNews, and every other key is skipped.
     */
    private void parse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(RECORDS)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    News item = parseNews(reader);
                    item.userId=userID;
                    mRelatedList.add(item);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
