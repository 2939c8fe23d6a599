/*
 * Shows a news item by id, using the copy NewsPlayManager already holds when there is one and
 * otherwise fetching it with GetNewsArticleTask, for which this class is the listener. A found
 * item becomes both the notification news and the current news, the UI is updated at once, and
 * playback starts only if isInitiatedbyUser is set. A fetched item goes after the current news, or
 * first with a ViewPager refresh when nothing is current, followed by updateUI(true). Fetches run
 * on a private thread pool from API 11 on.
 */
package com.ixrovex.tdv.rockoftalk.tasks;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GetNewsArticleTaskWrapper implements OnGetNewsArticle {
    private static final String TAG = GetNewsArticleTaskWrapper.class.getSimpleName();

    private GetNewsArticleTask mGetNewsArticleTask;

    private GetNewsArticleTaskWrapperCallback mCallback;

    private NewsPlayManager mNewsPlayManager;

    private int corePoolSize = 5;
    private int maximumPoolSize = 10;
    private int keepAliveTime = 10;
    /**
     * The queue holds at most 10 tasks. The pool runs up to 5 threads, queues the next 10, then
     * grows to 10 threads, so 20 fetches can be in flight and the 21st is rejected with a
     * RejectedExecutionException.
     */
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
    private Executor mThreadPoolExecutor;

    public GetNewsArticleTaskWrapper(GetNewsArticleTaskWrapperCallback callback) {
        mCallback = callback;
        mNewsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();

        //线程池相关
        mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize,// core thread pool size
                maximumPoolSize,// maximum thread pool size
                keepAliveTime,// time to wait before resizing pool
                TimeUnit.SECONDS,
                workQueue);// queue to store tasks
    }

    public void execute(String notificationNewsId) {
        News news = mNewsPlayManager.findNewsById(notificationNewsId);
        if (news != null) {
            Log.i(TAG, "the news is exits! The news id: " + news.id);
            mNewsPlayManager.setNotificationNews(news);
            mNewsPlayManager.setCurrentNews(news, true);

            mCallback.updateUI(false);
            if (mNewsPlayManager.isInitiatedbyUser)
                mNewsPlayManager.playNews();
        } else {
            Log.i(TAG, "the news is not exist!");
            // An AsyncTask can run only once, so a task that has started or finished is replaced;
            // one that is still PENDING is reused.
            if (mGetNewsArticleTask == null
                    || mGetNewsArticleTask.getStatus() != AsyncTask.Status.PENDING)
                mGetNewsArticleTask = new GetNewsArticleTask(this);

            // executeOnExecutor exists only from Honeycomb on; older versions use the default
            // serial execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mGetNewsArticleTask.executeOnExecutor(mThreadPoolExecutor, notificationNewsId);
            } else {
                mGetNewsArticleTask.execute(notificationNewsId);
            }

        }
    }

    @Override
    public void onGetNewsDone(News news) {
        Log.d(TAG, "onGetNewsDone was called!!");
        try {
            // A missing item or an empty id is only logged and the callback is not called.
            if (news == null || TextUtils.isEmpty(news.id)) {
                if (news == null)
                    Log.d(TAG, "onGetNewsDone error, The news is null");
                else
                    Log.d(TAG, "onGetNewsDone error, The news.id is null");
            } else if (news != null) {
                Log.d("TTT", "news id: " + news.id + "; news headline: " + news.headline);

                mNewsPlayManager.setNotificationNews(news);
                News currentNews = mNewsPlayManager.getCurrentNews();
                // With a current item the fetched news is queued to play next; otherwise it
                // becomes the first item and the pager is refreshed to show it.
                if (currentNews != null) {
                    mNewsPlayManager.insertToNext(news);
                } else {
                    mNewsPlayManager.insertToFirst(news);
                    mNewsPlayManager.updateViewPager();
                }

                mCallback.updateUI(true);
            }
        } catch (Exception e) {
            Log.d(TAG, "onGetNewsDone(), " + e.toString());
        }
    }

    public interface GetNewsArticleTaskWrapperCallback {
        public void onComplete();

        /**
         * Called with false when the item was already held and with true after a fetched item has
         * been inserted.
         */
        public void updateUI(boolean doLater);
    }

}
