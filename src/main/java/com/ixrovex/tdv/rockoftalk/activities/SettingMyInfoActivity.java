/*
 * Shows and edits the current user's name, email and home and work locations, and opens the
 * account, location-picker and paid-subscriber screens. onCreate loads the user through
 * UserHelper, wires the views, and builds a main-thread Handler that applies every edit. Clicks,
 * keyboard "done" actions, back presses and returned location results all post messages to that
 * Handler rather than changing state directly. Each accepted change is written to the local
 * database at once and raises a per-field changed flag. finish() reads those flags and, if any is
 * set, clears cached publication and interest data and pushes the user to the server.
 */
package com.ixrovex.tdv.rockoftalk.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.tdv.rockoftalk.BuildVersion;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.logging.EmailSender;
import com.ixrovex.tdv.rockoftalk.logging.LoggingManager;
import com.ixrovex.tdv.rockoftalk.model.Location;
import com.ixrovex.tdv.rockoftalk.model.User;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.GreetingHelper;
import com.ixrovex.tdv.rockoftalk.utils.DeviceHelper;
import com.ixrovex.tdv.rockoftalk.utils.LocationHelper;
import com.ixrovex.tdv.rockoftalk.utils.MyInterestHelper;
import com.ixrovex.tdv.rockoftalk.utils.MyPublicationHelper;
import com.ixrovex.tdv.rockoftalk.utils.PackageHelper;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

/**
 * Setting my info view class
 */
public class SettingMyInfoActivity extends SettingAnimationBaseActivity implements View.OnClickListener {

    /**
     * Activity log tag
     */
    private static final String TAG = SettingMyInfoActivity.class.getSimpleName();
    /**
     * Add work location request code
     */
    private static final int ADD_WORK_LOCATION_REQUEST_CODE = 1;
    /**
     * Add home location request code
     */
    private static final int ADD_HOME_LOCATION_REQUEST_CODE = 2;
    /**
     * Add NewsBeat+ request code, for PAID only
     */
    private static final int ADD_NEWSBEAT_PLUS_REQUEST_CODE = 3;

    /**
     * Handler message codes for the name flow: EDIT opens the inline editor prefilled with the
     * stored name, UPDATE closes it and saves the typed name if it differs.
     */
    private static final int MESSAGE_EVENT_EDIT_MY_NAME = 1;
    private static final int MESSAGE_EVENT_UPDATE_MY_NAME = 2;
    /**
     * Message event update work location from add service location
     */
    private static final int MESSAGE_EVENT_UPDATE_MY_WORK = 3;
    /**
     * Message event update home location from add service location
     */
    private static final int MESSAGE_EVENT_UPDATE_MY_HOME = 4;

    /**
     * Handler message codes for the email flow, parallel to the name codes; they only need to
     * differ from the other codes in the handler's switch.
     */
    private static final int MESSAGE_EVENT_EDIT_MY_EMAIL = 11;
    private static final int MESSAGE_EVENT_UPDATE_MY_EMAIL = 22;
    /**
     * Back imageView
     */
    private ImageView backIV;
    /**
     * My name text view
     */
    private TextView nameTV;
    /**
     * My email text view
     */
    private TextView emailTV;
    /**
     * My office location label text view
     */
    private TextView officeLabelTV;
    /**
     * My office location text view
     */
    private TextView officeTV;
    /**
     * My office location arrow for switch to add service location
     */
    private ImageView officeArrowIV;
    /**
     * My home location label text view
     */
    private TextView homeLabelTV;
    /**
     * My home location text view
     */
    private TextView homeTV;
    /**
     * My home location arrow for switch to add service location
     */
    private ImageView homeArrowIV;

    /**
     * Handler message for editing and updating name, email and locations
     */
    private Handler handler;

    /**
     * Name editor row (shown while editing) and name display row (hidden while editing); the
     * handler toggles the two so only one is visible at a time.
     */
    private LinearLayout editAreaLL;
    private LinearLayout myNameDisplayAreaLL;
    private RelativeLayout myNameDisplayAreaRL;

    /*
     * The views for email
     */
    private LinearLayout editAreaLL2;
    /**
     * Email display row, swapped with editAreaLL2 by the email edit and update messages.
     */
    private LinearLayout emailDisplayAreaLL;
    private RelativeLayout myEmailDisplayAreaRL;

