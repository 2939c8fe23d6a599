/*
 * Login screen that checks a username and password through a remote login request, keeps them on
 * success, and can sign in silently at start-up. onCreate prefills saved credentials. When both
 * are present and the last button-initiated success is at most 43,200,000 ms (12 hours) old, it
 * starts the login task with the form hidden; otherwise it shows the form. The login button
 * validates the fields and starts a fresh task. That task runs on a background thread, reads the
 * shared userNameString and passwordString fields, classifies the response and posts one result
 * code to a Handler on the main thread. The handler finishes the activity on success, or restores
 * the form and reports the failure.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovex.tdv.rockoftalk.R;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.utils.SharedPreferenceHelper;

import java.util.Date;

public class OklahomanActivity extends Activity {

	private static final String TAG = 
			OklahomanActivity.class.getSimpleName();
	
	/**
	 * Message codes passed from the background task to the UI handler; each value must stay
	 * distinct for the handler's branches to tell them apart.
	 */
	private static int SHOW_PROGRESS_BAR 							= 1;
	private static int LOGIN_REQUEST_SUCCESS 						= 2;
	private static int LOGIN_REQUEST_FAILED 						= 3;
	private static int LOGIN_REQUEST_FAILED_INCORRECT_USERNAME_PASSWORD = 4;
	private static int LOGIN_REQUEST_FAILED_NEED_RETRY_AFTER_ACTIVATING = 5;
	private static int LOGIN_REQUEST_SERVER_ERROR 					= 6;
	
	private ProgressBar pb;
	private EditText username;
	private EditText password;
	private ImageView login;
	private Handler hander;
	private RelativeLayout root;
	private LinearLayout loginPanel;
	
	private String userNameString;
	private String passwordString;
	private boolean isClickToLogin;
	private TextView forgetPassTV;
	private OklahomanLoginTask oklahomanLoginTask;
	private OklahomanForgetPasswordDialog ofpDialog;
	private OklahomanLoginJsonObject okLoginJsonObject;
	
	/**
	 * 1000 × 60 × 60 × 12 = 43,200,000 ms, which is 12 hours, compared in onCreate against the
	 * time since the last recorded login.
	 */
	private long ONE_MONTH = 1000L * 60 * 60 * 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.oklahoman_login);
		
		root = (RelativeLayout)this.findViewById(R.id.oklahoman_root_rl);
		loginPanel = (LinearLayout)this.findViewById(R.id.oklahoman_login_box_ll);
		
		ofpDialog 			= new OklahomanForgetPasswordDialog(this, R.style.reset_password_dialog_style);
		// Touches outside the login panel's hit rectangle hide the soft keyboard. Returning false
		// leaves the touch unconsumed so other handling still runs.
		root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Rect rect = new Rect();
				loginPanel.getHitRect(rect);
				
				boolean isHit = rect.contains((int)event.getX(), (int)event.getY());
				
				if (!isHit) {
					HideSoftInput(v);
				}
				
				return false;
			}
			
			private void HideSoftInput(View v) {
				InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        if ( imm.isActive() ) {
		        	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
		        }
			}
			
		});	
		
		forgetPassTV 		= (TextView)findViewById(R.id.oklahoman_forget_password_tv);
		forgetPassTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ofpDialog != null && !ofpDialog.isShowing()) {
					ofpDialog.show();
				}
			}
		});
		
		username			= (EditText)findViewById(R.id.oklahoman_username);
		password			= (EditText)findViewById(R.id.oklahoman_password);
		
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTPro-Lt.otf");
		username.setTypeface(type);
		password.setTypeface(type);
		forgetPassTV.setTypeface(type);
		
		pb					= (ProgressBar)findViewById(R.id.oklahoman_login_pb);
		// Created here so the start-up auto-login branch has a task to execute. An AsyncTask
		// instance can run only once, which is why the button builds a new one each time.
		oklahomanLoginTask = new OklahomanLoginTask(this);
		login				= (ImageView)findViewById(R.id.oklahoman_login_iv);
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before validation and never cleared, so once the button has been pressed any
				// later success records the login time. A start-up auto-login alone does not.
				isClickToLogin = true;
				userNameString 	= username.getText().toString();
				passwordString 	= password.getText().toString();
				
				//Check username and password
				if (TextUtils.isEmpty(userNameString)) {
					Toast.makeText(OklahomanActivity.this, "Please input username.", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(passwordString)){
					Toast.makeText(OklahomanActivity.this, "Please input password.", Toast.LENGTH_LONG).show();
				} else {
					showLoginProcess();
					// Asks any earlier task to stop before it is replaced by a new one.
					if (oklahomanLoginTask != null && !oklahomanLoginTask.isCancelled()) {
						oklahomanLoginTask.cancel(true);
					}
					oklahomanLoginTask = new OklahomanLoginTask(OklahomanActivity.this);
					oklahomanLoginTask.execute();
				}
			}
		});
		
		// Built on the main thread in onCreate, so handleMessage runs there and may touch views
		// even though the task posts from the background.
		hander 				= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only button-driven successes refresh the stored time. Auto-login depends on that
				// time, so it keeps working only within 12 hours of the last manual login.
				if (msg.what == LOGIN_REQUEST_SUCCESS) {
					if (isClickToLogin) {
						SharedPreferenceHelper.setOklahomanLastLoginTime(OklahomanActivity.this, new Date().getTime());
					}
					OklahomanActivity.this.finish();
				} else if (msg.what == LOGIN_REQUEST_FAILED) {
					// root may be GONE after a start-up auto-login attempt, so each failure makes
					// the form visible again before re-enabling the button.
					if (root != null) {
						root.setVisibility(View.VISIBLE);
					}
					hideLoginProcess();
					// Offline, a network hint is shown instead. Online, the toast appears only
					// when the response carried a message in msg.obj.
					if (NewsPlayNetworkManager.isConnected(OklahomanActivity.this)) {
						if (msg.obj != null) {
							Toast.makeText(OklahomanActivity.this, "Incorrect username and password", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(OklahomanActivity.this, "Unable to login, please check your network connection", Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == LOGIN_REQUEST_SERVER_ERROR){
					if (root != null) {
						root.setVisibility(View.VISIBLE);
					}
					hideLoginProcess();
					if (NewsPlayNetworkManager.isConnected(OklahomanActivity.this)) {
						Toast.makeText(OklahomanActivity.this, "server error", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OklahomanActivity.this, "Unable to login, please check your network connection", Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == SHOW_PROGRESS_BAR) {
					showLoginProcess();
				} else if (msg.what == LOGIN_REQUEST_FAILED_INCORRECT_USERNAME_PASSWORD) {
					if (root != null) {
						root.setVisibility(View.VISIBLE);
					}
					hideLoginProcess();
					Toast.makeText(OklahomanActivity.this, "Incorrect username or password", Toast.LENGTH_LONG).show();
				} else if (msg.what == LOGIN_REQUEST_FAILED_NEED_RETRY_AFTER_ACTIVATING) {
					if (root != null) {
						root.setVisibility(View.VISIBLE);
					}
					hideLoginProcess();
					new AlertDialog.Builder(OklahomanActivity.this)
					.setMessage("Please activate your account and retry")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton("Activate", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the activation page in whichever app handles ACTION_VIEW. A
							// failure, such as no matching app, is logged and the dialog still
							// closes.
							try {
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse("http://www.newspaper.example/activate");
								i.setData(content_url);
								startActivity(i);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
							dialog.dismiss();
						}
					}).show();
				}
				super.handleMessage(msg);
			}
		};
		
		// Credentials saved by a previous success prefill the fields, and the start-up check below
		// reads them back from those fields.
		okLoginJsonObject = OklahomanHelper.getOklahomanLoginInfo(OklahomanActivity.this);
		
		if (okLoginJsonObject != null) {
			username.setText(okLoginJsonObject.username);
			password.setText(okLoginJsonObject.password);
		}
		
		long lastLoginTime = SharedPreferenceHelper.getOklahomanLastLoginTime(OklahomanActivity.this);
		long currentTime = new Date().getTime();
		//Check whether saved username and password is empty
		if (TextUtils.isEmpty(username.getText().toString()) 
				|| TextUtils.isEmpty(password.getText().toString())){
			root.setVisibility(View.VISIBLE);
		} else if (oklahomanLoginTask != null) {
			// The task reads these fields rather than its params, so they must be filled before
			// execute is called.
			userNameString 	= username.getText().toString();
			passwordString 	= password.getText().toString();
			
			// For example, a last login 10 hours ago gives 36,000,000 ms, not above the limit, so
			// login runs silently. 13 hours gives 46,800,000 ms and shows the form instead.
			if (currentTime - lastLoginTime > ONE_MONTH) {
				root.setVisibility(View.VISIBLE);
			} else {
				showLoginProcess();
				oklahomanLoginTask.execute();
				// Hides the whole form while the silent login runs; failure codes make it visible
				// again, and success finishes the activity.
				root.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Disabling the button while a request runs keeps a second tap from starting another task
	 * until a result arrives.
	 */
	private void showLoginProcess() {
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
		if (login != null) {
			login.setEnabled(false);
		}
	}

	private void hideLoginProcess() {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		
		if (login != null) {
			login.setEnabled(true);
		}
	}

	/**
	 * AsyncTask to Login Oklahoman 
	 *
	 */
	private class OklahomanLoginTask extends AsyncTask <String, String, String> {
		private Context context;
		public OklahomanLoginTask(Context context) {
			this.context = context;
		}
		
		/**
		 * Returns null; outcomes reach the UI only through the handler. The order of checks
		 * matters. A message containing "password already exists" (any case) means wrong
		 * credentials when profile_id is 0, and an account awaiting activation when profile_id is
		 * positive. Otherwise success needs an e_id of at least two characters and a message
		 * containing "active" (case-sensitive). Anything else is a generic failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			if (hander != null) {
				// Posted from the background thread so that the progress bar is shown on the main
				// thread.
				hander.sendEmptyMessage(SHOW_PROGRESS_BAR);
			}
			
			String result = OklahomanLoginRequest.login(context, userNameString, passwordString);
			
			if (!TextUtils.isEmpty(result)) {
				OklahomanLoginJsonObject okLoginObject = OklahomanJsonParser.parseOklahomanLoginJson(result);
				// The typed credentials are stored on the parsed object so they are passed to
				// saveOklahomanLoginInfo together with the response fields.
				okLoginObject.username = userNameString;
				okLoginObject.password = passwordString;
				
				if (!TextUtils.isEmpty(okLoginObject.message) 
						&& okLoginObject.message.toLowerCase().contains("password already exists")
						&& okLoginObject.profile_id == 0) {
					//incorrect password and username
					if (hander != null) {
						Message msg = hander.obtainMessage(LOGIN_REQUEST_FAILED_INCORRECT_USERNAME_PASSWORD);
						msg.obj = okLoginObject.message;
						hander.sendMessage(msg);
					}
				} else if (!TextUtils.isEmpty(okLoginObject.message) 
						&& okLoginObject.message.toLowerCase().contains("password already exists")
						&& okLoginObject.profile_id > 0) {

					if (hander != null) {
						Message msg = hander.obtainMessage(LOGIN_REQUEST_FAILED_NEED_RETRY_AFTER_ACTIVATING);
						msg.obj = okLoginObject.message;
						hander.sendMessage(msg);
					}
				} else if (!TextUtils.isEmpty(okLoginObject.e_id) 
						&& okLoginObject.e_id.length() > 1
						&& !TextUtils.isEmpty(okLoginObject.message) 
						&& okLoginObject.message.contains("active")) {
					OklahomanHelper.saveOklahomanLoginInfo(context, okLoginObject);
					if (hander != null) {
						hander.sendEmptyMessage(LOGIN_REQUEST_SUCCESS);
					}
				} else {
					if (hander != null) {
						Message msg = hander.obtainMessage(LOGIN_REQUEST_FAILED);
						// The server message travels in msg.obj, and the handler shows its toast
						// only when that value is non-null.
						msg.obj = okLoginObject.message;
						hander.sendMessage(msg);
					}
				}
			} else {
				if (hander != null) {
					hander.sendEmptyMessage(LOGIN_REQUEST_SERVER_ERROR);
				}
			}
			
			return null;
		}
	}
}
