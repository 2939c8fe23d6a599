/*
 * Keeps the app's local user record and that user's home and work locations in the content
 * provider, and pushes the user to the server and to a Parse account. Reads take the first row of
 * the user table, so the code expects a single user row. An update goes through
 * sendRequestToServer, either queued on one background thread or run on the calling thread. The
 * server's reply is parsed into a User, and its publications, interests, narration settings and
 * subscription level are written back to local storage and the application object. After that the
 * same user is logged in to Parse, or signed up when Parse has no such account, and its e-mail and
 * subscription fields are stored there.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.activities.InAppPurchaseActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.rockoftalk.activities.SettingNotification;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.MyLocationsTable;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.SettingsHumanNarrationTable;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore.UserTable;
import com.ixrovex.tdv.rockoftalk.httpclient.CreateUserRequest;
import com.ixrovex.tdv.rockoftalk.httpclient.UpdateUserInfoRequest;
import com.ixrovex.tdv.rockoftalk.json.LocationJsonObject;
import com.ixrovex.tdv.rockoftalk.json.SubscriptionJsonObject;
import com.ixrovex.tdv.rockoftalk.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.jsonparser.UserJsonParser;
import com.ixrovex.tdv.rockoftalk.model.MyInterest;
import com.ixrovex.tdv.rockoftalk.model.MyPublication;
import com.ixrovex.tdv.rockoftalk.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserHelper {
    /**
     * Gates only the error logs in this class; the info and debug logs in the update path are
     * written regardless.
     */
    public static final boolean DEBUG = true;
    private static final String TAG = UserHelper.class.getSimpleName();
    

    /**
     * One worker thread shared by every updateUserToServer call, so queued updates run one at a
     * time in the order they were submitted.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * get user info from the database
     * <p/>
     * have the current user or not
     */
    public static boolean hasUserInDB(Context context) {
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(UriHelper.getUri(UserTable.TABLE_NAME, ""), null,
                    null, null, null);
            // True as soon as the user table has at least one row; an empty table, a null cursor
            // or a null context give false.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //ignore
                }
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * get the locations of current user
     * <p/>
     * get current user
     */
    public static User getCurrentUser(Context context) {
        // Stays null when the table is empty or the query throws; the exception is only logged,
        // and location loading is then skipped.
        User user = null;
        try {
            Cursor c = context.getContentResolver().query(UriHelper.getUri(UserTable.TABLE_NAME, ""), null, null,
                    null, null);
            if (c != null && c.moveToFirst()) {
                // Only the first row of the user table is read.
                user = new User(c);
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "getCurrentUser() Error: " + e.getMessage());
            }
        }
        if (user == null) {
            if (DEBUG) {
                Log.e(TAG, "current user is null");
            }
        } else {
            try {
                // Location rows are matched on this user's userId, and each row is copied into a
                // LocationJsonObject before its name is checked.
                Cursor c = context.getContentResolver().query(
                        UriHelper.getUri(MyLocationsTable.TABLE_NAME, ""),
                        null, MyLocationsTable.USER_ID + " = ? ",
                        new String[]{user.userId}, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        LocationJsonObject location = new LocationJsonObject();
                        location.city = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_CITY));
                        location.lat = c.getDouble(c.getColumnIndex(MyLocationsTable.LOCATION_LAT));
                        location.lon = c.getDouble(c.getColumnIndex(MyLocationsTable.LOCATION_LONG));
                        location.street = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_STREET));
                        location.state = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_STATE));
                        location.country = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_COUNTRY));
                        location.zipCode = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_ZIPCODE));
                        String location_name = c.getString(c.getColumnIndex(MyLocationsTable.LOCATION_NAME));
                        // Names are compared ignoring case, so "Home" and "HOME" both fill
                        // homeLocation; rows with any other name are dropped, and a later row with
                        // the same name replaces an earlier one. A failure here is only logged and
                        // the user is still returned, possibly without locations.
                        if ("home".equalsIgnoreCase(location_name)) {
                            user.homeLocation = location;
                        } else if ("work".equalsIgnoreCase(location_name)) {
                            user.workLocation = location;
                        }
                    } while (c.moveToNext());
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "getCurrentUser() Error: " + e.getMessage());
                }
            }
        }
        return user;
    }

    /**
     * get user id from the database
     */
    public static String getCurrentUserID(Context context) {
        // Gives "" when there is no user row; an exception from the query is not caught here and
        // reaches the caller, though the cursor is still closed.
        String userID = "";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(UriHelper.getUri(UserTable.TABLE_NAME, ""),
                    new String[]{UserTable.USER_ID}, null, null, null);
            if (c != null && c.moveToFirst()) {
                userID = c.getString(0);
            }
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return userID;
    }

    /**
     * get user skip login from the database
     */
    public static boolean userSkipLogin(Context context) {
        boolean isUserSkipLogin = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(UriHelper.getUri(UserTable.TABLE_NAME, ""),
                    new String[]{UserTable.IS_SKIP}, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Only a stored 1 counts as skipped; 0 or any other value gives false, as do an
                // empty table and a failed query.
                int isSkip = c.getInt(0);
                if (isSkip == 1) {
                    isUserSkipLogin = true;
                } else {
                    isUserSkipLogin = false;
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "userSkipLogin: " + e.toString());
            }
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return isUserSkipLogin;
    }

    /**
     * update  user skip login status
     */
    public static void updateUserSkipLogin(Context context, boolean userSkipLogin) {
        ContentValues values = new ContentValues();
        values.put(UserTable.IS_SKIP, userSkipLogin ? 1 : 0);
        // No selection is passed, so the value goes to every row the table URI matches, which with
        // a single user row is that user.
        context.getContentResolver().update(UriHelper.getUri(UserTable.TABLE_NAME, ""), values, null, null);
    }


    /**
     * save the user to database
     */
    public static void saveUserToDB(Context context, User user) {
        // A null user or context is only logged and nothing is written.
        if (user == null) {
            if (DEBUG) {
                Log.e(TAG, "save user to db error ,user is null!");
            }
        } else if (context == null) {
            if (DEBUG) {
                Log.e(TAG, "save user to db error ,context is null!");
            }
        } else {
            // The row is addressed by the user's _id, not by userId, and is only updated.
            context.getContentResolver().update(UriHelper.getUri(UserTable.TABLE_NAME, user._id),
                    user.getContentValues(), null, null);
        }
    }


    /**
     * get the user by userId
     */
    public static User getUserByUserId(Context context, String userId) {
        User user = null;
        if (context != null) {
            // Gives null when the context is null or no row has this userId; with several matches
            // the first row wins.
            Cursor cursor = context.getContentResolver().query(UriHelper.getUri(UserTable.TABLE_NAME, ""), null,
                    UserTable.USER_ID + " = ? ", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                user = new User(cursor);
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        return user;
    }

    /**
     * create an new User at server side
     */
    public static User createUser(Context context) {
        String response = CreateUserRequest.createUser(context);
        // A retry happens only while the response is still null, so the server is asked at most
        // four times: the first call plus up to three retries. Once one call succeeds, the
        // remaining passes do nothing.
        for (int i = 0; i < 3; i++) {
            if (response == null) {
                response = CreateUserRequest.createUser(context);
            }

        }
        if (response == null) {
            Log.d(TAG, "Failed to create user");
            return null;
        } else {
            // The parsed user is written through saveUserToDB, which updates the row by its _id;
            // null is returned only when every attempt gave null.
            User user = UserJsonParser.parseUserJson(response);
            //save the User to local db
            saveUserToDB(context, user);
            return user;
        }
    }
    /**
     * send the user to the server
     */
    public static void updateUserToServer(final Context context, User user) {
        // A null argument falls back to the stored user; if there is none, nothing is sent.
        if (user == null) user = getCurrentUser(context);
        if (user == null) {
            if (DEBUG) {
                Log.e(TAG, "update user to server error ,as currentUser is null");
            }
            return;
        }
        final User currentUser = user;
        // Only an exact class match counts, not a subclass. The fields are cleared on the very
        // object the caller passed in, so the caller sees them as null afterwards.
        if (context.getClass().equals(SettingMyInfoActivity.class)) {
            // from the my-info settings screen, don't send interests, publications and notify preference
            currentUser.topicPreferenceJsonObjectList = null;
            currentUser.subscriptionJsonObjectList = null;
            currentUser.notificationPreference = null;
        }
        // The request runs later on the shared worker thread, so this method returns before the
        // server answers and the log below does not mean the update has finished.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                sendRequestToServer(currentUser, context);
            }
        });
        Log.i(TAG, "save changes and wait for news update");
    }
    /**
     * Same preparation as updateUserToServer, but the server call and the local writes run on the
     * calling thread before it returns; the Parse login or save still completes in the background.
     */
    public static void updateUserToServerNoInRunnable(final Context context, User user) {        
        if (user == null) user = getCurrentUser(context);
        if (user == null) {
            if (DEBUG) {
                Log.e(TAG, "update user to server error ,as currentUser is null");
            }
            return;
        }
        final User currentUser = user;
        if (context.getClass().equals(SettingMyInfoActivity.class)) {
            // from the my-info settings screen, don't send interests, publications and notify preference
            currentUser.topicPreferenceJsonObjectList = null;
            currentUser.subscriptionJsonObjectList = null;
            currentUser.notificationPreference = null;
        }
        sendRequestToServer(currentUser, context);
        Log.i(TAG, "save changes and wait for news update");
    }
    /**
     * Sends currentUser to the server, stores what the reply carries, then syncs the Parse user.
     * Any exception in the server and storage part is logged and swallowed, and the Parse part
     * below runs anyway.
     */
    private static void sendRequestToServer(final User currentUser, Context context) {
        try{
        
        Log.d(TAG, "update user, userId = " + currentUser.userId);

        User user = null;
        // With an empty userId no request is made and user stays null, so every local write is
        // skipped.
        if (!StringUtils.isEmpty(currentUser.userId)) {
            String updateUserInfo = UpdateUserInfoRequest.updateUserInfo(context, currentUser);
            Log.d(TAG, "update result string = " + updateUserInfo);
            user = UserJsonParser.parseUserJson(updateUserInfo);
        }
        if (user != null) {
            if (user.subscriptionJsonObjectList != null) {
                List<SubscriptionJsonObject> suggestedPublications = user.subscriptionJsonObjectList;
                List<MyPublication>  myPublications = new ArrayList<>();
                myPublications = MyPublicationHelper.getMyPublicationFromPublicationListJson(suggestedPublications);
                // The set drops duplicate publications, as judged by MyPublication's equals and
                // hashCode, before they are saved.
                Set<MyPublication> myPublicationsSet = new HashSet<>(myPublications);
                MyPublicationHelper.savePublicationFromServer(context, myPublicationsSet);
            }

            if (user.topicPreferenceJsonObjectList != null) {
                ArrayList<MyInterest> topicList = new ArrayList<MyInterest>();
                // Each interest takes the reply's userId, is marked selected, and gets its
                // priority from turnToPriority; the set below drops duplicates by MyInterest's
                // equals and hashCode.
                for (TopicPreferenceJsonObject tp : user.topicPreferenceJsonObjectList) {
                    MyInterest castToMyInterest = tp.castToMyInterest();
                    castToMyInterest.userId = user.userId;
                    castToMyInterest.isSelect = true;
                    castToMyInterest.categoryName = tp.categoryName;
                    castToMyInterest.interestPriority = tp.turnToPriority();
                    topicList.add(castToMyInterest);
                }
                Set<MyInterest> topicListSet = new HashSet<MyInterest>(topicList);
                Log.i(TAG, "Marlo updateUserToServer reply topic = " + topicList.toString());
                MyInterestHelper.saveMyInterestFromServer(context, topicListSet);
            }
            // Each narration flag is written only when the reply carries it, in its own update, so
            // a reply with one flag leaves the other stored value unchanged.
            if (user.isHumanNarration != null) {
                Uri uri = UriHelper.getUri(SettingsHumanNarrationTable.TABLE_NAME, null);
                ContentValues values = new ContentValues();
                values.put(SettingsHumanNarrationTable.HUMAN_NARRATION_ONLY, user.isHumanNarration);
                context.getContentResolver().update(uri, values, null, null);
            }
            if (user.fullBodyNarrationOnly != null) {
                Uri uri = UriHelper.getUri(SettingsHumanNarrationTable.TABLE_NAME, null);
                ContentValues values = new ContentValues();
                values.put(SettingsHumanNarrationTable.NARRATE_FULL_STORIES, user.fullBodyNarrationOnly);
                context.getContentResolver().update(uri, values, null, null);
            }

            // Poll event 4 is raised after any successful update except those coming from the
            // notification or purchase screens.
            if (!context.getClass().equals(SettingNotification.class)
                    && !context.getClass().equals(InAppPurchaseActivity.class)) {
                Log.d(TAG, "Marlo: sent news request to server");
                NewsPollPolicy.getInstance(context).handleEvent(context, 4);
            }
            // Only the exact string "None" marks a free user; any other non-null level marks a
            // paid subscriber and is stored as the subscription type, and a null level leaves the
            // stored state as it was. paidSubscriber is set on the reply's User, while the Parse
            // fields below read currentUser.
            if (user.subscriptionLevel != null) {
                if (user.subscriptionLevel.equals("None")) {
                    NewsPlayApplication.getInstance().setPaidSubscriber(false);
                    NewsPlayApplication.getInstance().setPerfSubscriptionType("None");
                } else {
                    user.paidSubscriber = true;
                    NewsPlayApplication.getInstance().setPaidSubscriber(true);
                    NewsPlayApplication.getInstance().setPerfSubscriptionType(user.subscriptionLevel);
                }
            }
           
           
        }
        
        } catch(Exception e){
            Log.e(TAG, "sendRequestToServer() Error: " + e.getMessage(), e);
          }
        // Runs even after a failed server call; only a null or empty userId stops the Parse sync.
        if (currentUser.userId == null || currentUser.userId.equals("")) {
            // Don't register a Parse user anonymously.
            return;
        }

        // With no Parse session the user logs in with its userId as the username; an existing
        // session only has its fields updated and saved.
        ParseUser PUser = ParseUser.getCurrentUser();
        if (PUser == null)
        {
            Log.d(TAG, "LOGIN");
            Log.d(TAG, "logInInBackground(" + currentUser.userId + ", newsplay)");
            ParseUser.logInInBackground(currentUser.userId, "newsplay", new LogInCallback() {
                @Override
                public void done(ParseUser puser, ParseException e) {
                    if (puser != null) {
                        // Hooray! The user is logged in.
                        Log.d(TAG, "AFTER LOGIN");
                        Log.d(TAG, "put(email, " + currentUser.loginEmail + ")");
                        Log.d(TAG, "put(deviceToken, " + ParseInstallation.getCurrentInstallation().getString("deviceToken") + ")");
                        Log.d(TAG, "put(deviceId, " + currentUser.userId + ")");
                        Log.d(TAG, "put(paidSubscriber, " + currentUser.paidSubscriber + ")");
                        Log.d(TAG, "put(subscription_level, " + currentUser.subscriptionLevel + ")");
                        puser.put("email", (currentUser.loginEmail == null) ? "" : currentUser.loginEmail);
                        puser.put("deviceToken", parseDeviceToken());
                        puser.put("deviceId", currentUser.userId);
                        puser.put("paidSubscriber", currentUser.paidSubscriber);
                        puser.put("subscription_level", currentUser.subscriptionLevel);
                        
                        puser.saveInBackground();
                    } else {
                        // login failed, sign up if the user was just not found
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            // Any other login error is ignored; only OBJECT_NOT_FOUND, where Parse
                            // has no account with that username, leads to sign-up.
                            signup(currentUser);
                        }
                    }
                }
            });
            // Runs right after the login is started, not after it ends; it sends a screen view
            // named after the context's class with the login e-mail in custom dimension 14, and
            // only when an e-mail is set.
            String loginEmail = currentUser.loginEmail;
            if (!TextUtils.isEmpty(loginEmail)) {
               Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
               mTracker.setScreenName(context.getClass().getSimpleName());
               mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(14, loginEmail).build());
               mTracker.enableAdvertisingIdCollection(true);
            }

        } else {
            // This path leaves deviceToken and deviceId as they are; those are set only on login
            // and sign-up.
            PUser.put("email", (currentUser.loginEmail == null) ? "" : currentUser.loginEmail);
            PUser.put("paidSubscriber", currentUser.paidSubscriber);
            PUser.put("subscription_level", currentUser.subscriptionLevel);
            PUser.saveInBackground();
        }
    }
    /**
     * The installation's push token, or "" while it has none yet: Parse takes no null value, and
     * the e-mail is put the same way.
     */
    private static String parseDeviceToken() {
        String deviceToken = ParseInstallation.getCurrentInstallation().getString("deviceToken");
        return (deviceToken == null) ? "" : deviceToken;
    }

    /**
     * Creates the Parse account with the same fields the login path sets; it is reached when login
     * finds no such account. Sign-up runs in the background and a failure is only printed.
     */
    public static void signup(User currentUser) {
        Log.d(TAG, "SIGNUP");
        Log.d(TAG, "setUsername(" + currentUser.userId + ")");
        Log.d(TAG, "setPassword(newsplay)");
        Log.d(TAG, "put(email, " + currentUser.loginEmail + ")");
        Log.d(TAG, "put(deviceToken, " + ParseInstallation.getCurrentInstallation().getString("deviceToken")+ ")");
        Log.d(TAG, "put(deviceId, " + currentUser.userId + ")");
        Log.d(TAG, "put(paidSubscriber, " + currentUser.paidSubscriber + ")");
        Log.d(TAG, "put(subscription_level, " + currentUser.subscriptionLevel + ")");

        // Use the user's id as the username, with "newsplay" as the default password.
        ParseUser user = new ParseUser();
        user.setUsername(currentUser.userId);
        user.setPassword("newsplay");
        user.put("email", (currentUser.loginEmail == null) ? "" : currentUser.loginEmail);
        user.put("deviceToken", parseDeviceToken());
        user.put("deviceId", currentUser.userId);
        user.put("paidSubscriber", currentUser.paidSubscriber);
        user.put("subscription_level", currentUser.subscriptionLevel);
        
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }

}
