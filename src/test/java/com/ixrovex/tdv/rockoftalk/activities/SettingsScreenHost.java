package com.ixrovex.tdv.rockoftalk.activities;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovex.stubs.BackendServer;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.json.CategoryPreferenceJsonObject;
import com.ixrovex.tdv.rockoftalk.model.CategoryPreference;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings tests share: the stand-in backend pointed at by the app, a user created on it
 * and stored the way the first data load stores it (the user row and its sections), and waiting for the app's background work.
 */
class SettingsScreenHost {

    final Application app;
    final BackendServer server;
    final String userId;

    SettingsScreenHost(Application app) throws Exception {
        this.app = app;
        server = BackendServer.start();
        server.pointApp();
        User user = UserHelper.createUser(app);
        assertNotNull("the stand-in creates the user", user);
        // as DataLoader stores the new user
        app.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, null), user.getContentValues());
        if (user.categoryPreferencesJsonObjectList != null) {
            for (CategoryPreferenceJsonObject category : user.categoryPreferencesJsonObjectList) {
                CategoryPreference row = category.castToCategoryPreference();
                row.userId = user.userId;
                app.getContentResolver().insert(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null), row.getContentValues());
            }
        }
        userId = user.userId;
    }

    void stop() {
        server.stop();
    }

    /** The user as the stand-in holds it. */
    JsonObject serverUser() {
        return server.getUser(userId);
    }

    /** Runs the main looper until the condition holds, giving the app's worker threads time. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The first view under root whose text is the given one. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
