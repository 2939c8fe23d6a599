/*
 * Keeps a queue of news items and drains it on one background worker, fetching each item's
 * headline and summary audio into the app's audio folder unless a cached copy is found. Each
 * finished or failed fetch writes the local file path, or an empty string, into the news row that
 * matches the item's id and newsOrder. Callers first queue work with startBufferNews or
 * bufferNews(News); stopBufferNews cancels a pending or running worker. When a done-callback is
 * given, two shared flags pair the headline and summary results and fire the callback once both
 * have ended, then reset.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.DownLoadCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class BufferNewsManager {
    private static final String TAG = BufferNewsManager.class.getSimpleName();

    private ExecutorService mExecutorService;
    /**
     * Future of the latest worker. Null or done means the next enqueue must submit a new worker;
     * otherwise the running worker will reach the new items itself.
     */
    private Future<?> submit;
    private BufferThread bufferThread;
    private Context context = NewsPlayApplication.getInstance();
    /**
     * Read once when the object is built; every download in this object saves into this folder.
     */
    private String path = FileUtils.getAudioPath(context);
    /**
     * Content URI used by every row update in the download callbacks.
     */
    private Uri updateUri;


    /* download headerAudio and summaryAudio done or not */
    boolean isHeaderDone;
    /**
     * Both flags live on the manager, not on one item, so every bufferNews call that passes a
     * callback shares them; they are set back to false together right after allDownloadDone fires.
     */
    boolean isSummaryDone;
	/**
	 * Holds the last list given to startBufferNews, stored before the null-or-empty check.
	 */
	List<News> newsList;

    public BufferNewsManager() {
        updateUri = UriHelper.getUri("UPDATE_NEWS_FOR_CACHE", null);
    }

    /**
     * Fires once the headline and summary of an item have each ended, whether by download, by
     * error, or by finding nothing to fetch.
     */
    public interface AllDownloadDoneCallback{
        void allDownloadDone();
    }


    /**
     * Shared by callers, which add, and by the worker, which polls; LinkedBlockingQueue lets both
     * run on different threads.
     */
    public LinkedBlockingQueue<News> bufferNewsQueue = new LinkedBlockingQueue<News>();

    /**
     * Drains the queue until it looks empty and then ends, so items added after that point wait
     * for the next start or bufferNews call.
     */
    private class BufferThread implements Runnable
    {

        /**
         * Starts with the value given and is only ever cleared, either by a skipped item here or
         * by the end of a summary download that has no callback.
         */
        public boolean newsInPriority;
        boolean downloadAll =false;
        private Context context = NewsPlayApplication.getInstance();
        public BufferThread(boolean  giveMePriority,boolean downloadAll)
        {
            newsInPriority = giveMePriority;
            this.downloadAll = downloadAll;
        }
        @Override
        public void run() {
            if (bufferNewsQueue != null) {
                while (!bufferNewsQueue.isEmpty()) {
                    // poll gives null when the queue emptied between the isEmpty check and this
                    // call.
                    News n = bufferNewsQueue.poll();
                    if (n != null) {
                        Log.d(TAG, "news headline: " +  n.headline);
                        // An item passes if the worker fetches everything, or it has human audio,
                        // or it is editorially featured; any other item is only logged.
                        if (downloadAll ||  n.hasHumanAudio || n.editorialFeatured) {
					/* dispatch the download job for headerAudio & summaryAudio, if sucess, write db*/
                            try {
                                // No callback is passed, so the downloads of queued items never
                                // touch the shared done flags.
                                bufferNews(n,downloadAll);
                            } catch (Exception e) {
                                Log.e(TAG, "bufferNews(), " + e.toString());
                            }
                        } else {
                            Log.i(TAG, "news hasHumanAudio == false && editorialFeatured == false, skip!");
                            // The flag is only set to false here; the ternary turns true into
                            // false.
                            if (newsInPriority)
                                newsInPriority = newsInPriority ? false : true;
                        }
                    } else
                        Log.e(TAG, "The news is null, poll null fuck");
                }
            }
        }
    }

    public void stopBufferNews()
    {
        // Does nothing when no task exists or it has already ended, and the executor is then kept
        // for reuse.
        if (submit != null && !submit.isCancelled() && !submit.isDone())
        {
            // Interrupts the worker but leaves the queue as it is, so items not yet polled run
            // when work starts again.
            submit.cancel(true);
            submit = null;
            if (mExecutorService != null)
            {
                mExecutorService.shutdown();
                // Set to null so the next start builds a new single-thread executor.
                mExecutorService = null;
            }
            if (bufferThread!= null)
            {
                bufferThread = null;
            }
        }
    }
    public void startBufferNews(List<News> newsList) {
        startBufferNews(newsList,false);
    }

    /**
     * For example, queuing three items while a worker runs only adds them to the queue; the
     * running worker keeps its own downloadAll value for them.
     */
    public void startBufferNews(List<News> newsList,boolean downloadAll) {
		this.newsList = newsList;
        if (newsList == null || newsList.isEmpty())
            return ;

        if (bufferNewsQueue != null) {
            bufferNewsQueue.addAll(newsList);
        } else {
            // Reached only if the public queue field was set to null from outside.
            bufferNewsQueue = new LinkedBlockingQueue<News>();
            bufferNewsQueue.addAll(newsList);
        }
        // A running worker picks up the newly queued items itself. A new worker is submitted only
        // when no task exists or the last one has finished; the executor is reused.
        if (submit == null || (submit != null && submit.isDone())) {
			/* submit a new buffer thread */
            bufferThread = new BufferThread(true,downloadAll);
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            submit = mExecutorService.submit(bufferThread);
        }
    }

    /**
     * Enqueues the item and starts a downloadAll worker when none is running.
     */
    public void bufferNews(News news) throws Exception {
        // The downloadAll worker is built only when none is running; if a worker started with
        // downloadAll false is still active, it polls this item and applies its own filter.
        bufferNewsQueue.add(news);
        if (submit == null || submit.isDone()) {
            bufferThread = new BufferThread(true,true);
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            submit = mExecutorService.submit(bufferThread);
        }
    }

	public void bufferNews(News news, boolean downloadAll) throws Exception {
		bufferNews(news, null, downloadAll);
	}

    /**
     * Starts at most two downloads for one item, headline then summary, and updates the news row
     * from their callbacks; a non-null callback switches on the shared done-flag pairing.
     */
    public void bufferNews(News news, AllDownloadDoneCallback allDownloadDoneCallback, boolean downloadAll) throws Exception {
		Log.d(TAG, "startBufferNews, News headline: " + news.headline);
		Log.d(TAG, "startBufferNews, News hasHumanAudio: " + news.hasHumanAudio + "; News editorialFeatured: " + news.editorialFeatured);

        final boolean fromNotification = allDownloadDoneCallback != null;

		DownLoadCallback summaryCallBack = new DownLoadCallback() {

			@Override
			public void onDownloadDone(String fileName) {
				ContentValues values = new ContentValues();
                // Stores the full local path, audio folder plus the name the download reports.
                values.put(NewsTable.SUMMARY_AUDIO_LINK_CACHE, FileUtils
						.getAudioPath(context) + fileName);
				context.getContentResolver()
						.update(
								updateUri,
								values,
								NewsTable.ID
										+ " = ? AND " + NewsTable.NEWS_ORDER
										+ " = ?",
								new String[]{news.id,
                                        String.valueOf(news.newsOrder)});

                // Whichever half ends second fires the callback; the first half only sets its own
                // flag.
                if (fromNotification) {
                    isSummaryDone = true;
                    if (isHeaderDone) {
                        allDownloadDoneCallback.allDownloadDone();
                        isSummaryDone = false;
                        isHeaderDone = false;
                    }
                } else {
                    // Reads the bufferThread field at the time the callback runs, so it may point
                    // to a later worker or be null after stopBufferNews.
                    BufferThread thread = bufferThread;
                    if (thread != null && thread.newsInPriority) {
                        thread.newsInPriority = thread.newsInPriority ? false : true;
                    }
                }
			}

			@Override
			public void onDownloadError(String type) {
                ContentValues loadingV = new ContentValues();
                // An empty string marks that this row has no cached summary file.
                loadingV.put(NewsTable.SUMMARY_AUDIO_LINK_CACHE, "");
                context.getContentResolver()
                        .update(
                                updateUri,
                                loadingV,
                                NewsTable.ID
                                        + " = ? AND " + NewsTable.NEWS_ORDER
                                        + " = ?",
                                new String[] {news.id,
                                        String.valueOf(news.newsOrder)});

                if (fromNotification) {
                    isSummaryDone = true;
                    if (isHeaderDone) {
                        allDownloadDoneCallback.allDownloadDone();
                        isSummaryDone = false;
                        isHeaderDone = false;
                    }
                } else {
                    BufferThread thread = bufferThread;
                    if (thread != null && thread.newsInPriority) {
                        thread.newsInPriority = thread.newsInPriority ? false : true;
                    }
                }
			}
		};

		DownLoadCallback headlineCallBack = new DownLoadCallback() {

			@Override
			public void onDownloadDone(String fileName) {
				ContentValues values = new ContentValues();
                values.put(NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, FileUtils
						.getAudioPath(context) + fileName);
				context.getContentResolver()
						.update(
								updateUri,
								values,
								NewsTable.ID
										+ " = ? AND " + NewsTable.NEWS_ORDER
										+ " = ?",
								new String[] {news.id,
                                        String.valueOf(news.newsOrder)});

                // Unlike the summary callback, the headline callback never touches the worker's
                // newsInPriority flag.
                if (fromNotification) {
                    isHeaderDone = true;
                    if (isSummaryDone) {
                        allDownloadDoneCallback.allDownloadDone();
                        isSummaryDone = false;
                        isHeaderDone = false;
                    }
                }
			}

			@Override
			public void onDownloadError(String type) {
                ContentValues loadingV = new ContentValues();
                loadingV.put(NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, "");
                context.getContentResolver()
                        .update(
                                updateUri,
                                loadingV,
                                NewsTable.ID
                                        + " = ? AND " + NewsTable.NEWS_ORDER
                                        + " = ?",
                                new String[] {news.id,
                                        String.valueOf(news.newsOrder)});

                if (fromNotification) {
                    isHeaderDone = true;
                    if (isSummaryDone) {
                        allDownloadDoneCallback.allDownloadDone();
                        isSummaryDone = false;
                        isHeaderDone = false;
                    }
                }
			}
		};

        // With combined audio there is no separate headline download, and the header counts as
        // done. This flag is set only when a callback is given.
        if (!news.hasCombinedAudio) {
            // A true result means nothing had to be fetched (no link or already cached), so the
            // header counts as done right away; false means a download started and its callback
            // finishes the header.
            if (handlerHeadlineAudioLink(news, headlineCallBack)) {
                if (fromNotification) {
                    isHeaderDone = true;
                    if (isSummaryDone) {
                        allDownloadDoneCallback.allDownloadDone();
                        isSummaryDone = false;
                        isHeaderDone = false;
                    }
                }
            }
        } else if (fromNotification) {
            isHeaderDone = true;
        }

        if (!news.hasHumanAudio && !news.editorialFeatured && downloadAll && TextUtils.isEmpty(news.summaryAudioLink)) {
            // Changes the News object passed in, so the fallback link stays on it after this call.
            news.summaryAudioLink = news.getFinalReadSpeakerUrl();
        }
        // Example: with a callback, combined audio sets isHeaderDone; a cached summary makes this
        // return true, isSummaryDone is set, the callback fires at once and both flags go back to
        // false.
        if (handlerSummaryAudioLink(news, summaryCallBack)) {
            if (fromNotification) {
                isSummaryDone = true;
                if (isHeaderDone) {
                    allDownloadDoneCallback.allDownloadDone();
                    isSummaryDone = false;
                    isHeaderDone = false;
                }
            }
        }
	}

    /**
     * Returns false only when the link is non-empty and no cached mp3 exists for it, after handing
     * that link to FileUtils.downloadAndSave; otherwise it returns true and fetches nothing.
     */
    public boolean handlerSummaryAudioLink(News news, DownLoadCallback callback) throws Exception {
        if (!TextUtils.isEmpty(news.summaryAudioLink)
                && ResourceManager.getInstance().getCacheFileByLink(context, news.summaryAudioLink, "mp3") == null) {
            String fileName = FileUtils.encryption(news.summaryAudioLink, "mp3");
            FileUtils.downloadAndSave(context, path, fileName, news.summaryAudioLink, callback);
            return false;
        }
        return true;
    }

    public boolean handlerHeadlineAudioLink(News news, DownLoadCallback callback) throws Exception {
        String headLine = "";
        // headlineAudioLink_r wins over headlineAudioLink when both are set; the chosen link is
        // the one checked against the cache and fetched.
        if (!TextUtils.isEmpty(news.headlineAudioLink_r))
            headLine = news.headlineAudioLink_r;
        else if (!TextUtils.isEmpty(news.headlineAudioLink))
            headLine = news.headlineAudioLink;

        if (!TextUtils.isEmpty(headLine)
                && ResourceManager.getInstance().getCacheFileByLink(context, headLine, "mp3") == null) {
            String fileName = FileUtils.encryption(headLine, "mp3");
            FileUtils.downloadAndSave(context, path, fileName, headLine, callback);
            return false;
        }
        return true;
    }
}