    /**
     * Current user object for local operations
     */
    private User currentUser;
    /**
     * Name edit text
     */
    private EditText nameET;
    /**
     * Clear button
     */
    private ImageButton clearIB;

    /*
     * Email edit text
     */
    private EditText emailET;
    /**
     * Clear button for the email editor, shown only when the email field is unfocused or after an
     * edit is opened or committed.
     */
    private ImageButton clearIB2;

    /**
     * Builds and sends the debug log email triggered from the name field's text watcher.
     */
    private EmailSender mEmailSender;
    /**
     * My work location relative layout, for add service location to change work
     * location
     */
    private RelativeLayout myOfficeRL;
    /**
     * My home location relative layout, for add service location to change home
     * location
     */
    private RelativeLayout myHomeRL;

    /**
     * My NewsBeat+ relative layout, shown to paid subscribers only
     */
    private RelativeLayout myNewsbeatPlusRL;

    /**
     * Version
     */
    private TextView appVersionTV;

    /**
     * Edit name done button
     */
    private TextView mName_done;

    /**
     * The my account view group
     */
    private View mMyAccountViewGroup;

    /**
     * Changed flags are set by the handler when a saved value really differs and are never reset,
     * so they stay true until the activity finishes; finish() uses them to decide whether to sync
     * with the server.
     */
    private boolean isWorkChanged;
    private boolean isHomeChanged;
    private boolean isNameChanged;

    /**
     * Set once a new email has been saved locally; read only by finish().
     */
    private boolean isEmailChanged;
    
    /**
     * Email "done" button; it appears once the email field holds text and commits the email
     * through the handler.
     */
    private TextView email_done;

