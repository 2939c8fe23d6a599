/*
 * Shows a splash image, makes sure READ_PHONE_STATE is granted, and then decides where a launch
 * goes. Launches from a push notification or a VIEW link with an articleID record a click, then
 * open MainActivity directly or queue work for the article. Other launches go through a chain of
 * Handler messages: load data, prepare the greeting, onboarding and permissions, login, and
 * finally MainActivity. contOnCreate creates mHandler and runs only after the permission is
 * granted. onDestroy sets mHandler to null, and each step that forwards a message checks it first,
 * so the chain stops once the activity is destroyed.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.rockoftalk.AllowPermissionsActivity;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.favorite.DataLoader;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.model.News;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.oklahoman.OklahomanActivity;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.rockoftalk.statistics.TrackerUtil;
import com.ixrovex.tdv.rockoftalk.tasks.QuickUpdateTask;
import com.ixrovex.tdv.rockoftalk.tasks.TrafficTask;
import com.ixrovex.tdv.rockoftalk.utils.FileUtils;
import com.ixrovex.tdv.rockoftalk.utils.NewsHelper;
import com.ixrovex.tdv.rockoftalk.utils.NewsPollPolicy;
import com.ixrovex.tdv.rockoftalk.utils.PackageHelper;
import com.ixrovex.tdv.rockoftalk.utils.ReloadHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.TDVConstants;
import com.ixrovex.tdv.rockoftalk.utils.TDVService;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends Activity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private static final String PUSHNOTIFICATION = "PUSHNOTIFICATION";
    private static final String EMAILCLICK = "EMAILCLICK";

    /**
     * Values for Message.what handled by mHandler. Each step of the launch chain posts the next
     * one, so changing a value here changes the routing.
     */
    public static final int EVENT_START_ON_BOARDING = 23;
    public static final int EVENT_START_MAIN_ACTIVITY = 24;
    public static final int EVENT_LOAD_DATA_DONE = 25;
    public static final int EVENT_LOAD_GREETING_DONE = 26;
    public static final int EVENT_START_LOGIN = 27;
    public static final int EVENT_START_SETTING_SECTION = 28;


    /**
     * Request codes for startActivityForResult. onActivityResult branches on these codes only, and
     * never on the resultCode.
     */
    public static final int REQUEST_START_ON_BOARDING = 1;
    public static final int RESULT_START_ON_BOARDING = 2;
    public static final int REQUEST_START_LOGIN = 3;
    public static final int RESULT_START_LOGIN = 4;
    public static final int REQUEST_START_SETTING_SECTION = 5;
    public static final int RESULT_START_SETTING_SECTION = 6;
    public static final int REQUEST_PERM = 7;
    public static final int RESULT_PERM = 8;

    /**
     * Extra key that marks SettingCategories as opened from onboarding. startSettingSection sets
     * it to true.
     */
    public static final String START_SECTION_ONBOARDING_FLAG = "start_setting_section_on_boarding";

    Context applicationContext;

    /**
     * Set from the EXTRA_SETTINGS_LAUNCHER extra in contOnCreate and passed on unchanged to
     * MainActivity by startMainActivity.
     */
    private boolean isLauncherFromAlarm;
    private boolean isFromNotification;
    /**
     * Filled from the notification's actionType extra. It may become null when the extra is
     * absent; the equalsIgnoreCase checks in contOnCreate then return false, so such a
     * notification falls through to the plain notification branch.
     */
    private String actionType = "";
    private NewsPlayManager newsPlayManager;
    private GreetingManager greetingManager;
    private String articleID;
    private boolean isFromUriClick;


    /**
     * Created in contOnCreate and set to null in onDestroy. Until permission is granted it stays
     * null, so every use checks it first.
     */
    private Handler mHandler;


    /**
     * With a core size of 5, a maximum of 10 and a queue holding 10, the executor runs the first 5
     * tasks on core threads and queues the next 10. Only then does it add threads up to 10, and a
     * 21st concurrent task is rejected. Threads above the core size stop after 10 idle seconds.
     */
    private int corePoolSize = 5;//core pool size
    private int maximumPoolSize = 10;//max pool size
    private int keepAliveTime = 10;//keep alive time

    private ImageView mSplashBg;
    private Bitmap mBitmap;

    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

    private Executor mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
            TimeUnit.SECONDS, workQueue);

    private ReloadNewsTask mReloadNewsTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate...");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // After an app upgrade, the skip-login flag is reset to false and the current version code
        // is stored. On the brands that show LoginActivity, the user is therefore asked to log in
        // again at the EVENT_START_LOGIN step.
        Context c = NewsPlayApplication.getInstance().getApplicationContext();
        boolean needUpgrade = PackageHelper.isNeedUpgrade(c);
        if (needUpgrade) {
            UserHelper.updateUserSkipLogin(c, false);
            PackageHelper.setAppVersion(c, PackageHelper.getVersionCode(c));
        }


        // Set view
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.splash_screen, null);
        setContentView(root);

        mLeakContentView = root;

        mSplashBg = (ImageView) this.findViewById(R.id.iv_splash_img);

        // mBitmap is an instance field, so it is null on a fresh create. The isRecycled test also
        // reloads it if onDestroy already recycled it.
        if (mBitmap == null || mBitmap.isRecycled()) {
            // Use the Bosch splash image while a mySPIN head unit is connected.
            boolean isMySpinConnect = MySpinServerSDK.sharedInstance().isConnected();
            if (isMySpinConnect) {
                mBitmap = readBitMap(this, R.drawable.bosch_splash);
            } else {
                mBitmap = readBitMap(this, R.drawable.splash);
            }
        }

        if (mSplashBg != null) {
            mSplashBg.setImageBitmap(mBitmap);
        }

        // READ_PHONE_STATE is the only permission checked here. When it is already granted, the
        // launch continues at once; otherwise contOnCreate waits for onRequestPermissionsResult.
        int hasRPSPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (hasRPSPerm != PackageManager.PERMISSION_GRANTED) {
            permissionsWeNeed = new ArrayList<String>();

            if (hasRPSPerm != PackageManager.PERMISSION_GRANTED)
                permissionsWeNeed.add(Manifest.permission.READ_PHONE_STATE);

            boolean showRationale = false;
            // Stops at the first permission for which the system says a rationale should be shown.
            // One such permission is enough to show the toast.
            for (int i = 0; i < permissionsWeNeed.size(); i++) {
                showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsWeNeed.get(i));
                if (showRationale == true)
                    break;
            }
            if (showRationale) {
                Toast.makeText(this, "Permissions need to be granted for the app to work properly.", Toast.LENGTH_LONG).show();
            }

            // The request is asynchronous: onCreate returns here, and the flow resumes in
            // onRequestPermissionsResult with requestCode REQUEST_PERM.
            ActivityCompat.requestPermissions(this, permissionsWeNeed.toArray(new String[permissionsWeNeed.size()]), REQUEST_PERM);
        }
        else {
            contOnCreate();
        }
    }

    /**
     * Built only when the permission is missing, and read only inside onCreate.
     */
    ArrayList<String> permissionsWeNeed;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any denied entry asks again, but only for the denied permissions that the system will
        // still ask the user for. An empty grantResults (a cancelled request) also counts as not
        // granted. When nothing can be asked again, the splash closes instead of asking in a loop,
        // and contOnCreate runs only once every result is granted.
        boolean needToRequest = false;
        List<String> permList = new ArrayList<String>();
        if (grantResults.length>0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                    needToRequest = true;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        permList.add(permissions[i]);
                }
            }
        }
        else
            needToRequest = true;

        if (needToRequest) {
            Toast.makeText(this, "Permissions need to be granted for the app to work properly.", Toast.LENGTH_LONG).show();
            if (permList.isEmpty())
                finish();
            else
                ActivityCompat.requestPermissions(this, permList.toArray(new String[permList.size()]), REQUEST_PERM);
        }
        else {
            contOnCreate();
        }
    }

    /**
     * Second half of startup, reached only after the permission is granted. It reads the launch
     * intent to find a notification or link, builds the message Handler, and routes the launch. If
     * nothing called finish(), it then starts initData, which begins the message chain.
     */
    public void contOnCreate() {
        newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();

        // Read from getIntent() before any rewriting. The link branch below only adds extras, so
        // this value is not affected.
        isLauncherFromAlarm = getIntent().getBooleanExtra("com.ixrovex.tdv.rockoftalk.EXTRA_SETTINGS_LAUNCHER", false);

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Log.d(TAG, "intent action = " + launchIntent.getAction());
            Log.d(TAG, "intent category = " + launchIntent.getCategories());
            Log.d(TAG, "intent data = " + launchIntent.getDataString());
            Log.d(TAG, "launch Intent = " + launchIntent);
            Log.d(TAG, "isLauncherFromAlarm = " + isLauncherFromAlarm);
            // check if it is from notification
            if (launchIntent.getBooleanExtra("notification", false)) {
                Log.i(TAG, "launch From notification!!!!!!!!!!!!!!");
                Log.d(TAG, "Article ID:" + launchIntent.getStringExtra("ID"));
                Log.d(TAG, "Notification Type:" + launchIntent.getStringExtra("notificationType"));


                // submit user data for push notifications
                createClickActionRequest(launchIntent.getStringExtra("ID"), PUSHNOTIFICATION, launchIntent.getStringExtra("notificationType"));

                // submit GA data for push notifications
                createGAActionRequest(launchIntent.getStringExtra("ID"), PUSHNOTIFICATION);

                isFromNotification = true;
                actionType = launchIntent.getStringExtra("actionType");
                articleID = launchIntent.getStringExtra("ID");

                // store push notification id .
                SharedPreferenceHelper.storePushNotificationId(articleID, SplashScreenActivity.this);

                // This is a static application flag, so it is visible to any screen of the process
                // after this launch.
                NewsPlayApplication.isFromPushOrEmail = true;

                // on a cold launch, start the quick update and traffic tasks
                if (NewsPlayApplication.newLaunch) {
                    QuickUpdateTask QUTask = new QuickUpdateTask(this, false, 0);
                    QUTask.execute();

                    TrafficTask trafficTask = new TrafficTask(this);
                    trafficTask.execute();
                }
            } else {
                // check it is from uri or not
                String action = launchIntent.getAction();
                // A VIEW intent with data is treated as a link. For a URI whose query has
                // articleID=123, articleId becomes "123"; with no such parameter it is null and
                // nothing below marks this as a notification launch.
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri uri = launchIntent.getData();
                    if (uri != null) {
                        String articleId = uri.getQueryParameter("articleID");
                        Log.d(TAG, "Launched from link - Article ID: " + articleId);

                        NewsPlayApplication.isFromPushOrEmail = true;

                        // on a cold launch, start the quick update and traffic tasks
                        if (NewsPlayApplication.newLaunch) {
                            QuickUpdateTask QUTask = new QuickUpdateTask(this, false, 0);
                            QUTask.execute();

                            TrafficTask trafficTask = new TrafficTask(this);
                            trafficTask.execute();
                        }

                        if (!TextUtils.isEmpty(articleId)) {
                            // submit user data for the email click
                            createClickActionRequest(articleId, EMAILCLICK, "email-article");

                            // submit GA data for the email click
                            createGAActionRequest(articleId, EMAILCLICK);

                            Log.d(TAG, "Article id is not null:" + articleId);

                            isFromNotification = true;
                            isFromUriClick = true;
                            articleID = articleId;

                            // The launch intent is rewritten to look like a notification with the
                            // article ID. The paths that copy getIntent().getExtras() into
                            // MainActivity therefore carry notification=true, uriClick=true and
                            // ID=123.
                            launchIntent.putExtra("notification", true);
                            launchIntent.putExtra("uriClick", true);
                            launchIntent.putExtra("ID", articleId);

                            setIntent(launchIntent);

                        }
                    }
                }
            }
        }


        greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
        // Each case either opens a screen and waits for onActivityResult, or posts the next
        // message. Normal order: LOAD_DATA_DONE, LOAD_GREETING_DONE, START_ON_BOARDING,
        // START_LOGIN, START_SETTING_SECTION, START_MAIN_ACTIVITY.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_START_ON_BOARDING:
                        Log.i(TAG, "EVENT_START_ON_BOARDING");

                        try {
                            // A user who already agreed to the privacy terms skips onboarding and
                            // goes straight to login. Any exception here is only printed, and the
                            // chain stops at this step.
                            boolean result = SharedPreferenceHelper.isUserAgreeWithPrivacyAndTerms();
                            if (result) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(EVENT_START_LOGIN);
                                }
                            } else {
                                startOnBoardingActivityForResult();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // This is the only case that ends the splash: MainActivity is started and then
                    // this activity finishes.
                    case EVENT_START_MAIN_ACTIVITY:
                        Log.i(TAG, "EVENT_START_MAIN_ACTIVITY");

                        startMainActivity(isLauncherFromAlarm);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    // The handler is handed to the greeting manager. EVENT_LOAD_GREETING_DONE
                    // continues the chain when it arrives.
                    case EVENT_LOAD_DATA_DONE:
                        Log.i(TAG, "EVENT_LOAD_DATA_DONE load data done,prepare greeting!");
                        greetingManager.prepareData(mHandler);
                        break;
                    case EVENT_LOAD_GREETING_DONE:
                        Log.i(TAG, "EVENT_LOAD_GREETING_DONE");

                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(EVENT_START_ON_BOARDING);
                        }
                        break;
                    case EVENT_START_LOGIN:
                        Log.i(TAG, "EVENT_START_LOGIN");
                        boolean skipLogin = UserHelper.userSkipLogin(SplashScreenActivity.this);
                        // Package names containing "oklahoman" always open OklahomanActivity,
                        // whatever the skip-login flag says. Both login screens report back under
                        // REQUEST_START_LOGIN.
                        if (getPackageName().contains("oklahoman"))
                        {
                            startLoginForResult();
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        else if (!skipLogin && (getPackageName().contains("newsplay") || getPackageName().contains("rockoftalk") || getPackageName().contains("newsbeatindia"))) {
                            // Runs only when login was not skipped and the package name contains
                            // one of the three listed substrings. If the start fails, the
                            // exception is only logged and no further message is sent.
                            try {
                                Intent loginIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                startActivityForResult(loginIntent, REQUEST_START_LOGIN);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }catch(Exception e)
                            {
                                Log.e(TAG,"start LoginActivity error");
                                e.printStackTrace();
                            }
                        }else {
                            // Login skipped, or a brand without a login screen: the chain goes on
                            // without opening anything.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(EVENT_START_SETTING_SECTION);
                            }
                        }

                        break;
                    // Posts EVENT_START_MAIN_ACTIVITY directly, without opening SettingCategories.
                    case EVENT_START_SETTING_SECTION:
                        Log.i(TAG, "EVENT_START_SETTING_SECTION");
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(EVENT_START_MAIN_ACTIVITY);
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // && binds tighter than ||, so this reads as (notification with actionType "Article") or a
        // link click. For example, a link with articleID=123 and no actionType still enters this
        // branch because isFromUriClick is true.
        if (isFromNotification && "Article".equalsIgnoreCase(actionType) || isFromUriClick) {
            Log.d(TAG, "Click for a news article");


            // When the stored launched-from-notification flag is already true, the article
            // handling is skipped and the extras go straight to MainActivity.
            boolean isSuccess = SharedPreferenceHelper.isLaunchedFromNotification(SplashScreenActivity.this);
            if (!isSuccess)
            {
                if (!TextUtils.isEmpty(articleID)){
                    // The local lookup decides the rockoftalk case below. A null result together
                    // with a known stream name means live radio instead of a story.
                    News news = newsPlayManager.findNewsById(articleID);

                    Log.i(TAG, "load news from server...");
                    // This reads launchIntent, not getIntent(). Both refer to the same object
                    // here, since the link branch passes that same object to setIntent.
                    String streamName = launchIntent.getStringExtra("stream");
                    String apkName = NewsPlayApplication.getInstance().getBrandPackageName();

                    Log.d(TAG, "packageName: " + apkName + "; articleID: " + articleID + "; stream: " + streamName);
                    // Only brand package names containing "rockoftalk" choose between live radio
                    // and story. Other brands always pass the article to NewsPollPolicy. On these
                    // paths the activity does not finish, so initData below still runs the message
                    // chain.
                    if (apkName.contains("rockoftalk")) {
                        Log.d(TAG, "NewsABQ App");
                        if (TextUtils.isEmpty(articleID)) {
                            newsPlayManager.isLiveRadioMode = true;
                            Log.d(TAG, "NewsABQ, The articleID is empty");
                        } else if (news == null && !TextUtils.isEmpty(streamName) && TDVConstants.sParseStreamUniqueNames.indexOf(streamName) >= 0) {
                            // The stream name must appear in TDVConstants.sParseStreamUniqueNames;
                            // indexOf returns -1 for names not listed, which leads to the story
                            // branch.
                            Log.d(TAG, "NewsABQ, Play Stream...");
                            newsPlayManager.isLiveRadioMode = true;
                        } else {
                            Log.d(TAG, "NewsABQ, Play Story...");
                            newsPlayManager.isLiveRadioMode = false;
                            NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
                        }

                    } else {
                        if (!TextUtils.isEmpty(articleID)) {
                            NewsPollPolicy.getInstance(this, articleID).handleEvent(this, 7);
                        }
                    }
                }
                else{
                    Log.e(TAG, " News ID is null or empty, turn to main activity");
                    turnToMainActivityFromNotification();
                }
            }
            else{
                Log.d(TAG, "turnToMainActivityFromNotification()");
                turnToMainActivityFromNotification();
            }

        } else if (isFromNotification && "QuickUpdate".equalsIgnoreCase(actionType)) {
            //quickupdate
            Log.d(TAG, "Click for a quick update");


            // Quick-update notifications skip the loading chain and open MainActivity at once.
            FileUtils.getPushNotificationFilePath(this);
            // open the main activity
            Intent intent = new Intent(this, MainActivity.class);
            // Same flag set as the other MainActivity launches: CLEAR_TOP with SINGLE_TOP reuses
            // an existing MainActivity and removes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // All launch extras are forwarded. When a "tts" extra is present, "url" is added and
            // set to the push notification file path.
            if (getIntent() != null) {
                intent.putExtras(getIntent().getExtras());
                if (intent.hasExtra("tts")) {
                    intent.putExtra("url", FileUtils.getPushNotificationFilePath(this));
                }
            }

            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (isFromNotification) {
            // Notifications with any other actionType, including a null one, just forward their
            // extras to MainActivity.
            turnToMainActivityFromNotification();
        } else if (BrandPermission.needPlayQuickUpdate()) {
            QuickUpdateTask QUTask = new QuickUpdateTask(this, false, 0);
            QUTask.execute();
        }

        // Not on the launch paths above that already started MainActivity and called finish():
        // the loading chain would open its screens a second time.
        if (!isFinishing()) {
            initData();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "On new intent called");
    }

    /**
     * Teardown order matters: setting mHandler to null stops any pending chain step from posting
     * further. Cancelling the reload task prevents its onPostExecute from opening MainActivity.
     * The bitmap is recycled only after the view tree stops drawing it.
     */
    @Override
    protected void onDestroy()
    {
        Log.e(TAG,"onDestroy()");
        super.onDestroy();
        if (mHandler != null) {
            mHandler = null;
        }

        if (mReloadNewsTask != null && !mReloadNewsTask.isCancelled()) {
            // cancel(true) also interrupts the worker thread. A cancelled AsyncTask delivers
            // onCancelled instead of onPostExecute.
            mReloadNewsTask.cancel(true);
            mReloadNewsTask = null;
        }

        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        leakCleanUpRootView();
    }

    /**
     * turn to main activity from notification
     */
    private void turnToMainActivityFromNotification() {
        // The extras, including notification, ID and uriClick from a rewritten link intent, go to
        // MainActivity. After starting it, this activity finishes so it does not stay on the back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getIntent() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initData() {
        // Either loads data, with mHandler passed to the loader, or prepares the greeting directly
        // from the existing data. Both paths start the message chain with a null handler check
        // left to the receivers. Old files are deleted in both cases.
        if (DataLoader.isNeedLoadDate(this)) {
            TDVService.updateReloadTime(this);
            DataLoader.loadDate(this, mHandler);
        } else {
            // When no load is needed, the manager's map is rebuilt and its loading flag cleared
            // here, because no loader runs to do it.
            NewsPlayApplication.getInstance().getNewsPlayManager().initMap();
            greetingManager.prepareData(mHandler);
            NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);

        }
        // delete old files
        FileUtils.deleteOldFiles(this);
    }

    /**
     * start  on boarding
     */
    private void startOnBoardingActivityForResult() {
        Intent intent = new Intent(SplashScreenActivity.this, OnBoardingActivity.class);
        startActivityForResult(intent, REQUEST_START_ON_BOARDING);
    }
    private void startLoginForResult() {
        Intent intent = new Intent(SplashScreenActivity.this, OklahomanActivity.class);
        startActivityForResult(intent, REQUEST_START_LOGIN);
    }

    /**
     * start interesting settings section, flagged as started from on boarding.
     */
    private void startSettingSection() {
        Intent intent = new Intent(SplashScreenActivity.this, SettingCategories.class);
        intent.putExtra(START_SECTION_ONBOARDING_FLAG, true);
        startActivityForResult(intent, REQUEST_START_SETTING_SECTION);
    }

    /**
     * The flag is passed on under the same extra key it was read from, so MainActivity sees the
     * original launcher value.
     */
    private void startMainActivity(boolean isLauncherFromAlarm) {
        Log.d(TAG, "startMainActivity()");
        Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mainIntent.putExtra("com.ixrovex.tdv.rockoftalk.EXTRA_SETTINGS_LAUNCHER", isLauncherFromAlarm);
        startActivity(mainIntent);
    }

    /**
     * Result routing: onboarding leads to AllowPermissionsActivity, and its REQUEST_PERM result
     * posts EVENT_START_LOGIN. Either login screen leads to the setting-section step.
     * SettingCategories first sends event 1 to NewsPollPolicy and then opens MainActivity. The
     * resultCode is ignored, so cancelling any of these screens still moves the chain forward.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_PERM) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(EVENT_START_LOGIN);
            }
        }
        if (requestCode == REQUEST_START_ON_BOARDING) {
            Intent i = new Intent(this, AllowPermissionsActivity.class);
            startActivityForResult(i, REQUEST_PERM);
        } else if (requestCode == REQUEST_START_LOGIN) {
            if (mHandler != null) {
                //for login,we go to setting section.
                mHandler.sendEmptyMessage(EVENT_START_SETTING_SECTION);
            }
        } else if (requestCode == REQUEST_START_SETTING_SECTION) {
            NewsPollPolicy.getInstance(SplashScreenActivity.this).
                    handleEvent(SplashScreenActivity.this, 1);

            if (mHandler != null) {
                mHandler.sendEmptyMessage(EVENT_START_MAIN_ACTIVITY);
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the splash only when there is no MySpinServerSDK instance or it reports no
        // connection. While connected, the press is only logged.
        if ((MySpinServerSDK.sharedInstance() == null) || (!MySpinServerSDK.sharedInstance().isConnected())) {
            finish();
            super.onBackPressed();
        } else
            Log.d("MYSPIN", "Bosch is connected, disable back button");
    }

    @Override
    protected void onStop()
    {
        Log.e(TAG,"onStop()");
        super.onStop();

    }

    @Override
    protected void onRestart()
    {
        Log.e(TAG,"onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        Log.e(TAG,"onResume()");
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        Log.e(TAG,"onStart()");
        super.onStart();
    }

    /**
     * The parameters are final because the background Runnable captures them. Nothing is sent when
     * offline or when no current user is stored. Calendar.getTimeInMillis returns epoch
     * milliseconds, so the UTC time zone does not change the value sent.
     */
    private void createClickActionRequest(final String itemId, final String itemType, final String notificationType) {
        Log.i(TAG, "createClickActionRequest \nitemId=" + itemId +
                "\nitemType=" + itemType +
                "\nnotificationType" + notificationType);

        // check if network is connected or not

        if (NewsPlayNetworkManager.isConnected(this)) {
            Log.i(TAG, "NewsPlayNetworkManager.isConnected(this)" + NewsPlayNetworkManager.isConnected(this));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "start thread to submit");
                    User user = UserHelper.getCurrentUser(SplashScreenActivity.this);
                    if (user != null) {
                        RecordUserActionRequest.sendSingleRequest(user.userId, itemId,
                                itemType, "Click",
                                notificationType,
                                Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
                    } else {
                        Log.e(TAG, "user is null .broken");
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * submit GA data to google.
     *
     * @param itemId               article id
     * @param notificationCategory event category of the click
     */
    private void createGAActionRequest(String itemId, String notificationCategory) {
        // The category is PUSHNOTIFICATION or EMAILCLICK, the action is always "Click", and the
        // label is the article ID; the last argument is passed as null.
        TrackerUtil.onEvent(this, notificationCategory, "Click", itemId, null);

    }

    /**
     * set the current news and play it.
     */
    private void setCurrentNewsViewPager(News tempNews) {
        // The news is made current before the view pager is refreshed and playback begins, so both
        // act on this item.
        newsPlayManager.setCurrentNews(tempNews, true);
        newsPlayManager.updateViewPager();
        Log.i(TAG, "newsPlayManager.playNews()");
        newsPlayManager.playNews();
    }

    /**
     * mid stream
     */
    private void midstream(News notifyNews) {
        // When a story is already playing, the notified news is queued right after it. Otherwise
        // dealWithNoPlaying decides between reload, play first, or insert. Nothing happens when
        // newsPlayManager is null.
        if (newsPlayManager != null) {
            boolean play = newsPlayManager.isPlaying();
            if (play) {
                Log.i(TAG, "midstream -> play=true  ");
                insertNews(notifyNews);

            } else {
                dealWithNoPlaying(notifyNews);
            }
        }
    }

    /**
     * deal with no playing
     *
     * @param notifyNews
     */
    private void dealWithNoPlaying(News notifyNews) {
        boolean needReload = ReloadHelper.needReload(SplashScreenActivity.this);

        if (needReload) {

            // The task is created only when the field is null. An AsyncTask instance can execute
            // once, so this branch relies on being reached once per activity.
            if (mReloadNewsTask == null) {
                mReloadNewsTask = new ReloadNewsTask();
            }
            // executeOnExecutor exists from API 11. Before that, execute is used and the local
            // thread pool is bypassed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mReloadNewsTask.executeOnExecutor(mThreadPoolExecutor, notifyNews);
            } else {
                mReloadNewsTask.execute(notifyNews);
            }

        } else {
            if (newsPlayManager != null) {
                News news = newsPlayManager.getCurrentNews();
                // With no current news, the notified item is put first and MainActivity is told to
                // play first. With a current item, it is inserted as the next one instead.
                if (news == null) {
                    boolean result = newsPlayManager.insertToFirst(notifyNews);
                    if (result) {
                        Log.i(TAG, "from notification,and insert into first success");
                    }

                    startMainFromNotificationAndPlayFirst();

                } else {
                    insertNews(notifyNews);
                }
            }
        }

    }

    private void insertNews(News notifyNews) {
        // After a successful insert, the next item's id is compared with notifyNews.id only to log
        // whether the order is right. MainActivity is opened either way, and the
        // insertToNextResult extra tells it whether the insert succeeded.
        boolean result = newsPlayManager.insertToNext(notifyNews);
        if (result) {
            News afterNews = newsPlayManager.getNextNews();
            String id = null;
            if (afterNews != null) {
                id = afterNews.id;
            }
            if (afterNews != null && !TextUtils.isEmpty(id) && id.equals(notifyNews.id)) {
                Log.i(TAG, "onGetNewsDone->insertToNext->verify insert correctly");
            } else {
                Log.e(TAG, "onGetNewsDone->insertToNext->insert success, but order is wrong!!!");
            }
        } else {
            Log.e(TAG, "onGetNewsDone->insertToNext->verify insert failed");
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getIntent() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("insertToNextResult", result);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void startMainFromNotificationAndPlayFirst() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getIntent() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // playFirst tells MainActivity to start with the first item, which is where
        // dealWithNoPlaying or the reload placed the notified news.
        intent.putExtra("playFirst", true);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Refreshes the news for a notification in the background, then opens the main activity.
     */
    private class ReloadNewsTask extends AsyncTask<News, Void, String> {

        /**
         * Runs on the main thread after doInBackground and ignores the returned string, so
         * MainActivity opens even when no user was found.
         */
        @Override
        protected void onPostExecute(String result) {
            startMainFromNotificationAndPlayFirst();
        }

        @Override
        protected String doInBackground(News... params) {
            // Only the first argument is used; the callers pass exactly one News.
            News news = params[0];

            User currentUser = UserHelper.getCurrentUser(SplashScreenActivity.this);
            if (currentUser != null) {
                // The notification news is set before the refresh is requested. When there is no
                // current user, neither happens, but onPostExecute still opens MainActivity.
                newsPlayManager.setNotificationNews(news);
                NewsHelper.refreshNews(SplashScreenActivity.this, currentUser.userId, "PLAY_STATE_RELOAD_FROM_NOTIFICATION");
            } else {
                Log.d(TAG, "onGetNewsDone() the current user is empty.");
            }

            return "";
        }
    }

    public ViewGroup mLeakContentView;

    /**
     * The field is cleared before the walk, so a second call does nothing. The depth counter is
     * reset for each walk.
     */
    public void leakCleanUpRootView() {
        if (mLeakContentView != null) {
            ViewGroup v = mLeakContentView;
            mLeakContentView = null;
            mStackRecursions = 0;
            leakCleanUpChildsDrawables(v);

            // *** System.gc is call once the root view is destroy ***
            System.gc();
        }
    }

    /**
     * Current recursion depth in leakCleanUpChildsDrawables. It goes up before each child visit
     * and back down after it.
     */
    private int mStackRecursions;

    /**
     * Depth-first walk that cleans each ImageView after its children. Once the depth reaches 256,
     * the loop stops descending, but the view at that depth is still cleaned. A Throwable while
     * walking children is printed, and the view's own cleanup still runs.
     */
    private void leakCleanUpChildsDrawables(View v) {
        try {
            if (v == null || !(v instanceof ViewGroup)) return;
            ViewGroup g = (ViewGroup) v;
            int childs = g.getChildCount();
            for (int i = 0; i < childs && 256 > mStackRecursions; i++) {
                mStackRecursions++;
                leakCleanUpChildsDrawables(g.getChildAt(i));
                mStackRecursions--;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // *** Specific/On demand cleanup ****
        leakCleanUpDrawables(v);
    }

    private void leakCleanUpDrawables(View v) {
        // Only ImageView instances are cleaned; other views pass through untouched. Each step sits
        // in its own try, so one failure does not skip the rest.
        if (v != null && v instanceof ImageView) {
            try {
                if (v.getBackground() != null) {
                    // Clearing the drawable's callback removes its reference back to the view
                    // before the drawable is detached.
                    v.getBackground().setCallback(null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                v.setBackgroundDrawable(null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                ImageView iv = (ImageView) v;
                iv.setImageDrawable(null);
                iv.setBackgroundDrawable(null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel. A
        // 1080×1920 image then takes about 4.1 MB instead of 8.3 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // The stream comes from the app's raw resources and is decoded in full. The caller
        // receives null if decoding fails, which onCreate passes straight to setImageBitmap.
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
}
