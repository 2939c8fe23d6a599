/*
 * Shows a dialog that asks for an email address and requests a password reset for it. Pressing
 * send checks the field is non-empty and passes isEmailValid, stores the address in email, and
 * starts a fresh OklahomanForgetPasswordTask. The task calls OklahomanForgetPasswordRequest.reset
 * off the UI thread and reports progress and outcome only by posting codes to handler. The
 * handler, built in onCreate, turns those codes into progress-bar, enable, dismiss and toast
 * changes, so onCreate must run before any task starts.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovex.tdv.rockoftalk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OklahomanForgetPasswordDialog extends Dialog {
	private EditText emailET;
	private TextView sendTV;
	private TextView cancelTV;
	private ProgressBar pb;
	private Handler handler;
	private OklahomanForgetPasswordTask task;
	private String email;
	private Context context;
	private LinearLayout ll;
	/**
	 * Message codes posted by the task to handler; DISMISS_DIALOG is declared but never posted.
	 */
	private static final int SHOW_PROGRESS_BAR = 1;
	private static final int HIDE_PROGRESS_BAR = 2;
	private static final int DISMISS_DIALOG = 3;
	private static final int RESET_SUCCESS = 4;
	private static final int RESET_FAILED = 5;
	
	protected OklahomanForgetPasswordDialog(Context context) {
		super(context);
		this.context = context;
	}

	public OklahomanForgetPasswordDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oklahoman_forget_password_dialog);
		emailET = (EditText) findViewById(R.id.oklahoman_forget_password_dialog_email_et);
		sendTV = (TextView) findViewById(R.id.oklahoman_forget_password_dialog_send_tv);
		cancelTV = (TextView) findViewById(R.id.oklahoman_forget_password_dialog_cancel_tv);
		pb = (ProgressBar) findViewById(R.id.oklahoman_forget_password_dialog_pb);
		ll = (LinearLayout) findViewById(R.id.oklahoman_forget_password_dialog_ll);
		
		// Built in onCreate on the UI thread, so codes sent from doInBackground are handled on
		// that thread, where views may be touched.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == SHOW_PROGRESS_BAR){
					pb.setVisibility(View.VISIBLE);
					ll.setEnabled(false);
				}else if(msg.what == HIDE_PROGRESS_BAR){
					pb.setVisibility(View.GONE);
					ll.setEnabled(true);
				}else if(msg.what == RESET_SUCCESS){
					dismiss();
					Toast.makeText(context, "reset password successfully,please check your email.", Toast.LENGTH_SHORT).show();
				}else if(msg.what == RESET_FAILED){
					pb.setVisibility(View.GONE);
					ll.setEnabled(true);
					Toast.makeText(context, "reset password failed!", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		
		sendTV.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is rejected here, before isEmailValid sees it.
				if (emailET.getText() == null || TextUtils.isEmpty(emailET.getText().toString())){
					Toast.makeText(context, "please input the email", Toast.LENGTH_SHORT).show();
				}else if (!isEmailValid(emailET.getText().toString())){
					Toast.makeText(context, "Invalid email,Please input email format.", Toast.LENGTH_SHORT).show();
				}else {
					email = emailET.getText().toString();
					// A running earlier task is cancelled before a new one is made, so repeated
					// taps leave one live request in the task field.
					if (task != null && !task.isCancelled()){
						task.cancel(true);
					}
					task = new OklahomanForgetPasswordTask(context);
					task.execute();
				}
			}
		});
		
		cancelTV.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * Check if email address is in valid format.
	 * 
	 * @return true if the email format is correct
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	
	/**
	 * Reads the outer email field, which onClick sets just before execute.
	 */
	private class OklahomanForgetPasswordTask extends AsyncTask<String, String, String> {
		private Context context;
		public OklahomanForgetPasswordTask(Context context) {
			this.context = context;
		}
		
		/**
		 * Posts SHOW_PROGRESS_BAR, runs the blocking request, posts HIDE_PROGRESS_BAR, then posts
		 * exactly one of RESET_SUCCESS or RESET_FAILED.
		 */
		protected String doInBackground(String ...params) {
			if(handler != null){
				handler.sendEmptyMessage(SHOW_PROGRESS_BAR);
			}
			String result = OklahomanForgetPasswordRequest.reset(context, email);
			if(handler != null){
				handler.sendEmptyMessage(HIDE_PROGRESS_BAR);
			}
			// Only the exact text "success":true, with no space, counts as success. A null or
			// empty result and any other body both post RESET_FAILED.
			if(!TextUtils.isEmpty(result)){
				if(result.contains("\"success\":true")){
					if(handler != null){
						handler.sendEmptyMessage(RESET_SUCCESS);
					}
				}else{
					if(handler != null){
						handler.sendEmptyMessage(RESET_FAILED);
					}
				}
			}else if(handler != null){
				handler.sendEmptyMessage(RESET_FAILED);
			}
			
			return null;
		}
		
	}
}
