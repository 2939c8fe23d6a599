/*
 * Provides an account screen whose single Facebook control switches between signing out and
 * signing in. The label reads "Logout Facebook" while a valid token exists and "Sign-in with
 * Facebook" otherwise. A click logs out any existing token, and unless that token had expired it
 * stops there. Otherwise it registers a login callback and requests read permissions. On success,
 * a Graph "me" request fills the fb_ fields and calls updateUI, which stores the name and email,
 * replaces the notification-settings row, saves the user, refreshes preferences and pushes the
 * user to the server. onActivityResult forwards to mCallbackManager, which is what delivers the
 * login outcome.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixrovex.tdv.rockoftalk.utils.DialogUtils;
import com.ixrovex.tdv.rockoftalk.utils.MyNotificationHelper;
import com.ixrovex.tdv.rockoftalk.utils.OnProgressDialogCancelListener;
import com.ixrovex.tdv.rockoftalk.utils.StringUtils;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity 
{
    private static final String TAG = MyAccountActivity.class.getSimpleName();

    LoginManager loginManager;
    CallbackManager mCallbackManager;
    private TextView mFacebookLabel;
    private View mBackBtn;
    private View loginButton;
    /**
     * A cancelable progress dialog created in onCreate; its cancel listener and a successful
     * updateUI dismiss it.
     */
    private Dialog mProcessDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Restores pendingAction from the name written by onSaveInstanceState; valueOf accepts
        // only one of the enum's constant names.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
        setContentView(R.layout.my_account_layout);
        loginButton = findViewById(R.id.my_sign_facebook_group);
        mFacebookLabel = (TextView)findViewById(R.id.tv_my_account_label);
        mBackBtn = findViewById(R.id.setting_back_iv);
        // The back control closes the screen, and the isFinishing guard avoids a second finish
        // request.
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isFinishing()) {
                    finish();
                }
            }
        });
        mProcessDialog = DialogUtils.createProgressDialog(MyAccountActivity.this, "", new OnProgressDialogCancelListener() {

            @Override
            public void onProgressDialogCancel() {
                if(mProcessDialog != null)
                    mProcessDialog.dismiss();
            }
        });

        if(loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A fresh CallbackManager is created on every click, so onActivityResult
                    // always forwards to the manager of the latest attempt.
                    mCallbackManager = CallbackManager.Factory.create();
                    loginManager = LoginManager.getInstance();
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // Any existing token is logged out first. A click while signed in only signs
                    // out; with an expired token it goes on to a fresh login.
                    if(accessToken != null){
                        loginManager.logOut();
                        if(!accessToken.isExpired()) {
                            if(mFacebookLabel != null) {
                                mFacebookLabel.setText("Sign-in with Facebook");
                            }
                            return;
                        }
                    }

                    // Reached only when there was no token or it had expired; login then proceeds
                    // as in the sign-in screen.
                    loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResults) {

                            // The profile is fetched asynchronously, and the label changes only
                            // after the callback reaches updateUI.
                            GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject json, GraphResponse response) {
                                    if (json == null) {
                                        Toast.makeText(MyAccountActivity.this, "Facebook Login failed", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            // A missing id or name field throws, which shows the
                                            // failure toast and skips updateUI; email is read only
                                            // when present.
                                            fb_id = json.getString("id");
                                            fb_first_name  = json.getString("first_name");
                                            fb_last_name  = json.getString("last_name");
                                            if(json.has("email")){
                                                fb_email = json.getString("email");
                                            }
                                            updateUI();
                                        } catch (JSONException e) {
                                            Toast.makeText(MyAccountActivity.this,"Facebook Login failed",Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        Log.v("LoginActivity", response.toString());
                                    }
                                }
                            });
                            Bundle parameters = new Bundle();
                            // Requests exactly the fields read in onCompleted.
                            parameters.putString("fields", "id, first_name, last_name, email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only log; the label keeps its sign-in text.
                            Log.e("LoginActivity", "facebook login canceled");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.e("LoginActivity", "facebook login failed error");
                            e.printStackTrace();
                        }
                    });
                    // The email permission is what lets the profile include an "email" key.
                    List<String> permissionNeeds = Arrays.asList("public_profile","email");
                    loginManager.logInWithReadPermissions(MyAccountActivity.this, permissionNeeds);
                }
            });
        }

        // Sets the initial label from whether a non-expired token exists when the screen is
        // created.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null && !accessToken.isExpired());

        if(enableButtons) {
            if(mFacebookLabel != null) {
                mFacebookLabel.setText("Logout Facebook");
            }
        } else {
            if(mFacebookLabel != null) {
                mFacebookLabel.setText("Sign-in with Facebook");
            }
        }
    }

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    private final String PENDING_ACTION_BUNDLE_KEY = "com.ixrovex.tdv.rockoftalk:PendingAction";

    private PendingAction pendingAction = PendingAction.NONE;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the name of pendingAction so that onCreate can restore it with valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the Facebook login callback to fire; the manager is null
        // before the first click.
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String fb_id;
    private String fb_email;
    private String fb_first_name;
    private String fb_last_name;
    /**
     * Re-reads the current user from UserHelper on each call rather than holding it in a field.
     * When the token is invalid or no Facebook id was read, it only resets the label to sign-in.
     */
    private void updateUI() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null && !accessToken.isExpired());

        if (enableButtons && fb_id != null) {
            User currentUser = UserHelper.getCurrentUser(getApplicationContext());
            // For first name "Jane" and last name "Doe", the stored userName is "Jane Doe".
            currentUser.userName = fb_first_name + " " + fb_last_name;
            String email = "";
            // A missing or empty Facebook email is stored as "", so the settings row and the user
            // never carry null.
            if(fb_email != null && !StringUtils.isEmpty(fb_email)) {
                email = fb_email;
            }
            Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, "");
            // Deletes every settings row for this userId before inserting one, which leaves
            // exactly one row per user from this path.
            getContentResolver().delete(
                    uri,
                    NewsPlayDBStore.SettingNotificationTable.USER_ID+" = ? ",
                    new String[] { currentUser.userId } );
            ContentValues cv = new ContentValues();
            cv.put(NewsPlayDBStore.SettingNotificationTable.USER_ID, currentUser.userId);
            cv.put(NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL, 1);
            cv.put(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS, email);
            // Frequency is written as 1 here, while the sign-in screen writes 0.
            cv.put(NewsPlayDBStore.SettingNotificationTable.FREQUENCY, 1);
            cv.put(NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL, 1);
            getContentResolver().insert(uri, cv);
            UserHelper.saveUserToDB(this, currentUser);

            // Preferences are read back after the insert, so the server update that follows
            // carries the new settings.
            currentUser.notificationPreference = MyNotificationHelper.getNotificationPreferencesByUser(currentUser.userId);
            PushNotificationPreference preferenceObject = new PushNotificationPreference(this);
            currentUser.pushNotificationPreference = preferenceObject.toJsonObject();
            UserHelper.updateUserToServer(this, currentUser);

            if(mFacebookLabel != null) {
                mFacebookLabel.setText("Logout Facebook");
            }
            // Dismisses the progress dialog only if it is showing.
            if(mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // Starts the greeting check with the application context, so it is not tied to this
            // activity's lifetime.
            GreetingHelper.checkGreetingWithNameUsingThread(NewsPlayApplication.getInstance().getApplicationContext());
        } else {
            if(mFacebookLabel != null) {
                mFacebookLabel.setText("Sign-in with Facebook");
            }
        }
    }
}