    /**
     * Views are looked up and wired before the handler exists, so every listener that posts to the
     * handler checks it for null. The handler is created on the main thread, so its messages run
     * on the UI thread after the current event returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_my_info);

        // currentUser may be null; every later use is guarded, and the null case shows both
        // location rows in their "enter address" state.
        currentUser = UserHelper.getCurrentUser(SettingMyInfoActivity.this);

        // A stored name equal to the debug keyword is blanked in memory so it is never shown or
        // used as a prefill.
        if (currentUser != null && "#DEBUG#".equalsIgnoreCase(currentUser.userName)) {
            currentUser.userName = "";
        }

        nameTV = (TextView) findViewById(R.id.my_name_tv);

        emailTV = (TextView) findViewById(R.id.my_email_tv);

        backIV = (ImageView) findViewById(R.id.setting_back_iv);
        backIV.setOnClickListener(this);

        appVersionTV = (TextView) findViewById(R.id.app_version);
        // When the build marker matches, the same marker with a leading dot is stripped from the
        // version name (for example "x.y.e2053db" shows as "x.y"); a null or empty version name
        // leaves the label unset in that branch only.
        if ("e2053db".equals(BuildVersion.buildVersion)) {
            if(!TextUtils.isEmpty(PackageHelper.getVersionName(this))) {
                appVersionTV.setText("version: " + PackageHelper.getVersionName(this).replace(".e2053db", ""));
            }
        } else {
            appVersionTV.setText("version: " + PackageHelper.getVersionName(this));
        }

        // Both inline editors start hidden; they become visible only through the EDIT messages.
        editAreaLL = (LinearLayout) findViewById(R.id.my_info_edit_ll);
        editAreaLL2 = (LinearLayout) findViewById(R.id.my_info_edit_email_ll);
        editAreaLL.setVisibility(View.GONE);
        editAreaLL2.setVisibility(View.GONE);

        myNameDisplayAreaRL = (RelativeLayout) findViewById(R.id.my_info_name_rl);
        myEmailDisplayAreaRL = (RelativeLayout) findViewById(R.id.my_info_email_rl);
        myNameDisplayAreaRL.setOnClickListener(this);
        myEmailDisplayAreaRL.setOnClickListener(this);

        myNameDisplayAreaLL = (LinearLayout) findViewById(R.id.my_info_my_name_display_ll);
        emailDisplayAreaLL = (LinearLayout) findViewById(R.id.my_info_email_display_ll);

        clearIB = (ImageButton) findViewById(R.id.my_name_clear);
        clearIB.setOnClickListener(this);
        clearIB2 = (ImageButton) findViewById(R.id.email_clear);
        clearIB2.setOnClickListener(this);

        // The clear buttons are hidden if the editors already hold text when created.
        nameET = (EditText) findViewById(R.id.my_name_input_et);
        if (nameET != null && nameET.getText().length() != 0) {
            clearIB.setVisibility(View.GONE);
        }

        emailET = (EditText) findViewById(R.id.email_input_et);
        if (emailET != null && emailET.getText().length() != 0) {
            clearIB2.setVisibility(View.GONE);
        }

        // Created with the activity context before the text watcher below can trigger a debug
        // email.
        mEmailSender = new EmailSender(this);

        myOfficeRL = (RelativeLayout) findViewById(R.id.my_info_office_rl);
        myOfficeRL.setOnClickListener(this);
        myHomeRL = (RelativeLayout) findViewById(R.id.my_info_home_rl);
        myHomeRL.setOnClickListener(this);

        myNewsbeatPlusRL = (RelativeLayout) findViewById(R.id.my_info_newsbeat_plus_rl);
        myNewsbeatPlusRL.setOnClickListener(this);
        // The subscriber row and its divider line are hidden together for non-paid users; onClick
        // checks paid status again before opening the thanks screen.
        if (!NewsPlayApplication.getInstance().isPaidSubscriber()) {
            myNewsbeatPlusRL.setVisibility(View.GONE);
            findViewById(R.id.my_info_newsbeat_plus_line).setVisibility(View.GONE);
        } else {
            myNewsbeatPlusRL.setVisibility(View.VISIBLE);
            findViewById(R.id.my_info_newsbeat_plus_line).setVisibility(View.VISIBLE);
        }

        officeLabelTV = (TextView) findViewById(R.id.my_info_office_label_tv);
        officeTV = (TextView) findViewById(R.id.my_office_tv);
        officeArrowIV = (ImageView) findViewById(R.id.my_info_office_arrow);
        homeLabelTV = (TextView) findViewById(R.id.my_info_home_label_tv);
        homeTV = (TextView) findViewById(R.id.my_home_tv);
        homeArrowIV = (ImageView) findViewById(R.id.my_info_home_arrow);
        mName_done = (TextView) findViewById(R.id.my_name_done);
        mName_done.setOnClickListener(this);
        
        email_done = (TextView) findViewById(R.id.email_done);
        email_done.setOnClickListener(this);

        mMyAccountViewGroup = findViewById(R.id.my_account_view_group);

        // Opens the account screen with a fade in place of the default transition.
        mMyAccountViewGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SettingMyInfoActivity.this, MyAccountActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The keyboard "done" action hides the keyboard and commits the name through the same
        // UPDATE message as the done button and back press; returning true consumes the action,
        // while any other action falls through to default handling.
        nameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (handler != null) {
                        handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
                    }
                    return true;
                }
                return false;
            }
        });
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (handler != null) {
                        handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_EMAIL);
                    }
                    return true;
                }
                return false;
            }
        });

        // Reacts only after an edit; clearing the field to empty leaves the buttons as they were.
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text swaps the clear button for the done button, so the user can
                // commit the value.
                if (nameET != null && nameET.getText().length() != 0) {
                    clearIB.setVisibility(View.GONE);
                    mName_done.setVisibility(View.VISIBLE);
                    // Typing the debug keyword sends the collected logs by email
                    if ("#DEBUG#".equalsIgnoreCase(nameET.getText().toString())) {
                        // Collecting and emailing logs happens synchronously on the UI thread
                        // inside the text watcher, each time the text becomes the keyword.
                        Log.d(TAG, "Parse Device Token: " + DeviceHelper.getParseDeviceTokenInDB(NewsPlayApplication.getInstance().getApplicationContext()));
                        String attachment = LoggingManager.finalizeLogsCollection();
                        Log.d(TAG, "logging result: " + attachment);
                        Context context = NewsPlayApplication.getInstance().getBaseContext();
                        // If the package lookup fails, the version in the email subject stays 0.
                        int version = 0;
                        try {
                            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) { }

                        String brand = NewsPlayApplication.getInstance().getBrandPackageName();
                        mEmailSender.sendEmail(new String[]{""}, "AppVersion " + version + ", Brand: " + brand, "", attachment);
                        // Restoring the text re-enters this watcher, but the restored value is
                        // never the keyword because onCreate and onResume blank a stored keyword
                        // name, so there is no loop.
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.userName)) {
                            nameET.setText(currentUser.userName);
                        } else {
                            nameET.setText("");
                        }
                    }
                }
            }
        });
        // Gaining focus shows the keyboard and hides both buttons until the text watcher shows
        // "done"; losing focus hides the keyboard and shows the clear button.
        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) SettingMyInfoActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.showSoftInput(SettingMyInfoActivity.this.nameET, 0);
                    }
                    mName_done.setVisibility(View.GONE);
                    clearIB.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager) SettingMyInfoActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
                    }
                    mName_done.setVisibility(View.GONE);
                    clearIB.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Same rule as the name watcher: non-empty email text hides the clear button and shows
        // "done"; there is no debug keyword check here.
        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (emailET != null && emailET.getText().length() != 0) {
                    clearIB2.setVisibility(View.GONE);
                    email_done.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mirrors the name focus listener for the email field and its two buttons.
        emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	InputMethodManager imm = (InputMethodManager) SettingMyInfoActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.showSoftInput(SettingMyInfoActivity.this.emailET, 0);
                    }
                    email_done.setVisibility(View.GONE);
                    clearIB2.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager) SettingMyInfoActivity.this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(emailET.getWindowToken(), 0);
                    }
                    email_done.setVisibility(View.GONE);
                    clearIB2.setVisibility(View.VISIBLE);
                }
            }
        });

        // An existing location shows its label, value and arrow; a missing one hides value and
        // arrow and turns the label into an "enter address" prompt. The UPDATE_MY_WORK and
        // UPDATE_MY_HOME messages later switch a row to the filled state.
        if (currentUser != null) {

            nameTV.setText(currentUser.userName);

            emailTV.setText(currentUser.loginEmail);

            if (currentUser.workLocation != null) {
                officeLabelTV.setText(getString(R.string.my_info_office));
                officeTV.setVisibility(View.VISIBLE);
                officeArrowIV.setVisibility(View.VISIBLE);
                officeTV.setText(currentUser.workLocation.getLabelString());
            } else {
                officeTV.setVisibility(View.GONE);
                officeArrowIV.setVisibility(View.GONE);
                officeLabelTV.setText(getString(R.string.my_info_enter_work_address));
            }

            if (currentUser.homeLocation != null) {
                homeLabelTV.setText(getString(R.string.my_info_home));
                homeTV.setVisibility(View.VISIBLE);
                homeArrowIV.setVisibility(View.VISIBLE);
                homeTV.setText(currentUser.homeLocation.getLabelString());
            } else {
                homeTV.setVisibility(View.GONE);
                homeArrowIV.setVisibility(View.GONE);
                homeLabelTV.setText(getString(R.string.my_info_enter_home_address));
            }
        } else {

            officeTV.setVisibility(View.GONE);
            officeArrowIV.setVisibility(View.GONE);
            officeLabelTV.setText(getString(R.string.my_info_enter_work_address));

            homeTV.setVisibility(View.GONE);
            homeArrowIV.setVisibility(View.GONE);
            homeLabelTV.setText(getString(R.string.my_info_enter_home_address));

        }


        // Central state machine for edits; the message code picks the action, and the location
        // codes expect msg.obj to be the result Intent from the location picker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Opening the editor prefills the stored name and puts the cursor at its end,
                    // e.g. "Ann" gives selection 3; an empty or null name skips setSelection.
                    case MESSAGE_EVENT_EDIT_MY_NAME: {
                        if (editAreaLL != null && myNameDisplayAreaLL != null) {
                            editAreaLL.setVisibility(View.VISIBLE);
                            nameET.requestFocus();
                            myNameDisplayAreaLL.setVisibility(View.GONE);

                            if (currentUser != null) {
                                nameET.setText(currentUser.userName);

                                if (!TextUtils.isEmpty(currentUser.userName)) {
                                    nameET.setSelection(currentUser.userName.length());
                                }
                            }
                        }
                        mName_done.setVisibility(View.GONE);
                        clearIB.setVisibility(View.VISIBLE);
                        break;
                    }
                    // The editor always closes, but the user object, display text, database and
                    // greeting refresh change only when the typed text differs from the stored
                    // name. Typing "Ann" over "Ann" saves nothing and sets no flag.
                    case MESSAGE_EVENT_UPDATE_MY_NAME: {
                        if (editAreaLL != null && myNameDisplayAreaLL != null) {
                            editAreaLL.setVisibility(View.GONE);
                            myNameDisplayAreaLL.setVisibility(View.VISIBLE);

                            if (currentUser != null) {
                                //if the name did not change, do not continue
                                String newName = nameET.getText().toString();
                                if (!newName.equals(currentUser.userName)) {
                                    currentUser.userName = nameET.getText().toString();
                                    nameTV.setText(currentUser.userName);
                                    nameET.clearFocus();
                                    // Saving locally here, rather than in finish(), keeps the
                                    // database current even if the server sync later fails.
                                    UserHelper.saveUserToDB(SettingMyInfoActivity.this, currentUser);
                                    isNameChanged = true;
                                    if (isNameChanged) {
                                        GreetingHelper.checkGreetingWithNameUsingThread(SettingMyInfoActivity.this);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Email commit follows the name rule: the editor always closes, and the value
                    // is saved and flagged only if it differs from loginEmail. There is no format
                    // check, so any text, including empty, is stored.
                    case MESSAGE_EVENT_UPDATE_MY_EMAIL: {
                        if (editAreaLL2 != null && emailDisplayAreaLL != null) {
                            editAreaLL2.setVisibility(View.GONE);
                            emailDisplayAreaLL.setVisibility(View.VISIBLE);

                            if (currentUser != null) {
                                //if the email did not change, do not continue
                                String newEmail = emailET.getText().toString();
                                if (!newEmail.equals(currentUser.loginEmail)) {
                                    currentUser.loginEmail = emailET.getText().toString();
                                    emailTV.setText(currentUser.loginEmail);
                                    emailET.clearFocus();
                                    UserHelper.saveUserToDB(SettingMyInfoActivity.this, currentUser);
                                    isEmailChanged = true;
                                }
                            }
                        }
                        break;
                    }
                    // Opens the email editor prefilled with loginEmail, cursor at its end; the
                    // done button stays hidden until text changes.
                    case MESSAGE_EVENT_EDIT_MY_EMAIL: {
                        if (editAreaLL2 != null && emailDisplayAreaLL != null) {
                            editAreaLL2.setVisibility(View.VISIBLE);
                            emailET.requestFocus();
                            emailDisplayAreaLL.setVisibility(View.GONE);

                            if (currentUser != null) {
                            	emailET.setText(currentUser.loginEmail);

                                if (!TextUtils.isEmpty(currentUser.loginEmail)) {
                                	emailET.setSelection(currentUser.loginEmail.length());
                                }
                            }
                        }
                        email_done.setVisibility(View.GONE);
                        clearIB2.setVisibility(View.VISIBLE);
                        break;
                    }
                    // The row is relabelled and shows locationString even when it matches the
                    // stored location, so the UI always reflects the picker result.
                    case MESSAGE_EVENT_UPDATE_MY_WORK: {
                        // Results without an Intent, such as a null data from the picker, are
                        // ignored completely.
                        if (msg.obj != null && msg.obj instanceof Intent) {
                            Intent data = (Intent) msg.obj;
                            String locationString = data.getStringExtra("locationString");
                            String zipcode = data.getStringExtra("zipcode");

                            if (officeLabelTV != null && officeLabelTV != null && officeArrowIV != null && officeTV != null) {
                                officeLabelTV.setText(getString(R.string.my_info_office));
                                officeTV.setVisibility(View.VISIBLE);
                                officeArrowIV.setVisibility(View.VISIBLE);
                                officeTV.setText(locationString);
                            }
                            // With no stored work location a new Location is always created and
                            // flagged as changed, even if both extras are null.
                            if (currentUser != null) {
                                if (currentUser.workLocation == null) {
                                	isWorkChanged = true;
                                    currentUser.workLocation = new Location();
                                    currentUser.workLocation.zipCode = zipcode;
                                    currentUser.workLocation.city = locationString;
                                } else {
                                    // A change is detected when a non-null extra differs from the
                                    // stored field; both fields are then overwritten together.
                                    // Stored zip "10001" and city "A" with result zip "10001" and
                                    // text "B" counts as a change; a result with both extras null
                                    // does not.
                                    if (((zipcode != null && !zipcode.equals(currentUser.workLocation.zipCode))
                                            || (locationString != null && !locationString.equals(currentUser.workLocation.city)))) {
                                    	isWorkChanged = true;
                                        currentUser.workLocation.zipCode = zipcode;
                                        currentUser.workLocation.city = locationString;
                                    }
                                }
                                // Because isWorkChanged is never reset, any later work result is
                                // saved again even when unchanged.
                                if (isWorkChanged) {
                                    LocationHelper.saveLocationToDB(SettingMyInfoActivity.this, currentUser,
                                            "work");
                                }
                            }
                        }
                        break;
                    }
                    // Same logic as the work update, applied to homeLocation and saved under the
                    // "home" key.
                    case MESSAGE_EVENT_UPDATE_MY_HOME: {
                        if (msg.obj != null && msg.obj instanceof Intent) {
                            Intent data = (Intent) msg.obj;
                            String locationString = data.getStringExtra("locationString");
                            String zipcode = data.getStringExtra("zipcode");

                            if (homeLabelTV != null && homeLabelTV != null && homeArrowIV != null && homeTV != null) {
                                homeLabelTV.setText(getString(R.string.my_info_home));
                                homeTV.setVisibility(View.VISIBLE);
                                homeArrowIV.setVisibility(View.VISIBLE);
                                homeTV.setText(locationString);
                            }

                            if (currentUser != null) {
                                if (currentUser.homeLocation == null) {
                                	isHomeChanged = true;
                                    currentUser.homeLocation = new Location();
                                    currentUser.homeLocation.zipCode = zipcode;
                                    currentUser.homeLocation.city = locationString;
                                } else {
                                    // As with work: any non-null extra that differs from the
                                    // stored value triggers overwriting both zipCode and city.
                                    if (((zipcode != null && !zipcode.equals(currentUser.homeLocation.zipCode))
                                            || (locationString != null && !locationString.equals(currentUser.homeLocation.city)))) {
                                    	isHomeChanged = true;
                                        currentUser.homeLocation.zipCode = zipcode;
                                        currentUser.homeLocation.city = locationString;
                                    }
                                }

                                // Persists the home location locally; the server sync waits until
                                // finish().
                                if (isHomeChanged) {
                                    LocationHelper.saveLocationToDB(SettingMyInfoActivity.this, currentUser,
                                            "home");
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };


        // Get tracker.
        Tracker mTracker = NewsPlayApplication.getInstance().getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName("MyInfo View");
        //user is CustomDimension 13
        String userID = UserHelper.getCurrentUserID(NewsPlayApplication.getInstance().getApplicationContext());
        // The user ID is attached as a custom dimension only when it is non-empty; otherwise a
        // plain screen view is sent.
        if (!TextUtils.isEmpty(userID)) {
            // Send a screen view with Customer Dimmension
            mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(13, userID).build());
        } else {
            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        mTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * Reloads the user from storage on every resume, replacing the in-memory object and refreshing
     * the name field and label. This is needed after returning from other screens, such as the
     * account screen, that may have changed the stored user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The debug keyword is blanked again because the reload replaces the object cleaned in
        // onCreate.
        currentUser = UserHelper.getCurrentUser(this);
        if (currentUser != null && "#DEBUG#".equalsIgnoreCase(currentUser.userName)) {
            currentUser.userName = "";
        }

        // Updating the name text re-runs the text watcher, which shows the done button whenever
        // the name is non-empty.
        if (nameET != null && currentUser != null) {
            nameET.setText(currentUser.userName);
        }
        if (nameTV != null && currentUser != null) {
            if (!TextUtils.isEmpty(currentUser.userName)) {
                nameTV.setVisibility(View.VISIBLE);
            }
            nameTV.setText(currentUser.userName);
        }
    }

    /**
     * Routes each click by view id; edit and commit actions go through the handler, and location
     * rows open the picker for a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_iv: {
                onBackPressed();
                break;
            }
            case R.id.my_info_name_rl:
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_EVENT_EDIT_MY_NAME);
                }
                break;
            // Clearing the text leaves the done button as is, because the text watcher reacts only
            // to non-empty text.
            case R.id.my_name_clear:
                if (nameET != null && clearIB != null) {
                    nameET.setText("");
                    clearIB.setVisibility(View.GONE);
                }
                break;

            // Hides the keyboard using the button's window token, posts the commit, then restores
            // the clear button right away; the edit area is closed later when the message runs.
            case R.id.my_name_done:
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
                }
                mName_done.setVisibility(View.GONE);
                clearIB.setVisibility(View.VISIBLE);
                break;
                
            case R.id.my_info_email_rl:
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_EVENT_EDIT_MY_EMAIL);
                }
                break;
            // The email edit container id also opens the email editor, so a tap on the open editor
            // re-prefills it with the stored email and drops unsaved typing.
            case R.id.my_info_edit_email_ll:
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_EVENT_EDIT_MY_EMAIL);
                }
                break;
            case R.id.email_clear:
                if (emailET != null && clearIB2 != null) {
                	emailET.setText("");
                	clearIB2.setVisibility(View.GONE);
                }
                break;

            case R.id.email_done:
                InputMethodManager immm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                immm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_EMAIL);
                }
                email_done.setVisibility(View.GONE);
                clearIB2.setVisibility(View.VISIBLE);
                break;
                
            // Home and work rows open the same picker activity and are told apart only by request
            // code in onActivityResult.
            case R.id.my_info_home_rl: {
                Intent intentHome = new Intent(this, SettingMyInfoAddLocationActivity.class);
                startActivityForResult(intentHome, ADD_HOME_LOCATION_REQUEST_CODE);
                break;
            }

            case R.id.my_info_office_rl: {
                Intent intent = new Intent(this, SettingMyInfoAddLocationActivity.class);
                startActivityForResult(intent, ADD_WORK_LOCATION_REQUEST_CODE);
                break;
            }

            // Opens the thanks screen only for paid subscribers; the request code is not handled
            // in onActivityResult, so its result is ignored.
            case R.id.my_info_newsbeat_plus_rl: {
                if (NewsPlayApplication.getInstance().isPaidSubscriber()) {
                    Intent intentNewsbeatPlusThanks = new Intent(this, InAppThanksActivity.class);
                    startActivityForResult(intentNewsbeatPlusThanks, ADD_NEWSBEAT_PLUS_REQUEST_CODE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only result code 2 from the location picker is acted on; its Intent is forwarded as msg.obj
     * so the handler can read the "locationString" and "zipcode" extras. Any other result code, or
     * any other request code, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_WORK_LOCATION_REQUEST_CODE) {
            switch (resultCode) {
                // Posting, instead of updating directly, keeps all location changes in the handler
                // next to the flag and database logic.
                case 2:
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_EVENT_UPDATE_MY_WORK;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == ADD_HOME_LOCATION_REQUEST_CODE) {
            switch (resultCode) {
                case 2:
                    // update ui
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MESSAGE_EVENT_UPDATE_MY_HOME;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every exit path, including onBackPressed, passes through here, so the server sync cannot be
     * skipped once a flag is set.
     */
    @Override
    public void finish() {
        // Any one flag is enough: cached publications and interests are cleared and the whole user
        // is sent to the server, so a name-only change also resets those caches.
        if (isHomeChanged || isWorkChanged || isEmailChanged || isNameChanged) {
            // clean up local data
            MyPublicationHelper.cleanPublication(this);
            MyInterestHelper.cleanMyInterest(this);

            // update user information to server
            Log.d(TAG, "Send My Info to server");
            // Sent with a null second argument, so nothing here waits for or reacts to the server
            // outcome before the activity closes.
            UserHelper.updateUserToServer(this, null);
        }
        super.finish();
    }

    /**
     * Back first commits whichever editor has focus, name taking precedence over email, and only
     * finishes when neither field is focused; closing an open editor can therefore take an extra
     * press.
     */
    @Override
    public void onBackPressed() {
        if (nameET != null && nameET.hasFocus()) {
            // done editing the name
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
            }
        } else if (emailET != null && emailET.hasFocus()) {
        	// done editing the email
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_EMAIL);
            }
        } else {
            // Reached only when no edit field has focus; goes through finish(), so pending changes
            // are synced.
            finish();
        }
    }
}
