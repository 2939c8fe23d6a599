/*
 * Acts as the process-wide application object: at start-up it configures Parse push and saves the
 * installation after a delay, builds the greeting, buffer, playback and station managers, listens
 * to phone call state, starts the lock screen service and registers with MySpin where the brand
 * needs it. Lifecycle callbacks count created activities, and each created activity restarts a
 * self-repeating five-minute CountDownTimer whose ticks launch traffic and quick-update tasks,
 * listener bursts, user-action uploads and a Tapjoy action, all keyed to the static playCounter.
 * Destroying the last activity cancels the timer and tasks, unregisters the news observer, nulls
 * the pending arrays and clears the static flags.
 */
package com.ixrovex.tdv.rockoftalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.tapjoy.TapjoyConnect;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.inapp.util.IabHelper;
import com.ixrovex.tdv.rockoftalk.inapp.util.IabResult;
import com.ixrovex.tdv.rockoftalk.inapp.util.InAppQueryListener;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.notification.NewsPlayNotificationManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.screenlocker.LockService;
import com.ixrovex.tdv.rockoftalk.services.LocationService;
import com.ixrovex.tdv.rockoftalk.stations.StationManager;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.tasks.TrafficTask;
import com.ixrovex.tdv.rockoftalk.utils.BufferNewsManager;
import com.ixrovex.tdv.rockoftalk.utils.DeviceHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsWatcher;
import com.ixrovex.tdv.rockoftalk.utils.ResourceManager;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.xapp.XappManager;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The lifecycle methods below implement a project-defined callback interface; the counting in
 * onActivityCreated and onActivityDestroyed only stays balanced if both are delivered for every
 * activity.
 */
public class NewsPlayApplication extends MultiDexApplication implements com.ixrovex.tdv.rockoftalk.interfaces.ActivityLifecycleCallbacks{

    private  static final String TAG = NewsPlayApplication.class.getSimpleName();
    /**
     * Assigned in onCreate before any manager is built, so getInstance returns null only before
     * onCreate has run.
     */
    private  static NewsPlayApplication instance;
    /**
     * Replaced with a new helper on every inAppSettup call, which happens once per created
     * activity, so holders of an older reference may see a different helper than this field.
     */
    public static IabHelper mHelper; //in app helper

    //five minute timer that ticks about once a minute and restarts itself when finished
    private CountDownTimer quickUpdateTimer;
    //milliseconds for the quick update timer -- 5 minutes
    private final long quickUpdateDuration = 300000;


    private GreetingManager greetingManager;


    private JSONArray recordUserActionArray;
    private ArrayList<String> listenerBurstArray;
    private BufferNewsManager bufferNewsManager;

    /**
     * Static flags shared with playback code; resetQuickUpdateFlags clears only the ad, traffic,
     * quick-update and breaking-news ready flags, and the others keep whatever value was last set.
     */
    public static boolean softPause = false;
    public static boolean readyToPlayAd = false;
    public static boolean readyToPlayTrafficUpdate = false;
    public static boolean readyToPlayQuickUpdate = false;
    public static boolean readyToPlayBreakingNews = false;
    public static boolean readyToPlayVideoAd = false;
    public static boolean isFromPushOrEmail = false;


    /**
     * Traffic tasks are started from a tick only while this is below 2; resetQuickUpdateFlags sets
     * it back to 0.
     */
    public static int quickUpdateTrafficCount = 0;
    public static String adTimerExpired = "adTimerExpired";

    /**
     * Incremented once at the end of every timer tick (roughly once a minute), and the traffic,
     * quick-update, burst and Tapjoy checks all test it before that increment; zeroed when the
     * last activity is destroyed.
     */
    public static int playCounter = 0;

    private NewsPlayNetworkManager networkManager;
    private NewsPlayNotificationManager newsPlayNotificationManager;
    private NewsPlayManager newsPlayManager;
    private StationManager stationManager;
    private XappManager xappManager;
    /**
     * Set false when the timer is scheduled and true when it is cancelled, so it reflects whether
     * quick-update ticks are currently running.
     */
    public static boolean timersPaused = false;
    public static boolean newLaunch = false;
    public static boolean shouldRefreshStoryFragmentView = false;

