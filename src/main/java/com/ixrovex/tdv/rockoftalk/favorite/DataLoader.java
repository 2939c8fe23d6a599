/*
 * Decides whether the local news table needs filling and loads the user's data into the app's
 * content provider on a background thread. For a stored user, it pushes the user to the server and
 * refreshes the news. Without one, it empties the user, category, news, weather, publication and
 * interest tables, creates a user, and stores it with its category, subscription and topic
 * preferences. While this runs, the NewsPlayManager loading flag is set. A non-null handler is
 * sent message 25 on every path out of the thread: after success, after a failed user creation,
 * and after an exception.
 */
package com.ixrovex.tdv.rockoftalk.favorite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.json.CategoryPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.ArrayList;

public class DataLoader {
    private final static String TAG = "[TDV]DataLoader";
    
    /**
     * Returns true when the news table has no rows or the query yields no cursor; only _ID is
     * projected, since just the row count matters. If the query throws, the error is logged and
     * false is returned.
     */
    public static boolean isNeedLoadDate(Context context) {
        boolean isNeed = false;

        try {
            Cursor newsCursor = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                    new String[] { NewsPlayDBStore.NewsTable._ID }, null, null, null);
            if (newsCursor == null || newsCursor.getCount() == 0) {
                isNeed = true;
            }
            if (newsCursor != null && !newsCursor.isClosed()) {
                newsCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "isNeedLoadDate() : " + e.getMessage());
        }
        
