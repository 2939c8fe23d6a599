/*
 * Downloads news audio clips (headline, alternate headline and summary) into local storage in the
 * background, records each local path in the news table, and reads those paths back for playback.
 * One eagerly built instance owns a Volley RequestQueue and a single-thread executor.
 * downloadNewsAudio hands a scan to the executor; the scan reads matching news rows in NEWS_ORDER,
 * turns each row into a NewsIdOrder and passes it to the handle methods, which either record an
 * existing file or queue a tagged StreamRequest whose callbacks write the row's cache column.
 * Every request carries REQUEST_TAG, so turning Wi-Fi off or calling cancelQueue cancels all
 * pending downloads at once. getCachePath, getCacheFileByLink and getGreetingFileByFileName only
 * read the stored paths or the files on disk.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StreamNetwork;
import com.android.volley.toolbox.Volley;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.NEWSCacheProjection;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsIdOrder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceManager {
    /**
     * Created when the class loads, so NewsPlayApplication.getInstance() must already return the
     * application before the first access, because the constructor reads its context.
     */
    private static ResourceManager ourInstance = new ResourceManager();

    private static final String TAG = ResourceManager.class.getSimpleName();

    public static ResourceManager getInstance() {
        return ourInstance;
    }

    /**
     * A single worker thread runs the scans one at a time, in the order they are submitted, so two
     * scans never walk the table at once.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Set on every StreamRequest this class queues; cancelAll with this tag drops them all, both
     * queued and in flight.
     */
    private static final String REQUEST_TAG = "TDV";

    private HttpStack stack;

    private RequestQueue queue;

    /**
     * LIKE with a wildcard on both sides matches any row whose summary cache column contains the
     * text anywhere.
     */
    private static final String SELECTION = NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE +
            " LIKE '%readspeaker%'";

    /**
     * Read and written only through the synchronized accessors, so the UI thread and the worker
     * thread see the same value.
     */
    private boolean wifiEnable = false;

    private ResourceManager() {
        // Seeds wifiEnable from the current radio state. setWifiEnable runs here before queue is
        // assigned, which is why it checks queue for null.
        WifiManager wifiManager = (WifiManager)
                NewsPlayApplication.getInstance().getBaseContext()
                        .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null &&
                wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        	setWifiEnable(true);
        }

        stack = new HurlStack();

        // Responses are cached on disk under cacheDir/volley, and the network goes through
        // StreamNetwork over the HurlStack built just above.
        queue = new RequestQueue(new DiskBasedCache(new File(
                NewsPlayApplication.getInstance().getBaseContext().getCacheDir(), "volley")),
                new StreamNetwork(stack));
        // Starts the dispatcher threads, so any request added later begins at once with no further
        // setup.
        queue.start();
    }

    public synchronized boolean isWifiEnable() {
        return wifiEnable;
    }

    /**
     * Turning the flag off cancels every tagged request. Turning it on restarts nothing; another
     * downloadNewsAudio call is needed to queue downloads again.
     */
    public synchronized void setWifiEnable(boolean wifiEnable) {
        this.wifiEnable = wifiEnable;

        if (!this.wifiEnable && queue != null) {
            Log.i(TAG, "setWifiEnable() -> Cancel Queue");
            queue.cancelAll(REQUEST_TAG);
        }
    }

    public synchronized void cancelQueue() {
        if (queue != null) {
            queue.cancelAll(REQUEST_TAG);
        }
    }

    private static final boolean cacheFiles = false;

    /**
     * Whether a scan is scheduled depends only on the constant cacheFiles. While it is false, the
     * call logs and returns without touching the executor.
     */
    public synchronized void downloadNewsAudio(final Context context) {
        if (cacheFiles) {
            downloadNewsAudioRunnable(context);
        } else {
            Log.d(TAG, "Don't cache mp3 files");
        }
    }

    private synchronized void downloadNewsAudioRunnable(final Context context) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "downloadNewsAudio()...");
                // Both network values are read once per scan. The loop keeps using these copies,
                // so a later setWifiEnable(false) stops downloads only through its own cancelAll.
                boolean wifiEnable = isWifiEnable();
                final Boolean networkConnected = NewsPlayNetworkManager.networkConnected(context);
                // The scan goes on if either Wi-Fi is on or NewsPlayNetworkManager reports a
                // connection, and stops only when both are false.
                if (!wifiEnable && !networkConnected) {
                    Log.i(TAG, "The network is not connected.");
                    return;
                }

                Cursor c = null;
                try {

                    Uri uri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
                    // Rows come back sorted by NEWS_ORDER. That order decides which rows fall
                    // inside the ten-download cap below.
                    c = context.getContentResolver().query(uri,
                            NEWSCacheProjection.SUMMARY_PROJECTION,
                            SELECTION,
                            null,
                            NewsPlayDBStore.NewsTable.NEWS_ORDER);

                    if (c != null && !c.isClosed()) {
                        // From the start position this moves to the first row. The do-while then
                        // handles that row before it calls moveToNext again.
                        if (c.moveToNext()) {
                            Log.d(TAG, "There are " + c.getCount() +
                                    " data need to download, loading audio...");

                            // dumpCursorToString puts the cursor back at its saved position after
                            // printing, so the loop still starts on the first row.
                            Log.e("CURSOR OBJECT\n", DatabaseUtils.dumpCursorToString(c));

                            // Every cache column write in this scan goes to this URI, keyed by
                            // news id plus order, not to the table URI used for the query.
                            final Uri updateUri = UriHelper.getUri("UPDATE_NEWS_FOR_CACHE", null);
                            NewsIdOrder newsIdOrder;
                            boolean cacheMultipe;
                            int count = 0;

                            do {
                                if (!wifiEnable && !networkConnected) {
                                    Log.i(TAG, "downloadNewsAudio() -> Cancel Queue");
                                    if (queue != null) {
                                        queue.cancelAll(REQUEST_TAG);
                                    }
                                } else {
                                    newsIdOrder = getNewsIdOrder(c);
                                    if (queue != null && newsIdOrder != null) {
                                        // For rows flagged as combined, the two headline columns
                                        // are skipped and only the summary is considered.
                                        if (!newsIdOrder.hasCombined) {
                                            handleHeadline(c, queue, newsIdOrder, context, updateUri);
                                            handleHeadlineR(c, queue, newsIdOrder, context, updateUri);
                                        }
                                        // This is true only when a new summary request was queued.
                                        // Rows whose summary file is already on disk return false
                                        // and do not count.
                                        cacheMultipe = handleSummary(c, queue, newsIdOrder, context, updateUri);
                                        Log.i(TAG, "resouce manager buffer news  newsID="+newsIdOrder.newsId);
                                        if (cacheMultipe) {
                                            count++;
                                        }
                                    }
                                    // Without Wi-Fi but with a connection, the scan stops once ten
                                    // summary downloads are queued. Example: rows 1–3 already
                                    // cached return false, rows 4–13 queue requests, count reaches
                                    // 10 at row 13, and row 14 onward waits for a later scan.
                                    // Headline requests never add to the count.
                                    if (!wifiEnable && networkConnected && count >= 10) {
                                        break;
                                    }
                                }
                            } while (c.moveToNext());
                        } else {
                            Log.i(TAG, "No data need to download");
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        // The cursor is closed here whether the loop finished, hit the cap or
                        // threw.
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * @return true if a download request was queued
     */
    private boolean handleSummary(final Cursor c,
                               RequestQueue queue,
                               final NewsIdOrder newsIdOrder,
                               final Context context,
                               final Uri updateUri) {
        // Column indexes throughout this class follow NEWSCacheProjection.SUMMARY_PROJECTION.
        // Reordering that projection changes what these reads return.
        String summaryLink = c.getString(4);

        boolean cacheMultipe = false;

        if (!TextUtils.isEmpty(summaryLink)) {
            try {
                String postfix = FileUtils.encryption(summaryLink, "mp3");
                // The local name is the news id followed by the string FileUtils.encryption builds
                // from the link and "mp3". getCacheFileByLink builds its names differently.
                String fileName = newsIdOrder.newsId + postfix;
                File audioFile = new File(FileUtils.getAudioPath(context) + fileName);
                // A file already on disk only gets its path written into the cache column.
                // Returning false here keeps this row out of the download cap.
                if (audioFile.exists()) {
                    Log.i(TAG, "handleSummary(), The file exists...");
                    ContentValues values = new ContentValues();
                    values.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                            FileUtils.getAudioPath(context) + fileName);
                    context.getContentResolver().update(updateUri,
                            values,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                    return false;
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "handleSummary(), " + e.toString());
                // If the name cannot be built, nothing is queued and the row does not count toward
                // the cap.
                return false;
            }
            Log.i(TAG, "Add summary audio link to queue...");
            ContentValues loadingV = new ContentValues();
            // The column's own name is stored as a placeholder value while the download is
            // pending, and it replaces whatever path was there before.
            loadingV.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                    NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE);
            context.getContentResolver().update(updateUri,
                    loadingV,
                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                    new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

            StreamRequest streamRequest = new StreamRequest(
                    summaryLink,
                    newsIdOrder,
                    new Response.Listener<NewsIdOrder>() {
                        @Override
                        public void onResponse(NewsIdOrder id) {
                            // Volley posts this callback to the main thread by default, so this
                            // content resolver update runs there. The path comes from the fileName
                            // carried on the returned NewsIdOrder.
                            Log.i(TAG, "Already downloaded summary audio");
                            ContentValues values = new ContentValues();
                            values.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                                    FileUtils.getAudioPath(context) + id.fileName);
                            context.getContentResolver().update(updateUri,
                                    values,
                                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{id.newsId, String.valueOf(id.newsOrder)});
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the summary column is set back to the placeholder value, not
                    // cleared. The headline error handlers clear their columns to an empty string
                    // instead.
                    ContentValues loadingV = new ContentValues();
                    loadingV.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                            NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE);
                    context.getContentResolver().update(updateUri,
                            loadingV,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                }
            });
            // Without the tag, cancelQueue and setWifiEnable(false) could not cancel this request.
            streamRequest.setTag(REQUEST_TAG);
            queue.add(streamRequest);
            cacheMultipe = true;
        }

        return cacheMultipe;
    }

    private void handleHeadlineR(final Cursor c,
                               RequestQueue queue,
                               final NewsIdOrder newsIdOrder,
                               final Context context,
                               final Uri updateUri) {
        // Reads the alternate headline link from column 3 and writes only
        // HEADLINE_AUDIO_LINK_R_CACHE. Nothing is returned, so these downloads never count toward
        // the cap.
        String summaryLink = c.getString(3);

        if (!TextUtils.isEmpty(summaryLink)) {
            try {
                // If building the name throws, the existence check is skipped and the code below
                // still queues a download.
                String postfix = FileUtils.encryption(summaryLink, "mp3");
                String fileName = newsIdOrder.newsId + postfix;
                File audioFile = new File(FileUtils.getAudioPath(context) + fileName);
                if (audioFile.exists()) {
                    Log.i(TAG, "handleHeadlineR(), The file exists...");
                    ContentValues values = new ContentValues();
                    values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            FileUtils.getAudioPath(context) + fileName);
                    context.getContentResolver().update(updateUri,
                            values,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                    return;
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "handleHeadlineR(), " + e.toString());
            }
            Log.i(TAG, "Add headline audio link_r to queue...");
            ContentValues loadingV = new ContentValues();
            // Holds the column-name placeholder until the success or error callback replaces it.
            loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                    NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE);
            context.getContentResolver().update(updateUri,
                    loadingV,
                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                    new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

            StreamRequest streamRequest = new StreamRequest(
                    summaryLink,
                    newsIdOrder,
                    new Response.Listener<NewsIdOrder>() {
                        @Override
                        public void onResponse(NewsIdOrder id) {
                            Log.i(TAG, "Already downloaded headline audio(R)");
                            ContentValues values = new ContentValues();
                            values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                                    FileUtils.getAudioPath(context) + id.fileName);
                            context.getContentResolver().update(updateUri,
                                    values,
                                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{id.newsId, String.valueOf(id.newsOrder)});
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ContentValues loadingV = new ContentValues();
                    // A failed download leaves this column empty, unlike the summary column, which
                    // goes back to its placeholder.
                    loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, "");
                    context.getContentResolver().update(updateUri,
                            loadingV,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                }
            });
            streamRequest.setTag(REQUEST_TAG);
            queue.add(streamRequest);
        }
    }

    private void handleHeadline(final Cursor c,
                               RequestQueue queue,
                               final NewsIdOrder newsIdOrder,
                               final Context context,
                               final Uri updateUri) {
        // Same flow as handleHeadlineR, but reads the primary headline link from column 2 and
        // writes HEADLINE_AUDIO_LINK_CACHE.
        String summaryLink = c.getString(2);

        if (!TextUtils.isEmpty(summaryLink)) {
            try {
                // As in handleHeadlineR, a failure here falls through to queuing the download
                // without checking the disk.
                String postfix = FileUtils.encryption(summaryLink, "mp3");
                String fileName = newsIdOrder.newsId + postfix;
                File audioFile = new File(FileUtils.getAudioPath(context) + fileName);
                if (audioFile.exists()) {
                    Log.i(TAG, "handleHeadline(), The file exists...");
                    ContentValues values = new ContentValues();
                    values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            FileUtils.getAudioPath(context) + fileName);
                    context.getContentResolver().update(updateUri,
                            values,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                    return;
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "handleHeadline(), " + e.toString());
            }
            Log.i(TAG, "Add headline audio link to queue...");
            ContentValues loadingV = new ContentValues();
            loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                    NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE);
            context.getContentResolver().update(updateUri,
                    loadingV,
                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                    new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

            StreamRequest streamRequest = new StreamRequest(
                    summaryLink,
                    newsIdOrder,
                    new Response.Listener<NewsIdOrder>() {
                        @Override
                        public void onResponse(NewsIdOrder id) {
                            Log.i(TAG, "Already downloaded headline audio");
                            ContentValues values = new ContentValues();
                            values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                                    FileUtils.getAudioPath(context) + id.fileName);
                            context.getContentResolver().update(updateUri,
                                    values,
                                    NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{id.newsId, String.valueOf(id.newsOrder)});
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ContentValues loadingV = new ContentValues();
                    // Clearing to an empty string on failure separates a failed headline from one
                    // still pending, which holds the placeholder.
                    loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE, "");
                    context.getContentResolver().update(updateUri,
                            loadingV,
                            NewsPlayDBStore.NewsTable.ID + " = ? AND " + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});
                }
            });
            streamRequest.setTag(REQUEST_TAG);
            queue.add(streamRequest);
        }
    }

    /**
     * Copies the current row's id, order and flags into a new NewsIdOrder. Each flag is true only
     * when its column holds exactly 1, so 0 or any other value reads as false.
     */
    private NewsIdOrder getNewsIdOrder(Cursor c) {
        NewsIdOrder idOrder = new NewsIdOrder();

        String newsId = c.getString(1);
        // Together with the id, newsOrder forms the key for every cache update, since one news id
        // can appear under more than one order.
        long newsOrder = c.getLong(8);
        boolean hasCombined = c.getInt(9) == 1;
        boolean hasHumanAudio = c.getInt(10) == 1;
        boolean hasTTSAudio = c.getInt(11) == 1;
        boolean editorialFeatured = c.getInt(12)==1;

        idOrder.newsId = newsId;
        idOrder.newsOrder = newsOrder;
        idOrder.hasCombined = hasCombined;
        idOrder.hasHumanAudio = hasHumanAudio;
        idOrder.hasTTSAudio = hasTTSAudio;
        idOrder.editorialFeatured = editorialFeatured;
        return idOrder;
    }

    /**
     * Returns the three cache columns of the first row with this id, keyed by column name. The
     * query has no sort order, so when the id appears under several orders, which row comes back
     * is not fixed.
     */
    public HashMap<String, String> getCachePath(Context context, String newsId) {
        HashMap<String, String> mCachePath = new HashMap<>(3);

        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                    new String[]{
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE},
                    NewsPlayDBStore.NewsTable.ID + " = ?",
                    new String[]{newsId},
                    null);

            if (c != null && !c.isClosed()) {
                // If no row matches, the map comes back empty. If a row matches, a column stored
                // as SQL NULL still gets a key.
                if (c.moveToFirst()) {
                    mCachePath.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            c.getString(0));
                    mCachePath.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            c.getString(1));
                    mCachePath.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                            c.getString(2));
                }
            }
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return mCachePath;
    }

    /**
     * Matches on both id and order, so it targets the exact row the download callbacks update.
     */
    public HashMap<String, String> getCachePath(Context context, String newsId, long order) {
        HashMap<String, String> mCachePath = new HashMap<>(3);

        Cursor c = null;
        try {
            String selection;
            // Both values are passed as bound arguments, with the order turned into its decimal
            // string.
            selection = NewsPlayDBStore.NewsTable.ID + " = ? AND "
                            + NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?";
            c = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                    new String[]{
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE},
                    selection,
                    new String[]{newsId, String.valueOf(order)},
                    null);

            if (c != null && !c.isClosed()) {
                if (c.moveToFirst()) {
                    mCachePath.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            c.getString(0));
                    mCachePath.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            c.getString(1));
                    mCachePath.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                            c.getString(2));
                }
            }
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }

        return mCachePath;
    }

    /**
     * @param context
     * @param audioURL
     * @param suffix
     * @return Returns null if the audio file does not exist.
     * @throws NoSuchAlgorithmException
     */
    public File getCacheFileByLink(Context context, String audioURL, String suffix)
            throws NoSuchAlgorithmException {
        File audioFile = null;

        // A null or empty link returns null before any hashing, so the declared exception cannot
        // be thrown in that case.
        if (TextUtils.isEmpty(audioURL)) {
            return  null;
        }

        // The name here is the FileUtils.encryption result alone, with no news id in front, so it
        // only finds files stored under that exact name.
        String fileName = FileUtils.encryption(audioURL, suffix);
        String filePath = FileUtils.getAudioPath(context);
        // Plain string joining relies on getAudioPath returning a directory string that already
        // ends in a separator.
        audioFile = new File(filePath + fileName);
        // Returns the File only if it exists, otherwise null. A file being written at that path
        // still counts as present.
        if (!audioFile.exists()) {
            audioFile = null;
        }

        return audioFile;
    }

    /**
     * @param context
     * @param fileName
     * @return Returns null if the audio file does not exist.
     * @throws NoSuchAlgorithmException
     */
    public File getGreetingFileByFileName(Context context, String fileName)
            throws NoSuchAlgorithmException {
        File audioFile = null;

        // The greeting directory comes from GreetingManager, not the news audio directory, and is
        // joined to fileName as plain strings.
        String filePath = GreetingManager.getGreetingPath(context);
        audioFile = new File(filePath + fileName);
        // Returns null when nothing is at the path. The name is used exactly as given, with no
        // hashing.
        if (!audioFile.exists()) {
            audioFile = null;
        }

        return audioFile;
    }
}
