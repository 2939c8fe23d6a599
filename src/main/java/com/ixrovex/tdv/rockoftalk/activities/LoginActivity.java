/*
 * Shows a sign-in screen where the user can register with Facebook or with an email address, or
 * skip. onCreate closes the screen at once when the MySpin SDK reports a connection, a valid
 * Facebook token exists, or the stored current user already has a login email; otherwise it wires
 * up the buttons. Both paths end the same way. The Facebook path runs from the login callback to a
 * Graph "me" request and then updateUI; the email path goes through setListener's button. Each
 * writes the email into mCurrentUser, saves it locally, and rewrites the user's
 * notification-settings row through updateNotificationTable. It then pushes the user to the
 * server, starts the greeting check and finishes. onActivityResult must forward results to
 * mCallbackManager, or the Facebook callback never fires.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.PushNotificationPreference;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingHelper;
import com.ixrovex.tdv.rockoftalk.utils.MyNotificationHelper;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the MySpin connection listener so that a connection reported while this screen is
 * open closes it.
 */
public class LoginActivity extends Activity implements MySpinServerSDK.ConnectionStateListener
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
	public void onConnectionStateChanged(boolean isConnected)
	{
        // Reads the SDK's current state rather than the isConnected argument, so any callback that
        // arrives while connected closes the screen; the isFinishing guard keeps finish from being
        // requested twice.
        if (MySpinServerSDK.sharedInstance().isConnected() && !isFinishing()) {
            finish();
        }
	}

    ImageView loginButton;
    LoginManager loginManager;
    /**
     * Stays null until the Facebook button is clicked, which is why onActivityResult checks it
     * before forwarding.
     */
    CallbackManager mCallbackManager;
    private View mProcessDialog;
    private TextView mSkipTV;
    private EditText mEmailAddress;
    private Button mLoginWithEmail;
    /**
     * Loaded once in onCreate and may be null; both login paths then skip the local save, the
     * settings rewrite and the server update.
     */
    private User mCurrentUser;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()...");
        if(!FacebookSdk.isInitialized()) {
            // The SDK is initialized before AccessToken and LoginManager are used further down.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        setContentView(R.layout.login_layout);

        //If we are connected to a myspin module, close the login screen
        if(MySpinServerSDK.sharedInstance().isConnected() && !isFinishing()) {
            // finish only requests closing, so the rest of onCreate still runs and the views are
            // still looked up and wired.
            finish();
        }
        mCurrentUser = UserHelper.getCurrentUser(this);
        mSkipTV = (TextView)findViewById(R.id.tv_skip);
        mProcessDialog = findViewById(R.id.pb_login);
        mEmailAddress = (EditText)findViewById(R.id.et_login_email_address);
        mLoginWithEmail = (Button)findViewById(R.id.iv_sign_up_with_email);
        // A missing or unreadable font asset is only logged, and the email button keeps its
        // default typeface.
        try {
            fontFace = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTPro-Lt.otf");
            mLoginWithEmail.setTypeface(fontFace);
        }catch (Exception e){
            Log.e(TAG, "Cannot create custom font");
        }

        ImageView loginButton = (ImageView)findViewById(R.id.my_sign_facebook_group);
        if(loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A new CallbackManager and login callback are created on every click. The
                    // login outcome arrives through onActivityResult, which hands it to this
                    // manager.
                    mCallbackManager = CallbackManager.Factory.create();
                    loginManager = LoginManager.getInstance();
                    loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResults) {

                            // After a successful login, a Graph "me" request fetches the profile
                            // asynchronously, and its callback fills the fb_ fields before calling
                            // updateUI.
                            GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject json, GraphResponse response) {
                                    if (json == null) {
                                        Toast.makeText(LoginActivity.this, "Facebook Login failed", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            // id, first_name and last_name are required: getString
                                            // throws JSONException when one is missing, and the
                                            // catch shows the failure toast before updateUI can
                                            // run. email is read only when present, so otherwise
                                            // fb_email keeps whatever it held before.
                                            fb_id = json.getString("id");
                                            fb_first_name  = json.getString("first_name");
                                            fb_last_name  = json.getString("last_name");
                                            if(json.has("email")){
                                                fb_email = json.getString("email");
                                            }
                                            updateUI();
                                        } catch (JSONException e) {
                                            Toast.makeText(LoginActivity.this,"Facebook Login failed",Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        Log.v("LoginActivity", response.toString());
                                    }
                                }
                            });
                            Bundle parameters = new Bundle();
                            // The Graph request returns only the fields named here; they match the
                            // keys read in onCompleted.
                            parameters.putString("fields", "id, first_name, last_name, email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only log, so the screen stays open for another
                            // attempt.
                            Log.e("LoginActivity", "facebook login canceled");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.e("LoginActivity", "facebook login failed error");
                            e.printStackTrace();
                        }
                    });

                    // Without the email permission the profile carries no "email" key, and
                    // updateUI would store an empty login email.
                    List<String> permissionNeeds = Arrays.asList("public_profile","email");
                    loginManager.logInWithReadPermissions(LoginActivity.this, permissionNeeds);
                }
            });
        }

        // These checks run after the button is wired. A still-valid Facebook token, or a stored
        // non-empty login email, counts as already registered and closes the screen.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null && !accessToken.isExpired());
        if(enableButtons && !isFinishing()) {
            finish();
        }
        if(mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.loginEmail) && !isFinishing()) {
            finish();
        }

        // When the package name contains "rockoftalk", Facebook sign-in and its divider line are
        // hidden, and the logo, a welcome message and a "Register" label are shown instead, which
        // leaves email as the only way to register.
        if(getPackageName().contains("rockoftalk")){
            loginButton.setVisibility(View.GONE);
            findViewById(R.id.login_line).setVisibility(View.GONE);
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.message)).setText("Welcome to the community");
            mLoginWithEmail.setText("Register with Email");
        }
        setListener();
    }

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Wires the skip text, the email field's hint and the email button, each only when its view
     * was found.
     */
    private void setListener() {
        if(mSkipTV != null) {
            mSkipTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFinishing()) {
                        // The skip choice is recorded through UserHelper with the application
                        // context before the screen closes.
                        UserHelper.updateUserSkipLogin(NewsPlayApplication.getInstance().getApplicationContext(), true);
                        finish();
                    }
                }
            });
        }

        if(mEmailAddress != null) {
            mEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The hint is cleared while the field has focus and restored from resources
                    // when focus leaves.
                    if(hasFocus) {
                        mEmailAddress.setHint("");
                    } else {
                        mEmailAddress.setHint(R.string.setting_notification_email_hint);
                    }
                }
            });
        }

        if(mLoginWithEmail != null) {
            mLoginWithEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty field shows the "Please input" toast. A non-empty value must pass
                    // StringUtils.isEmail or the format toast appears; in both cases the screen
                    // stays open.
                    if(mEmailAddress != null && mEmailAddress.getText() != null && !TextUtils.isEmpty(mEmailAddress.getText().toString())) {
                        String email = mEmailAddress.getText().toString();
                        if(!StringUtils.isEmail(email)) {
                            Toast.makeText(LoginActivity.this, "Invalid email, Please input email format.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The order matters: updateNotificationTable also refreshes the
                            // preference fields on mCurrentUser, so it runs before
                            // updateUserToServer. With no current user nothing is saved, but the
                            // greeting check still runs and the screen closes.
                            if(mCurrentUser != null){
                                mCurrentUser.loginEmail = email;
                                UserHelper.saveUserToDB(LoginActivity.this, mCurrentUser);
                                updateNotificationTable(email);
                                //update one to server
                                UserHelper.updateUserToServer(LoginActivity.this, mCurrentUser);
                            }
                            GreetingHelper.checkGreetingWithNameUsingThread(NewsPlayApplication.getInstance().getApplicationContext());
                            if(!isFinishing()){
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Please input email address", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Key under which onSaveInstanceState stores the name of pendingAction.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.ixrovex.tdv.rockoftalk:PendingAction";
    /**
     * Set in onCreate when the font asset loads; otherwise it stays null.
     */
    public Typeface fontFace;

    private PendingAction pendingAction = PendingAction.NONE;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Filled by the Graph callback and read by updateUI; the values survive across attempts within
     * this activity.
     */
    private String fb_id;
    private String fb_email;
    private String fb_first_name;
    private String fb_last_name;
    /**
     * Acts only when the current token is still valid and a Facebook id has been read; otherwise
     * it does nothing and the screen stays open. For first name "Jane" and last name "Doe",
     * userName becomes "Jane Doe".
     */
    private void updateUI() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null && !accessToken.isExpired());

        if (enableButtons && fb_id != null) {
            if(mCurrentUser != null){
                mCurrentUser.userName = fb_first_name + " " + fb_last_name;
            }
            // An absent or empty Facebook email is stored as "", so loginEmail is never null on
            // this path.
            String email = "";
            if(fb_email != null && !StringUtils.isEmpty(fb_email)) {
                email = fb_email;
            }
            if(mCurrentUser != null){
                mCurrentUser.loginEmail = email;
                UserHelper.saveUserToDB(this, mCurrentUser);
                updateNotificationTable(email);
                //update one to server
                UserHelper.updateUserToServer(this, mCurrentUser);
            }

            // Hides the inline progress view only if it is currently visible.
            if(mProcessDialog != null && mProcessDialog.getVisibility() == View.VISIBLE) {
                mProcessDialog.setVisibility(View.GONE);
            }
            GreetingHelper.checkGreetingWithNameUsingThread(NewsPlayApplication.getInstance().getApplicationContext());
            if(!isFinishing()){
                finish();
            }
        }
    }

    /**
     * Replaces the user's notification-settings rows by deleting every row for this userId and
     * inserting one: email news 1, frequency 0, breaking email 1. It then reloads
     * notificationPreference from the store and rebuilds pushNotificationPreference on
     * mCurrentUser. Callers must ensure mCurrentUser is non-null, as both do.
     */
    private void updateNotificationTable(String email) {
        Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, "");
        getContentResolver().delete(
                uri,
                NewsPlayDBStore.SettingNotificationTable.USER_ID+" = ? ",
                new String[] { mCurrentUser.userId } );
        ContentValues cv = new ContentValues();
        cv.put(NewsPlayDBStore.SettingNotificationTable.USER_ID, mCurrentUser.userId);
        cv.put(NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL, 1);
        cv.put(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS, email);
        cv.put(NewsPlayDBStore.SettingNotificationTable.FREQUENCY, 0);
        cv.put(NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL, 1);
        getContentResolver().insert(uri, cv);
        mCurrentUser.notificationPreference = MyNotificationHelper.getNotificationPreferencesByUser(mCurrentUser.userId);
        PushNotificationPreference preferenceObject = new PushNotificationPreference(this);
        mCurrentUser.pushNotificationPreference = preferenceObject.toJsonObject();
    }
}
