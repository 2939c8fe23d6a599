/*
 * Fetches news stories for the channel saved in preferences and mirrors them into a content
 * provider. refreshNews picks a request by channel name and parses the JSON. It then saves the
 * returned sequence token through updateNewsToken and replaces the news table through
 * bulkInsertNews. getSequenceToken reads that token back so a later refresh can continue from it,
 * and onAddMoreNews uses the same token to append further stories without clearing the table.
 * Shared state is the single-row token table, the news table and the application's news-play
 * manager, whose loading flag and broadcasts bracket each load.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandUtils;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.httpclient.GetBookmarkedNewsRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.GetNewsRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.RefreshNewsRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.TDVApiResult;
import com.ixrovex.tdv.rockoftalk.httpclient.TDVRefreshNews;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.json.NewsListJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsIdOrder;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class NewsHelper {
    private static final String TAG = NewsHelper.class.getSimpleName();

    /**
     * Convenience overload that keeps the stored sequence token, so the request continues from the
     * last saved position when one exists.
     */
    public static TDVApiResult refreshNews(Context context, String facebookId, String name) {

        return refreshNews(context, facebookId, name, true);
    }
    /**
     * When isSequenceToken is false, every channel request sends a null token; name is only logged
     * and passed to notifyLoadDataDone. Returns null when the saved channel matches no branch, the
     * FAIL result unchanged, the raw result when parsing yields null, and otherwise the result
     * after the token and news tables have been rewritten.
     */
    public static TDVApiResult refreshNews(Context context, String facebookId, String name, boolean isSequenceToken) {
        System.out.println("NewsHelper.refreshNews + context = [" + context + "], userId = [" + facebookId + "], loadType = [" + name + "]");
        TDVApiResult apiResult = null;

        String newsChannel;
        NewsListJsonObject parseNewsListJsonObject;
        try {
            // The loading flag is raised before any network work. The finally block always lowers
            // it and calls notifyLoadDataDone, even on the early returns below or on a thrown
            // exception.
            NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(true);
            String sequenceToken = null;
            newsChannel = SharedPreferenceHelper.getNowPlayingPreference(context);

            // My Bookmarks
            if ("My Bookmarks".equalsIgnoreCase(newsChannel)) {
                // Bookmarks ignore the sequence token entirely and are fetched by user id alone.
                apiResult = GetBookmarkedNewsRequest.getBookmarkedNews(facebookId);
            } else {
                // The token is read once for every non-bookmark channel. Each branch below then
                // drops it when it is absent or isSequenceToken is false.
                sequenceToken = getSequenceToken(context);
                // The generic "brand" value resolves to a concrete channel through the BrandUtils
                // checks. Here, and in the "Conservative Politics News" branch, the preference is
                // rewritten to the concrete name, so later reads take the named branch directly.
                if ("Top Stories".equalsIgnoreCase(newsChannel) || (BrandUtils.isNewsbeatIndia() && "brand".equalsIgnoreCase(newsChannel))) {
                    if (!"Top Stories".equalsIgnoreCase(newsChannel)){
                        SharedPreferenceHelper.setNowPlayingPreference(context, "Top Stories");
                    }
                    // Example: a stored token "abc" with isSequenceToken true sends "abc"; with
                    // isSequenceToken false, or with no stored token, null is sent.
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }

                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken,"TRP_R");


                } else if ("The News Minute".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "GO_R");
                } else if ("Newsbeat Now".equalsIgnoreCase(newsChannel) || ((BrandUtils.isNewsbeat() || BrandUtils.isNewsp()) &&"brand".equalsIgnoreCase(newsChannel))) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }

                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken);
                }
                else if ("Conservative Politics News".equalsIgnoreCase(newsChannel) || (BrandUtils.isNewsABQ() && "brand".equalsIgnoreCase(newsChannel))) {
                    if (!"Conservative Politics News".equalsIgnoreCase(newsChannel)) {
                        SharedPreferenceHelper.setNowPlayingPreference(context, "Conservative Politics News");
                    }
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "RTR_R");
                } else if ("Takepart - Social Action".equalsIgnoreCase(newsChannel)) {
                    if (!"Takepart - Social Action".equalsIgnoreCase(newsChannel)) {
                        SharedPreferenceHelper.setNowPlayingPreference(context, "Takepart - Social Action");
                    }
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "TTP_R");
                } else if ("Associated Press Updates".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "APU_R");
                } else if ("Indian Express".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "IE_R");
                } else if ("IndianExpress Health & Lifestyle".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "1PL");
                } else if ("IndianExpress Entertainment & Sports".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "EMS_R");
                } else if ("Mid-Day".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "MD_R");
                } else if ("The Financial Express".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "ADG");
                } else if ("Huffington Post India".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "UZ");
                } else if ("News Laundry".equalsIgnoreCase(newsChannel)) {
                    if (sequenceToken == null || !isSequenceToken) {
                        sequenceToken = null;
                    }
                    apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, "ZH");
                } else {
                    if ("My News Sources".equalsIgnoreCase(newsChannel)) {
                        // Only publications whose IS_SELECT column is 1 are collected. Their
                        // publisherCode values are joined with commas, so codes A and B give
                        // "A,B".
                        List<MyPublication> myPublications = MyPublicationHelper.getMyPublications(context, NewsPlayDBStore.MyPublicationTable.IS_SELECT + " = 1");
                        String concat_publisherCode = "";
                        for (MyPublication myPublication : myPublications) {
                            if (concat_publisherCode != "")
                                concat_publisherCode += ",";
                            concat_publisherCode = concat_publisherCode.concat(myPublication.publisherCode);
                            Log.i("concat_publisherCode", concat_publisherCode);
                        }
                        // With no selected publications, this falls back to the two-argument
                        // request with no code, the same call the "Newsbeat Now" branch makes.
                        if (myPublications.size() == 0) {
                            if (sequenceToken == null || !isSequenceToken) {
                                sequenceToken = null;
                            }
                            apiResult = GetNewsRequest.getNews(facebookId, sequenceToken);
                        } else {
                            if (sequenceToken == null || !isSequenceToken) {
                                sequenceToken = null;
                            }
                            apiResult = GetNewsRequest.getNews(facebookId, sequenceToken, concat_publisherCode);
                        }
                    }
                }
            }

            // Null means the channel name matched no branch. The finally block still runs, but
            // shouldRefreshStoryFragmentView is left unchanged.
            if (apiResult == null) return null;
            if (apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
                return apiResult;
            }
            String json = apiResult.getResponseJson();



            // Bookmark responses have their own JSON shape, so the parser is chosen by the same
            // channel check that chose the request.
            if ("My Bookmarks".equalsIgnoreCase(newsChannel)) {
                parseNewsListJsonObject = NewsJsonParser.parseBookmarkedNewsJson(json);
            } else {
                parseNewsListJsonObject = NewsJsonParser.parseNewsJson(json);
            }

            if (parseNewsListJsonObject == null) {
                Log.w(TAG, "The parseNewsJson is empty");
                return apiResult;
            }
            // The token is saved before the news rows. Both calls clear their table first, so a
            // refresh replaces the stored data rather than appending to it.
            updateNewsToken(context, parseNewsListJsonObject);
            bulkInsertNews(context, facebookId, parseNewsListJsonObject);
        } finally {
            NewsPlayApplication.getInstance().getNewsPlayManager().notifyLoadDataDone(name);
            NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);

        }
        // Reached only after a successful parse and store; every early return inside the try skips
        // this flag.
        NewsPlayApplication.shouldRefreshStoryFragmentView = true;
        return apiResult;
    }

    /**
     * Converts each parsed item to a News row stamped with the given user id. It then deletes
     * every row in the news table and bulk-inserts the new list. A null item list still runs the
     * delete, leaving the table empty after an empty insert.
     */
    public static void bulkInsertNews(Context context, String facebookId, NewsListJsonObject parseNewsListJsonObject) {
        List<ContentValues> cvList = new ArrayList<>();
        if (parseNewsListJsonObject.newsJsonObjectList != null) {
            for (NewsJsonObject newsJsonObject : parseNewsListJsonObject.newsJsonObjectList) {
                News n = newsJsonObject.castToNews();
                n.userId = facebookId;
                ContentValues cv = n.getContentValues();
                cvList.add(cv);
            }
        }
        Uri uriNews = Uri.parse("content://com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);
        // remove all existing news
        context.getContentResolver().delete(uriNews, null, null);
        // insert list news into db
        context.getContentResolver().bulkInsert(uriNews, cvList.toArray(new ContentValues[0]));
    }

    /**
     * Keeps the token table at one row: all rows are deleted, then a single row holding the parsed
     * sequenceToken is inserted, even when that token is null.
     */
    public static void updateNewsToken(Context context, NewsListJsonObject parseNewsListJsonObject) {
        Uri newsTokenUri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
        // remove all existing news Token
        context.getContentResolver().delete(newsTokenUri, null, null);
        // insert new news Token
        ContentValues cvSequenceToken = new ContentValues();
        cvSequenceToken.put("NEWS_SEQUENCE_TOKEN", parseNewsListJsonObject.sequenceToken);
        context.getContentResolver().insert(newsTokenUri, cvSequenceToken);

    }

    /**
     * Reads the stored news sequence token.
     *
     * @param context
     * @return sequence token string, or null if none is stored
     */
    public static String getSequenceToken(Context context) {

        // Only the first row is read, since updateNewsToken and onAddMoreNews keep the table at
        // one row. The finally closes the cursor on both the early return and the fall-through
        // path.
        Cursor cursor = null;
        try {
            Uri uri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
            cursor = context.getContentResolver().query(uri,
                    new String[]{"NEWS_SEQUENCE_TOKEN"}, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Appends the next page of stories for the stored token. It stops when the in-memory map
     * already holds 150 or more stories. Otherwise it reads the token, broadcasts RELOAD_SHOW and
     * requests the next page, then inserts new rows without clearing the table, replaces the token
     * and adds the stories to the manager. The finally always closes the cursor and sends
     * RELOAD_HIDE; EXTRA_RELOAD_DONE is false only after an IOException was reported.
     */
    public static void onAddMoreNews(final Context context) {
        boolean isNetworkError = false;
        Log.e(TAG, "onRefreshNews() -=========================> ");
        if(context == null) {
            Log.e(TAG, "onRefreshNews error , context is nulls");
        }

        SortedMap<NewsIdOrder, News> newsMap = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsMap();
        ArrayList<News> mNewsArray = new ArrayList<>(newsMap.values());
        Cursor cursor = null;
        try {
            // Example: with 150 stories loaded, this returns at once, yet the finally still sends
            // RELOAD_HIDE with RELOAD_DONE true.
            if (newsMap.size() >= 150) {
                return;
            }
            Uri uri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
            cursor = context.getContentResolver().query(uri,
                    new String[]{"NEWS_SEQUENCE_TOKEN"}, null, null, null);
            // With no stored token nothing is requested; only the hide broadcast in the finally is
            // sent.
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToNext()) {
                    String sequenceToken = cursor.getString(0);
                    // Show is broadcast before the blocking request, and its matching hide is sent
                    // from the finally block.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));
                    TDVRefreshNews refreshNews = RefreshNewsRequest.getInstance().onRequest(sequenceToken);


                    if (refreshNews == null) {
                        Log.w(TAG, "refreshNews is null...");
                        return;
                    }

                    // A network IOException is cleared and flagged. The dialog goes through
                    // runOnUiThread because dialogs must be shown on the main thread. Processing
                    // then continues with whatever list and token came back.
                    if (refreshNews.e != null && refreshNews.e instanceof IOException) {
                        refreshNews.e = null;
                        isNetworkError = true;

                        final Activity activity = NewsPlayApplication.getInstance().getCurrentActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewsPlayNetworkManager.showNotConnectedDialog(activity);
                                }
                            });
                        }
                    }

                    // A null list or an empty token ends the load with no database change, so the
                    // stored token is kept for a later attempt.
                    if (refreshNews.newsArrayList == null || TextUtils.isEmpty(refreshNews.sequenceToken)) {
                        Log.w(TAG, "refreshNews.newsArrayList is empty...");
                        return;
                    }
                    
                    // An empty list with a valid token tells the manager the feed has ended. The
                    // empty insert and the token swap below still run.
                    if (refreshNews.newsArrayList == null || refreshNews.newsArrayList.isEmpty()) {
                        NewsPlayApplication.getInstance().getNewsPlayManager().notifyToEndNews();
                    } else {
                        NewsPlayApplication.getInstance().getNewsPlayManager().lastCheckedNewsId = null;
                    }

                    ContentValues cv[] = new ContentValues[refreshNews.newsArrayList.size()];
                    for (int i = 0; i < cv.length; i++) {
                        News p = refreshNews.newsArrayList.get(i);
                        // Each story's order value comes from System.nanoTime(), which increases
                        // within a run. Stories appended later therefore sort after earlier ones
                        // in the order received. The value is written both to the object and to
                        // the NEWS_ORDER column of its row.
                        p.newsOrder = System.nanoTime();
                        cv[i] = p.getContentValues();
                        cv[i].put(NewsPlayDBStore.NewsTable.NEWS_ORDER, p.newsOrder);
                        mNewsArray.add(p);

                    }
                    // Unlike bulkInsertNews, existing rows are kept; this call only adds rows.
                    Uri newsUri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
                    context.getContentResolver().bulkInsert(newsUri, cv);
                    // update sequence token

                    ContentValues cvSequenceToken = new ContentValues();
                    // Token replacement mirrors updateNewsToken: delete all rows, insert one,
                    // keeping a single token row.
                    Uri newsTokenUri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
                    // remove all existing news Token
                    context.getContentResolver().delete(newsTokenUri, null, null);
                    // insert new news Token
                    cvSequenceToken.put("NEWS_SEQUENCE_TOKEN", refreshNews.sequenceToken);
                    context.getContentResolver().insert(newsTokenUri, cvSequenceToken);

                    // Stories join the in-memory map only after the database writes, so an
                    // exception in those writes leaves the map unchanged.
                    NewsPlayApplication.getInstance().getNewsPlayManager().addNewsByArrayNews(refreshNews.newsArrayList);

                    Log.w(TAG, "refreshNews.newsArrayList size =" + refreshNews.newsArrayList.size());
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null context, is logged and swallowed; the
            // finally block still runs.
            Log.e(TAG, "onRefreshNews() -> " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onRefreshNews() -> Can not close cursor; " + e.getMessage());
                }
            }
            try {
                // isNetworkError is set only in the IOException branch. Every other exit,
                // including the 150 cap and empty responses, reports done and asks the view to
                // keep its position.
                Intent intent = new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
                if (isNetworkError) {
                    intent.putExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", false);
                } else {
                    intent.putExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONE", true);
                    intent.putExtra("COM.TRIBUNE.TDV.NEWSPLAY.EXTRA_RELOAD_DONT_CHANGE_POS", true);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception ignored) {}
        }
    }

    /**
     * A story counts as downloaded when the cache lookup for its summary audio link, with the mp3
     * extension, returns a non-null File and the story is not in the buffer queue. A
     * NoSuchAlgorithmException leaves the file null, so the result is false.
     */
    public static boolean checkNewsDownloaded(NewsPlayApplication context, News news) {
        boolean result = false;
        File file = null;
        try {
            file = ResourceManager.getInstance().getCacheFileByLink(context, news.summaryAudioLink, "mp3");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }
        if (file != null) {
            result = !context.getBufferNewsManager().bufferNewsQueue.contains(news);
        }
        return result;
    }

}
