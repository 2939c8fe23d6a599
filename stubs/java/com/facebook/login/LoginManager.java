// Stand-in for the Facebook SDK (com.facebook.login.LoginManager), which no registry serves: a
// login signs in, on the main thread, with the account set through FacebookSdk.setDeviceAccount
// (a new current token, then onSuccess); with no account set it reports onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

/**
 * Unlike the Facebook SDK, a login here opens no login screen and ignores the activity and
 * permissions. The user id is the unsigned 32-bit hash of the name and e-mail, so one account
 * always gets the same id.
 */
public class LoginManager {

    private static LoginManager instance;

    private CallbackManagerImpl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManagerImpl manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback = manager != null ? manager.getLoginCallback() : null;
                String name = FacebookSdk.getAccountName();
                if (name == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                String userId = Long.toString((name + "\n" + FacebookSdk.getAccountEmail()).hashCode() & 0xffffffffL);
                AccessToken token = new AccessToken(userId);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