        return isNeed;
    }

    /**
     * Returns at once, and all work runs on a new Thread. The handler, not the caller, learns when
     * loading ends; with a null handler nothing is signalled.
     */
    public static void loadDate(final Context context, final Handler handler) {
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Log.i(TAG, "**********start to load data");
                    // Set before any work; the finally block clears it on every exit, including
                    // the early return when user creation fails.
                    NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(true);
                    
                    // With a stored user, no tables are cleared: the user is sent to the server
                    // and the news refreshed for that userId.
                    User user = UserHelper.getCurrentUser(context);
                    if (user != null) {
                        UserHelper.updateUserToServerNoInRunnable(context, user);
                        NewsHelper.refreshNews(context, user.userId, "PLAY_STATE_RELOAD_GREETING");
                    } else {
                        // Without a stored user, these tables are emptied first, so the rows
                        // written below are the only ones left in them.
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME,null), null, null);
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME,null), null, null);
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME,null), null, null);
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.WeatherTable.TABLE_NAME,null), null, null);
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.MyPublicationTable.TABLE_NAME,null), null, null);
                        context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.MyInterestTable.TABLE_NAME,null), null, null);
                        
                        // The new user is inserted through a provider URI built by hand from the
                        // NewsPlayProvider authority and the table name, the same form used for
                        // the three preference tables below.
                        user = UserHelper.createUser(context);
                        if (user != null) {
                            final String MY_LOCATIONS_URL = "content://"
                                    + "com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider" + "/"
                                    + NewsPlayDBStore.UserTable.TABLE_NAME;
                            Uri BASE_URI = Uri
                                    .parse(MY_LOCATIONS_URL);
                            ContentResolver contentResolver = context.getContentResolver();
                            contentResolver.insert(BASE_URI, user.getContentValues());
                        } else {
                            Log.e(TAG, "create user failed...");
                            // The handler still gets 25, so the caller goes on; finally still
                            // clears the loading flag.
                            if (handler != null) {
                                handler.sendEmptyMessage(25);
                            }
                            return;
                        }
                        
                        NewsPlayApplication.getInstance()
                                .getMyLocation();
                        QuickUpdateTask quickUpdateTask = new QuickUpdateTask(
                                NewsPlayApplication.getInstance(),false,0);
                        quickUpdateTask.execute();                        

                        // Each preference list is optional, and a null list leaves its table empty
                        // after the clear above. Each category row is stamped with the new userId
                        // before conversion, and all rows go in through one bulkInsert; an empty
                        // list still makes a bulkInsert call with a zero-length array.
                        if (user.categoryPreferencesJsonObjectList != null) {
                            ArrayList<ContentValues> categoryList = new ArrayList<ContentValues>();
                            for (CategoryPreferenceJsonObject cp : user.categoryPreferencesJsonObjectList) {
                                CategoryPreference castToCategoryPreference = cp
                                        .castToCategoryPreference();
                                castToCategoryPreference.userId = user.userId;
                                categoryList.add(castToCategoryPreference
                                        .getContentValues());
                            }
                            final String MY_LOCATIONS_URL = "content://"
                                    + "com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider" + "/"
                                    + NewsPlayDBStore.CategoryTable.TABLE_NAME;
                            Uri BASE_URI = Uri
                                    .parse(MY_LOCATIONS_URL);
                            context.getContentResolver().bulkInsert(
                                    BASE_URI,
                                    categoryList
                                            .toArray(new ContentValues[0]));
                        }

                        if (user.subscriptionJsonObjectList != null) {
                            ArrayList<ContentValues> subscriptionList = new ArrayList<ContentValues>();
                            // Unlike categories, subscriptions and topics are also marked isSelect
                            // = true, so each one restored from the user starts selected.
                            for (SubscriptionJsonObject tp : user.subscriptionJsonObjectList) {
                                MyPublication s = tp.castToSubscription();
                                s.userId = user.userId;
                                s.isSelect = true;
                                subscriptionList.add(s.getContentValues());
                            }

                            final String MY_LOCATIONS_URL = "content://"
                                    + "com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider" + "/"
                                    + NewsPlayDBStore.MyPublicationTable.TABLE_NAME;
                            Uri BASE_URI = Uri
                                    .parse(MY_LOCATIONS_URL);
                            context.getContentResolver().bulkInsert(BASE_URI,
                                    subscriptionList.toArray(new ContentValues[0]));
                            Log.i(TAG, "save subscrtion subscriptionList size =" + subscriptionList.size());
                        }

                        // Same pattern as subscriptions: each topic becomes a MyInterest row owned
                        // by the new userId and marked selected.
                        if (user.topicPreferenceJsonObjectList != null) {
                            ArrayList<ContentValues> topicList = new ArrayList<ContentValues>();
                            for (TopicPreferenceJsonObject tp : user.topicPreferenceJsonObjectList) {
                                MyInterest castToMyInterest = tp.castToMyInterest();
                                castToMyInterest.userId = user.userId;
                                castToMyInterest.isSelect = true;
                                topicList.add(castToMyInterest
                                        .getContentValues());
                            }

                            final String MY_LOCATIONS_URL = "content://"
                                    + "com.ixrovex.tdv.rockoftalk.providers.NewsPlayProvider" + "/"
                                    + NewsPlayDBStore.MyInterestTable.TABLE_NAME;
                            Uri BASE_URI = Uri
                                    .parse(MY_LOCATIONS_URL);
                            context.getContentResolver().bulkInsert(
                                    BASE_URI,
                                    topicList.toArray(new ContentValues[0]));
                        }
                    }
                    // Reached after either branch completes normally; for a stored user, this is
                    // right after the refresh call returns.
                    if (handler != null) {
                        Log.i(TAG, "loading data is done");
                        // The handler must recognise 25.
                        handler.sendEmptyMessage(25);
                    }
                } catch (Exception e) {
                    // The exception is logged, and the handler still gets 25, so the caller goes
                    // on with what was loaded.
                    Log.e(TAG, "loadDate(): " + e.getMessage());
                    if (handler != null) {
                        handler.sendEmptyMessage(25);
                    }
                } finally {
                    // Runs on every exit from run(), so the loading flag does not stay set after
                    // the thread finishes.
                    NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);
                }
            }
        });
        thread.start();
    }
    
}