    private TelephonyManager telephonyManager;
    /**
     * Remembers that a call interrupted playing news, so the idle state only resumes playback that
     * the call itself paused.
     */
    private boolean isPrePlay;
    private QuickUpdateTask quickTask;
    private TrafficTask quickTrafficTask;

    private boolean mIsPaidSubscriber = false;
    private String mPerfSubscriptionType = null;

    //Google Analytics Tracker
    private Tracker mTracker;

    /**
     * The activity that was started last, tracked through the activity lifecycle callbacks.
     */
    public Activity currentActivity=null;
    /**
     * The Handler is created while the application object is constructed, so observer callbacks
     * are delivered on that thread's looper.
     */
    private NewsWatcher mNewsWatcher = new NewsWatcher(new Handler());
    /**
     * Incremented per created activity and decremented per destroyed one; only when it reaches
     * zero is the shared tick work torn down.
     */
    private int createdActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "application on Create");
        // The base context, not the application, is what the greeting, playback and xapp managers
        // receive here.
        Context context = getBaseContext();
        instance = this;
        // Initialize Parse
        String appId = getResources().getString(R.string.parse_application_id);
        String clientKey = getResources().getString(R.string.parse_client_key);
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(appId).clientKey(clientKey)
                .server(TDVConstants.PARSE_SERVER_URL).build());

        Parse.setLogLevel(4);

        // Parse
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // save the installation after a delay
        Handler h = new Handler();
        // Ten seconds, giving Parse time after initialize before the installation is saved.
        int delay = 10000; //milliseconds

        // The Handler belongs to the thread running onCreate, so the runnable runs there;
        // saveInBackground then does the network work off that thread and reports through the
        // callback.
        h.postDelayed(new Runnable(){
            public void run(){
                installation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(final ParseException e) {
                        if (e == null) {
                            Log.d(TAG, "com.parse.push - successfully subscribed to the broadcast channel.");
                        } else {
                            Log.e(TAG, "com.parse.push - failed to subscribe for push", e);
                        }
                        //Save the device Token in shared Preference. This is useful when subscription status needs to be fetched
                        if(installation != null) {
                            // Reached after both success and failure, so the stored token is
                            // whatever the installation holds at that moment.
                            String deviceToken = installation.getString("deviceToken");
                            Log.e(TAG, "deviceToken " + deviceToken);
                            DeviceHelper.setParseDeviceToken(getApplicationContext(), deviceToken);
                        }
                    }

                });
            }
        }, delay);


        greetingManager = new GreetingManager(context);
        bufferNewsManager = new BufferNewsManager();
        newsPlayManager = new NewsPlayManager(context);
        // Uses instance, which is already set above; moving this line before the assignment would
        // pass null.
        stationManager = new StationManager(instance);
        newLaunch = true;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the PhoneListener below so calls pause and resume news playback.
        telephonyManager.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);

        // Start the lock screen service
        startService(new Intent(this, LockService.class));

        // Initialized in singleton to have it in a central place
        xappManager = new XappManager(context);
        // Only brands that need the MySpin SDK register; any exception from the SDK is logged and
        // start-up continues.
        if(BrandPermission.needMySpinSDK()){
            try{
                if ( MySpinServerSDK.sharedInstance() != null ) {
                    // register App for MySpin.
                    MySpinServerSDK.sharedInstance().registerApplication(NewsPlayApplication.this);
                    Log.d("MYSPIN", "onCreate(), Registered app to myspin");
                } else {
                    Log.d("MYSPIN", "onCreate(), Not Registering to myspin");
                }
            }catch(MySpinException e){
                Log.d("MYSPIN", "onCreate(), " + e.toString());
                e.printStackTrace();
            }catch(Exception e){
                Log.d("MYSPIN", "onCreate(), " + e.toString());
                e.printStackTrace();
            }
        }

        Log.i(TAG, "application onCreate end");
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices the same queue
        // cancel done in onActivityDestroyed is what actually runs.
        ResourceManager.getInstance().cancelQueue();
        Log.i(TAG, "onTerminate()");
        super.onTerminate();
    }


    /**
     * Each call sends a start request to LocationService; repeated calls deliver new start
     * commands to the same service rather than starting a second copy.
     */
    public void getMyLocation() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    /**
     * Lazily rebuilt with the base context if the field is null; normally it is already built in
     * onCreate.
     */
    public NewsPlayManager getNewsPlayManager(){
        if(newsPlayManager == null){
            newsPlayManager = new NewsPlayManager(getBaseContext());
        }
        return newsPlayManager;
    }
    public StationManager getStationManager(){
        if(stationManager == null){
            stationManager = new StationManager(instance);
        }
        return stationManager;
    }
    public NewsPlayNotificationManager getNewsPlayNotificationManager() {
        if (newsPlayNotificationManager == null) {
            newsPlayNotificationManager = new NewsPlayNotificationManager();
        }
        return newsPlayNotificationManager;
    }

    public static boolean isAppVisible = false;

    public static NewsPlayApplication getInstance(){
        return instance;
    }

    /**
     * Synchronized so concurrent first callers cannot create two network managers; the other lazy
     * getters have no such lock.
     */
    public synchronized NewsPlayNetworkManager getNetworkManager() {

        if (networkManager == null) {
            networkManager = new NewsPlayNetworkManager();
        }
        return networkManager;
    }





    public Activity getCurrentActivity(){
        return currentActivity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "Activity stopped "+activity.getLocalClassName());
        // When activity A starts B, B's onActivityStarted runs before A's onActivityStopped, so
        // this check keeps A's stop from clearing B; visibility drops only when the current
        // activity itself stops.
        if(activity.equals(currentActivity)) {
            currentActivity =null;
            isAppVisible=false;
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any started activity marks the app visible and becomes the current one.
        isAppVisible=true;
        currentActivity=activity;
    }



    @Override
    public void onActivityCreated(Activity activity,Bundle bundle) {
        Log.d(TAG,"Activity created "+activity.getLocalClassName());
        // Every created activity restarts the timer, registers the news observer, resets the
        // playback counters and replaces both pending arrays, so data queued before a new activity
        // opens is discarded.
        createdActivityCount++;
        scheduleQuickUpdates();
        getContentResolver().registerContentObserver(
                UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), true, mNewsWatcher);
        getNewsPlayManager().resetNewsPlayCount();
        getNewsPlayManager().resetAudioTipIndex();
        recordUserActionArray = new JSONArray();
        listenerBurstArray = new ArrayList<String>();
        // inApp
        try {
            // Billing setup failures are caught and logged so they cannot abort activity creation.
            inAppSettup();
        } catch (Exception e) {
            Log.e(TAG, "onActivityCreated(), " + e.toString());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG,"Activity destroyed "+activity.getLocalClassName());
        // Pre-decrement: with two activities alive, destroying one leaves 1 and returns;
        // destroying the second reaches 0 and runs the teardown.
        if (--createdActivityCount > 0) {
            return;
        }
        cancelQuickUpdates();
        ResourceManager.getInstance().cancelQueue();
        if (mNewsWatcher != null) {
            getContentResolver().unregisterContentObserver(mNewsWatcher);
        }
        // The arrays become null once the last activity is destroyed. Code that reads them must handle
        // null, as the tick handler does.
        recordUserActionArray = null;
        listenerBurstArray = null;
        // Clears the tick counter and ready flags so the next created activity starts counting
        // from zero.
        resetQuickUpdateFlags();
    }

    /**
     * Cancels any running timer and tasks before starting a fresh one, so repeated calls leave
     * only one timer ticking.
     */
    public void scheduleQuickUpdates() {
        //some extra insurance, if timer not stopped previously
        cancelQuickUpdates();

        scheduleQuickUpdateTimer();



    }


    private void scheduleQuickUpdateTimer(){
        // Duration 300000 ms with a 59700 ms interval gives about five ticks per cycle; onFinish
        // restarts it, so ticks continue about once a minute until cancelled.
        timersPaused = false;
        quickUpdateTimer = new CountDownTimer( quickUpdateDuration, 59700) {

            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "Ticking for quick updates");
                Log.d(TAG,"Play count is:"+String.valueOf(playCounter));
                // The package name decides which brand rules apply in each check below.
                String brandpackage = getBrandPackageName();
                //start the traffic update call only if connected: first when traffic was never played,
                //then every 15th tick for the newsplay or oklahoman brands
                if((!newsPlayManager.playedTrafficInitially || (playCounter > 0 && playCounter % 15 == 0) && (brandpackage.contains("newsplay") || brandpackage.contains("oklahoman")))) {
                    // Example: traffic already played, playCounter 30 and a package containing
                    // newsplay gives 30 % 15 == 0, so a TrafficTask starts if connected and
                    // quickUpdateTrafficCount is below 2; while traffic has never played, it
                    // starts on any tick regardless of brand.
                    if(NewsPlayNetworkManager.isConnected(instance) && quickUpdateTrafficCount < 2){
                        Log.d(TAG, "Time for traffic");
                        quickTrafficTask = new TrafficTask(NewsPlayApplication.getInstance());
                        quickTrafficTask.execute();

                    }
                }

                //start the quick update call only if connected --> newsplay or oklahoman
                if(playCounter > 0 && (brandpackage.contains("newsplay") || brandpackage.contains("oklahoman")) && NewsPlayNetworkManager.isConnected(instance)) {
                    // Needs playCounter above 0, so the very first tick after scheduling never
                    // launches a quick update; the current count is handed to the task.
                    quickTask = new QuickUpdateTask(instance, false, playCounter);
                    quickTask.execute();

                }

                //send a listener burst for brands that schedule ads
                if(playCounter > 0 && shouldScheduleAds()) {
                    // Recreated here because destroying the last activity sets the list to null.
                    if(listenerBurstArray == null){
                        listenerBurstArray = new ArrayList<String>();
                    }
                    if (NewsPlayNetworkManager.isConnected(instance)) {
                        //add listener burst url
                        listenerBurstArray.add(String.valueOf(System.currentTimeMillis()));
                        //the request is sent on a background thread
                        new Thread(new Runnable() {
                            public void run() {
                                ListenerBurstRequest burstRequest = new ListenerBurstRequest();
                                burstRequest.sendBurstRequest();
                            }
                        }).start();
                    }
                }
                //send the burst/RecordUserAction array data only if connected and array has an element
                if( NewsPlayNetworkManager.isConnected(instance) && getInstance().getRecordUserActionArray() != null && getInstance().getRecordUserActionArray().length() > 0) {
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                RecordUserActionRequest.sendToServer();
                                // Runs on the worker thread after the send; the reset replaces the
                                // array only if it is still non-null.
                                getInstance().resetRecordUserActionArray();
                            }
                        }).start();
                    }
                    catch(Exception e) {
                        Log.e(TAG, "thread error, " + e.toString());
                    }
                }
                //every 7th tick, report the listening action to Tapjoy
                if( playCounter > 0 && playCounter % 7 == 0){
                    try{
                        TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
                    } catch(Exception e){
                        Log.e(TAG,"TapjoyConnect.getTapjoyConnectInstance().actionComplete(TDVConstants.TCEIDLSTN7MINUTES) has problem");
                    }
                }
                // count the tick
                playCounter ++;

            }

            // Restarting the same timer makes the cycle repeat indefinitely; only
            // cancelServerQuickUpdates stops it.
            public void onFinish() {
                if(quickUpdateTimer!=null){
                    quickUpdateTimer.start();
                }
            }
        };

        quickUpdateTimer.start();
    }

    /**
     * Stops the timer and cancels both tasks with interruption allowed; tasks that have not
     * started simply never run.
     */
    private void cancelServerQuickUpdates(){
        if(quickUpdateTimer != null){
            quickUpdateTimer.cancel();
        }
        if (quickTask != null) {
            quickTask.cancel(true);
        }

        if (quickTrafficTask != null) {
            quickTrafficTask.cancel(true);
        }

    }

    /**
     * Public form of the cancel that also marks timers paused.
     */
    public void cancelQuickUpdates(){
        cancelServerQuickUpdates();
        timersPaused = true;
    }

    /**
     * Leaves timersPaused and the other static flags untouched; only the tick counter, traffic
     * count and four ready flags are cleared.
     */
    public void resetQuickUpdateFlags(){
        quickUpdateTrafficCount = 0;
        playCounter = 0;
        readyToPlayAd = false;
        readyToPlayTrafficUpdate = false;
        readyToPlayQuickUpdate = false;
        readyToPlayBreakingNews = false;
    }


    public GreetingManager getGreetingManager(){
        return this.greetingManager;
    }



    /**
     * Normally already built in onCreate; this rebuilds it from the application context only if it
     * is null.
     */
    public XappManager getXappManager(){
        //create the xAppManager lazily
        if (xappManager == null)
            this.xappManager =  new XappManager(getApplicationContext());

        return this.xappManager;
    }
    public JSONArray getRecordUserActionArray(){
        return this.recordUserActionArray;
    }
    /**
     * Keeps a null array null, so after the last activity is destroyed a late upload thread cannot
     * recreate it.
     */
    public void resetRecordUserActionArray(){
        if(this.recordUserActionArray != null){
            this.recordUserActionArray = new JSONArray();
        }
    }


    public BufferNewsManager getBufferNewsManager() {
        return bufferNewsManager;
    }

    public ArrayList<String> getListenerBurstArray(){
        return this.listenerBurstArray;
    }

    /**
     * Empties the existing list in place, unlike the record array, which is replaced by a new
     * object.
     */
    public void resetListenerBurstArray(){
        if(this.listenerBurstArray != null){
            this.listenerBurstArray.clear();
        }
    }
    /**
     * Unlike the reset methods, these create a fresh container even when the field is null.
     */
    public void createListenerBurstArray(){
        this.listenerBurstArray = new ArrayList<String>();
    }
    public void createRecordUserActionArray(){
        this.recordUserActionArray = new JSONArray();
    }


    public boolean isPaidSubscriber() {
        return this.mIsPaidSubscriber;
    }

    /**
     * Broadcasts on every call, including when the value has not changed.
     */
    public void setPaidSubscriber(boolean paidSubscriber) {
        this.mIsPaidSubscriber = paidSubscriber;
        //Send boardcast.
        sendPaidSubscriberBoardcast();
    }
    /**
     * Send the boardcast of paid subscription change.
     */
    private void sendPaidSubscriberBoardcast() {
        // Receivers read the new subscriber state from the boolean extra set on the next line.
        Intent intent = new Intent("com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE");
        intent.putExtra("com.ixrovex.tdv.BOARDCAST_ISPAIDSUBSCRIBER_CHANGE_FLAG", this.mIsPaidSubscriber);
        sendBroadcast(intent);
    }

    /**
     * The package name is used as the brand identifier by the substring checks in this class.
     */
    public String getBrandPackageName(){
        return getApplicationContext().getPackageName();
    }

    //Ads are scheduled for the newsplay and ktvi brands
    public boolean shouldScheduleAds(){
        // Example: a package containing "ktvi" returns true, while one containing only "oklahoman"
        // returns false, so oklahoman gets quick updates but no listener bursts.
        return getBrandPackageName().contains("newsplay") || getBrandPackageName().contains("ktvi");
    }

    /**
     * Google in-app payment integration
     */
    private void inAppSettup() {
        String pubKey1 = "jANBgkqhkiG9w0";
        String pubKey2 = "BAQEFAAOCAQ8AMIIBCgKCAQEAzX9qKRrpCCCNvIPYKd5WN38+Y";
        String pubKey3 = "BH0/4ShUBmi+X1VzCWNDcj2mVvIdjgpK6Bb9N5PiH0gNefPtsgwwfXGQK0U8IC5PFoglUN6OBOxPkZd5uFQOLUSywyVuQt+rR";
        String pubKey4 = "IDU/TgZibXvn/2x64uhIAf5YbaCiu5+QaXxafIovXw5q4FZNleHFTT6292MOhxoTubeMExb+GrEhOOfpQijyKYvYhq4BCY9G1x";
        String pubKey5 = "m8Q3LH9fwkB8R/mJcrY0VGHJUuLrAC7eDk6H79iKwwq/q4oxgxb99C7LIQUBlK1nklPkCaMhg2423quZBmEqQVhPrSSIYQIDAQAB";
        String pubKey6 = "SUnATYdrxYkHvn6cVTcdB1O75jC4";
        // The key is built from an uppercased prefix followed by pieces in the order 1, 2, 3, 6,
        // 4, 5; changing that order or any piece changes the key IabHelper verifies purchase
        // signatures against.
        String base64EncodedPublicKey = "miibi".toUpperCase() + pubKey1 + pubKey2 + pubKey3 + pubKey6 + pubKey4 + pubKey5;
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Debug logging is turned on for every helper created here.
        mHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "**** InAppPurchase Error: Problem setting up in-app billing: " + result);
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // Once setup succeeds, InAppQueryListener receives the owned-items inventory
                    // asynchronously; on failure only an error is logged and no query is made.
                    InAppQueryListener queueListener = new InAppQueryListener(mHelper);
                    mHelper.queryInventoryAsync(queueListener);
                }
            }
        });
    }
    private MediaPlayer mLiveRadioMediaPlayer;
    /**
     * Holds a reference to the player for other components; nothing here releases it.
     */
    public void registerLiveRadioMediaPlayer(MediaPlayer mediaPlayer) {
        mLiveRadioMediaPlayer = mediaPlayer;
    }

    public MediaPlayer getLiveRadioMediaPlayer() {
        return mLiveRadioMediaPlayer;
    }

    public String getPerfSubscriptionType() {
        return mPerfSubscriptionType;
    }

    public void setPerfSubscriptionType(String subscriptionType) {
        this.mPerfSubscriptionType = subscriptionType;
    }

    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Creates the tracker once from the global_tracker configuration; synchronized so two
        // first callers share one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


    /**
     * For Telephony.
     * Pause music in incoming/outgoing case.
     */
    private class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // RINGING and OFFHOOK share one branch, so an incoming call that is answered passes
            // through it twice without losing the paused state.
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (NewsPlayApplication.this.newsPlayManager != null) {
                        // resume if the news was playing before the call
                        if (!newsPlayManager.isPlaying() && isPrePlay) {
                            Log.i(TAG, "newsPlayManager.playNews();");
                            newsPlayManager.playNews();
                            newsPlayManager.setNativePhoneGoing(false);
                        }
                        // Cleared on every idle state so a later call cannot resume playback that
                        // the user stopped.
                        isPrePlay = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (NewsPlayApplication.this.newsPlayManager != null) {

                        newsPlayManager.setNativePhoneGoing(true);
                        Log.i(TAG, "call state=" + state);
                        if (newsPlayManager.isPlaying()){
                            newsPlayManager.pauseNews();
                            // Set only when this listener actually paused playback, so news that
                            // was already stopped stays stopped after the call.
                            isPrePlay = true;
                        }
                    }
                    break;
                default:
                    // Any other state clears the native-phone flag without touching playback.
                    newsPlayManager.setNativePhoneGoing(false);
                    break;
            }
        }
    }
}
