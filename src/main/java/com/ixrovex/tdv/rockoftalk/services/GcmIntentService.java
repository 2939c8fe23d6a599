/*
 * Turns push intents whose "com.parse.Data" extra holds JSON into status-bar notifications. The
 * JSON is mapped by Gson onto a GcmPO, and the handler then takes one of three paths. If there is
 * a tts URL, the audio is downloaded first. If there is only an article ID, the article is fetched
 * and buffered first. Otherwise the notification is posted at once. The field mGcmPO holds the
 * latest parsed push, while callbacks receive the copy taken for their own intent.
 */
package com.ixrovex.tdv.rockoftalk.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.activities.SplashScreenActivity;
import com.ixrovex.tdv.rockoftalk.json.NewsJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.DownLoadCallback;
import com.ixrovex.tdv.rockoftalk.tasks.GetNewsArticleTask;
import com.ixrovex.tdv.rockoftalk.utils.BufferNewsManager;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * A service to handle push notifications.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * Fetched lazily on the first notification and reused for later ones on this service instance.
     */
    private NotificationManager gcmNotificationManager;

    /**
     * IntentService uses this name for its worker thread, on which onHandleIntent runs.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.i(TAG, "onHandleIntent()...");
        // A null intent or a missing or empty payload ends handling with no notification.
        if (null == intent) {
            Log.e(TAG, "The intent is null");
            return;
        }
        Log.d(TAG, "intent(com.parse.Data) : " + intent.getStringExtra("com.parse.Data"));
        String parseData = intent.getStringExtra("com.parse.Data");
        if (TextUtils.isEmpty(parseData)) {
            Log.e(TAG, "The parseData is empty...");
            return;
        }
        try {
            // The payload is parsed as org.json first so that malformed text throws here and falls
            // into the catch below; the re-serialized string is what Gson maps.
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            if (null != json) {
                String pushData = json.toString();
                Log.d(TAG, "Push data: " + pushData);
                if (!TextUtils.isEmpty(pushData)) {
                    Gson gson = new Gson();
                    // If parsing fails, mGcmPO is reset to a GcmPO with all fields null.
                    mGcmPO = gson.fromJson(pushData, GcmPO.class);
                }
            }
        } catch (Exception p1) {
            Log.e(TAG, "onHandleIntent p1 : " + p1.toString());
            mGcmPO = new GcmPO();
        }
        // Callbacks below capture this local rather than the field, so a later push that replaces
        // mGcmPO cannot change the data this push's notification uses.
        final GcmPO gcmPO = mGcmPO;

        if (null != mGcmPO && !TextUtils.isEmpty(mGcmPO.tts)) {
            StringBuilder pushFilePathStrBuilder = new StringBuilder();
            // getExternalCacheDir can return null when external storage is unavailable; the path
            // then begins at the bare separator, giving "/tdv_audio/".
            if (null != getExternalCacheDir()) {
                pushFilePathStrBuilder.append(getExternalCacheDir());
            }
            pushFilePathStrBuilder.append(File.separator);
            pushFilePathStrBuilder.append("tdv_audio");
            pushFilePathStrBuilder.append(File.separator);
            FileUtils.downloadAndSave(getApplicationContext(), pushFilePathStrBuilder.toString(),
                    "pushFile.mp3", mGcmPO.tts,
                    new DownLoadCallback() {
                        @Override
                        public void onDownloadDone(String actionType) {
                            Log.i("sendUserActionForNotif", "download push file success");
                            // Passing false puts the tts URL into the notification's extras; the
                            // error path passes true so the extra is left out.
                            sendNotification(false, gcmPO);
                        }

                        @Override
                        public void onDownloadError(String actionType) {
                            Log.i("sendUserActionForNotif",
                                    "download push file error, but continue to send notification, it is ok");
                            sendNotification(true, gcmPO);
                        }
                    });
        } else if (null != mGcmPO.ID && !mGcmPO.ID.equals("")) {
            // No tts but an article ID: the notification is posted only after the article is
            // fetched and buffered.
            getNews(gcmPO);
        } else {
            // Neither tts nor ID: the notification carries only the alert text and the other
            // fields as extras.
            sendNotification(true, gcmPO);
        }
    }

    /**
     * Put the message into a notification and post it.
     *
     * @param ttsIsEmpty whether have tts file or not
     */
    private void sendNotification(boolean ttsIsEmpty) {
        // Uses the field, so it reflects whichever push was parsed last rather than a captured
        // copy.
        sendNotification(ttsIsEmpty, mGcmPO);
    }

    private void sendNotification(boolean ttsIsEmpty, GcmPO mGcmPO) {

        if (gcmNotificationManager == null) {
            gcmNotificationManager = (NotificationManager) GcmIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A launcher-style MAIN intent with NEW_TASK is used because the activity is started from
        // a service, which has no task of its own.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Context ctx = NewsPlayApplication.getInstance().getApplicationContext();

        notificationIntent.setClass(ctx, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // If not specified, default is Article
        if (TextUtils.isEmpty(mGcmPO.actionType)) {
            notificationIntent.putExtra("actionType", "Article");
        } else {
            notificationIntent.putExtra("actionType", mGcmPO.actionType);
        }

        // ID, notificationType and stream are copied even when null, so the receiving activity
        // must handle absent values.
        notificationIntent.putExtra("ID", mGcmPO.ID);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("notificationType", mGcmPO.notificationType);
        notificationIntent.putExtra("stream", mGcmPO.stream);

        if (!ttsIsEmpty)
            notificationIntent.putExtra("tts", mGcmPO.tts);

        String appName = getResources().getString(R.string.app_name);
        // aps.alert wins when present; for example {"aps":{"alert":"Hi"},"alert":"Yo"} shows "Hi",
        // while {"alert":"Yo"} gives aps null, then "", then "Yo".
        String message =
                mGcmPO.aps == null ? "" : mGcmPO.aps.alert;

        if (TextUtils.isEmpty(message)) {
            message = mGcmPO.alert;
        }


        // With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent whose
        // extras are replaced by the newest push's values.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(appName)
                .setTicker(appName + " - " + message)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .build();

        // A fixed id means each new push replaces the previous notification instead of adding
        // another.
        gcmNotificationManager.notify(423, n);
        Log.i("sendUserActionForNotif", "sendNotification() \nactionType= " + mGcmPO.actionType
                + "\nID= " + mGcmPO.ID
                + "\nnotificationType= " + mGcmPO.notificationType
                + "\ntts= " + mGcmPO.tts
                + "\nstream= " + mGcmPO.stream
                + "\nttsIsEmpty= " + ttsIsEmpty);
    }


    /**
     * Fetches using the field, that is, the latest parsed push.
     */
    public void getNews() {
        getNews(mGcmPO);
    }

    private void getNews(final GcmPO mGcmPO) {
        // The fetched article's ID is the execute argument, and onPostExecute receives the raw
        // response text.
        new GetNewsArticleTask(null) {

            @Override
            protected void onPostExecute(String result) {

                // An empty response still posts the notification, without tts.
                if (TextUtils.isEmpty(result)) {
                    Log.e(TAG, "GetNewsArticleTask->onPostExecute->result is null");
                    sendNotification(true, mGcmPO);
                } else {
                    NewsJsonObject newsJsonObject = NewsJsonParser.parseNewsArticleJson(result);

                    // If parsing yields null, no notification is posted for this push.
                    if (null != newsJsonObject) {
                        final News downloadedNews = newsJsonObject.castToNews();
                        downloadedNews.userId = UserHelper.getCurrentUser(NewsPlayApplication.getInstance().getApplicationContext()).userId;
                        // The resource list is built before buffering so the buffer manager knows
                        // what to download.
                        downloadedNews.initResourceList();

                        try {
                            // The notification waits for the callback reporting that all downloads
                            // are done; if bufferNews throws, it is posted immediately instead.
                            NewsPlayApplication.getInstance().getBufferNewsManager().bufferNews(downloadedNews, new BufferNewsManager.AllDownloadDoneCallback() {

                                @Override
                                public void allDownloadDone() {
                                    sendNotification(true, mGcmPO);
                                }
                            }, true);
                        } catch (Exception p1) {
                            p1.printStackTrace();
                            sendNotification(true, mGcmPO);
                        }
                        Log.d(TAG, "downloadedNews headline : " + downloadedNews.headline);
                    }
                }

            }

        }.execute(mGcmPO.ID);
    }


    /**
     * Starts as an empty instance and is overwritten by each handled intent.
     */
    private GcmPO mGcmPO = new GcmPO();

    /**
     * Gson maps JSON keys to fields by name; "content-available" needs SerializedName because a
     * hyphen cannot appear in a Java identifier.
     */
    class GcmPO {
        @SerializedName("content-available")
        int contentAvailable;
        String notificationType;
        String ID;
        String actionType;
        String stream;
        String tts;
        String alert;
        /**
         * The nested "aps" object, whose alert takes precedence over the top-level alert.
         */
        ApsPO aps;
    }

    class ApsPO {
        String alert;
    }
}
