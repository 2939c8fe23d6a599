/*
 * Shows and saves the signed-in user's notification choices. These are an email news digest with a
 * frequency and an address, kept in a per-user row of the notification settings table through the
 * content provider, and a breaking-news push flag kept in shared preferences. onCreate queries
 * that row into a cursor that stays open until onDestroy, fills the toggles, spinner and email
 * field from it, and wires the listeners. Leaving through the back icon or the back key runs
 * actionOnBackKey, which replaces the row, decides whether the server must hear of the change, and
 * finishes. onDestroy then closes the cursor and, if tell_server or
 * pushNotificationsPreferenceChanged was set, sends the user's preferences to the server.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.db.NewsPlayDBStore;
import com.ixrovex.tdv.rockoftalk.model.PushNotificationPreference;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.utils.MyNotificationHelper;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.rockoftalk.utils.UriHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

public class SettingNotification extends SettingAnimationBaseActivity {

    private static final String TAG = "SettingNotification";
    private ImageView backIV;
    private TextView mEmail_address_label;
    private TextView mEmail_done;
    private ImageButton mgetNews;
    private ImageButton mgetBreakingNews;
    private EditText mEmailAddress;
    /**
     * Kept open after onCreate because actionOnBackKey and hasChange read the stored values from
     * it again; it is closed only in onDestroy.
     */
    private Cursor cursor;
    /**
     * Set in actionOnBackKey and read in onDestroy to decide whether the email digest settings go
     * to the server.
     */
    private boolean tell_server;
    /**
     * Email digest toggle state; when the screen is left it is recomputed from the spinner and
     * email field before being stored.
     */
    private boolean mIsGetNews = false;
    private boolean mIsGetBreakingNews = false;
    private LinearLayout mGet_news_inemail;
    private LinearLayout mFreq_ll;
    private LinearLayout mEmail_ll;
    /**
     * Set once the breaking-news toggle is tapped, so onDestroy uploads the push preference even
     * when the email settings are unchanged.
     */
    private boolean pushNotificationsPreferenceChanged;
    private Spinner mSpinner;
    User currentuser;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notification);
        // Spinner positions index into frequency_array; the position itself is what gets stored as
        // FREQUENCY and restored with setSelection.
        mSpinner = (Spinner) findViewById(R.id.sp_frequency);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.frequency_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        backIV = (ImageView) findViewById(R.id.setting_back_iv);
        backIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                actionOnBackKey();
            }
        });

        // Without a signed-in user, the query and the later delete and insert all use an empty
        // userId as the row key.
        User user = UserHelper.getCurrentUser(SettingNotification.this);
        String userId = "";
        if (user != null) {
            userId = user.userId;
        }
        // The projection order fixes the column indices read below: 0 is the email digest flag, 1
        // the breaking flag (not read here), 2 the address and 3 the frequency.
        cursor = getContentResolver().query(
                UriHelper.getUri(
                        NewsPlayDBStore.SettingNotificationTable.TABLE_NAME,
                        ""),
                new String[]{
                        NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL,
                        NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL,
                        NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS,
                        NewsPlayDBStore.SettingNotificationTable.FREQUENCY},
                NewsPlayDBStore.SettingNotificationTable.USER_ID + " = ?",
                new String[]{userId}, null);

        mgetNews = (ImageButton) findViewById(R.id.ib_click_get_news_in_your_email);
        mGet_news_inemail = (LinearLayout) findViewById(R.id.get_news_inemail_ll);
        mFreq_ll = (LinearLayout) findViewById(R.id.freq_ll);
        mEmail_ll = (LinearLayout) findViewById(R.id.email_ll);
        mEmail_address_label = (TextView) findViewById(R.id.email_address_label);
        mEmail_done = (TextView) findViewById(R.id.email_done);
        mEmailAddress = (EditText) findViewById(R.id.email_address);
        // While the field has focus, the label is swapped for the done button and the hint is
        // cleared; losing focus restores both.
        mEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmail_address_label.setVisibility(View.GONE);
                    mEmail_done.setVisibility(View.VISIBLE);
                    mEmailAddress.setHint("");
                } else {
                    mEmail_done.setVisibility(View.GONE);
                    mEmail_address_label.setVisibility(View.VISIBLE);
                    mEmailAddress.setHint(R.string.setting_notification_email_hint);
                }
            }
        });

        /*
         * When user clicks the text box, switch to email input. TODO: Email
         * address validator?
         */
        mEmailAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEmailAddress.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        });

        mgetBreakingNews = (ImageButton) findViewById(R.id.ib_click_get_breaking_news_on_your_phone);
        // With no stored row, mIsGetNews stays false and the email field and spinner keep their
        // initial state.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor != null && cursor.moveToFirst()) {

                // Only a stored value of exactly 1 counts as on; for example, 0 or 2 both hide the
                // frequency and email sections.
                if (cursor.getInt(0) == 1) {
                    mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
                    mFreq_ll.setVisibility(View.VISIBLE);
                    mEmail_ll.setVisibility(View.VISIBLE);
                    mIsGetNews = true;
                } else {
                    mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
                    mFreq_ll.setVisibility(View.GONE);
                    mEmail_ll.setVisibility(View.GONE);
                    mIsGetNews = false;
                }

                String emailAddress = cursor.getString(2);
                if (!TextUtils.isEmpty(emailAddress)) {
                    mEmailAddress.setText(emailAddress);
                } else {
                    mEmailAddress.setText("");
                }
                // The stored frequency is a spinner position; for example, 2 selects the third
                // entry of frequency_array.
                int frequency = cursor.getInt(3);
                mSpinner.setSelection(frequency);
            }
        }
        // The breaking-news toggle reads shared preferences, not the cursor's GET_BREAKING_EMAIL
        // column.
        if (SharedPreferenceHelper.getPushNotificationPreference(SettingNotification.this)) {
            Log.d(TAG, "Push notification preference is true");
            mIsGetBreakingNews = true;
            mgetBreakingNews
                    .setImageResource(R.drawable.news_play_category_radio_medium_pressed);
        } else {
            mIsGetBreakingNews = false;
            mgetBreakingNews
                    .setImageResource(R.drawable.news_play_category_radio_medium_nor);
        }

        mgetNews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping only changes the view, and nothing is written until actionOnBackKey;
                // turning it off also asks the spinner to select position -1.
                mIsGetNews = !mIsGetNews;
                if (mIsGetNews) {
                    mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
                    mFreq_ll.setVisibility(View.VISIBLE);
                    mEmail_ll.setVisibility(View.VISIBLE);
                } else {
                    mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
                    mFreq_ll.setVisibility(View.GONE);
                    mEmail_ll.setVisibility(View.GONE);
                    mSpinner.setSelection(-1);
                }
                mGet_news_inemail.invalidate();
                mSpinner.invalidate();

            }
        });

        mgetBreakingNews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the email toggle, this writes the shared preference at once, before the
                // flag flips, so the stored value is the new state.
                if (!mIsGetBreakingNews) {
                    mgetBreakingNews
                            .setImageResource(R.drawable.news_play_category_radio_medium_pressed);
                    SharedPreferenceHelper.setPushNotificationPreference(SettingNotification.this, true);
                } else {
                    mgetBreakingNews
                            .setImageResource(R.drawable.news_play_category_radio_medium_nor);
                    SharedPreferenceHelper.setPushNotificationPreference(SettingNotification.this, false);
                }
                mIsGetBreakingNews = !mIsGetBreakingNews;
                pushNotificationsPreferenceChanged = true;
            }
        });

        mEmail_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard and clears focus; the focus listener also swaps the label
                // back, as the two lines below do directly.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (mEmailAddress != null) {
                    mEmailAddress.clearFocus();
                }
                mEmail_address_label.setVisibility(View.VISIBLE);
                mEmail_done.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The cursor close is wrapped so that a failing close cannot stop the server update that
        // follows.
        super.onDestroy();
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
            }

        }

        // tell_server is set only by actionOnBackKey, so leaving another way uploads only when the
        // push toggle was tapped. The server receives the notification preferences from
        // MyNotificationHelper and the push preference as JSON.
        if (tell_server || pushNotificationsPreferenceChanged) {

            User user = UserHelper.getCurrentUser(SettingNotification.this);
            if (user == null) {
                return;
            }

            user.notificationPreference = MyNotificationHelper
                    .getNotificationPreferencesByUser(user.userId);

            PushNotificationPreference pnp = new PushNotificationPreference(SettingNotification.this);
            user.pushNotificationPreference = pnp.toJsonObject();

            UserHelper.updateUserToServer(SettingNotification.this, user);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the settings are saved through actionOnBackKey before
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            actionOnBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Persists the screen and leaves it. The user's loginEmail is overwritten with the field text
     * and saved locally, then the settings row is replaced by a delete followed by an insert of
     * the current values.
     */
    private void actionOnBackKey() {

        User user = UserHelper.getCurrentUser(SettingNotification.this);
        String userId = "";
        if (user != null) {
            userId = user.userId;

            user.loginEmail = TextUtils.isEmpty(mEmailAddress.getText()) ? "" : mEmailAddress.getText().toString();

            // Save user info to the local DB
            UserHelper.saveUserToDB(SettingNotification.this, user);
        }

        // Delete this user's existing row
        Uri uri = UriHelper.getUri(
                NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, "");
        getContentResolver().delete(uri,
                NewsPlayDBStore.SettingNotificationTable.USER_ID + " = ? ",
                new String[]{userId});

        // With a stored row, tell the server only if frequency or email changed
        if (cursor != null && cursor.moveToFirst()) {
            tell_server = hasChange();
            if (mSpinner.getSelectedItemPosition() == -1) {
                mIsGetNews = false;
            } else if (mEmailAddress == null || TextUtils.isEmpty(mEmailAddress.getText()) || mEmailAddress.getText().toString().trim().equals("")) {
                mIsGetNews = false;
            } else {
                mIsGetNews = true;
            }
        } else {
            if (mSpinner.getSelectedItemPosition() == -1) {
                mIsGetNews = false;
            } else if (mEmailAddress == null || TextUtils.isEmpty(mEmailAddress.getText()) || mEmailAddress.getText().toString().trim().equals("")) {
                mIsGetNews = false;
            } else {
                mIsGetNews = true;
            }
            if (mIsGetNews) {
                tell_server = true;
            } else {
                mIsGetNews = false;
                tell_server = false;
            }
        }
        Log.i(TAG, "Morgan mIsGetNews = " + mIsGetNews);
        // Insert/replace data
        ContentValues cv = new ContentValues();
        cv.put(NewsPlayDBStore.SettingNotificationTable.USER_ID, userId);
        cv.put(
                NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL,
                mIsGetNews ? 1 : 0);
        cv.put(
                NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL,
                mIsGetBreakingNews ? 1 : 0);
        cv.put(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS,
                mEmailAddress == null || TextUtils.isEmpty(mEmailAddress.getText())  ? "" : mEmailAddress
                        .getText().toString());

        // Stored as the spinner position, which is -1 when nothing is selected.
        cv.put(NewsPlayDBStore.SettingNotificationTable.FREQUENCY, mSpinner.getSelectedItemPosition());
        getContentResolver().insert(uri, cv);

        mEmail_address_label.setVisibility(View.VISIBLE);
        mEmail_done.setVisibility(View.GONE);
        finish();
    }

    private boolean hasChange() {
        boolean hasChange = true;
        if (mSpinner.getSelectedItemPosition() == cursor.getInt(3) && mEmailAddress.getText().toString().equals(cursor.getString(2))) {
            hasChange = false;
        }
        Log.i(TAG, "Morgan hasChange = " + hasChange);
        return hasChange;
    }
}
