/*
 * Sends a password-reset request for one email address as an HTTP GET and returns the response
 * body. It returns the body on status 200 and null on any other status or exception.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OklahomanForgetPasswordRequest {
    public static final String TAG = "[TDV]OklahomanForgetPasswordRequest";
    public static String FORGOT_PASSWORD_URL = "http://api.profile-service.example/json/?method=Profile.ForgotPassword&email=";
	public static String reset(Context context, String email) { 	
		StringBuilder sb = new StringBuilder();
	    
        String url = FORGOT_PASSWORD_URL + Uri.encode(email);
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);			
			HttpResponse response = httpClient.execute(httpGet);
			
			Log.d(TAG, "resCode = " + response.getStatusLine().getStatusCode());
			// Only a 200 response yields a body. A 400 logs its reason phrase, and both it and
			// other codes fall through to return null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				sb.append(EntityUtils.toString(response.getEntity(), "utf-8"));
				Log.d(TAG, "server return result = " + sb.toString());
				
				return sb.toString();
			} else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST){
				Log.d(TAG, "Got error 400 from server");
				Log.d(TAG, "Error reason is " + response.getStatusLine().getReasonPhrase());
			} else {
				Log.d(TAG, "Got error response from server" + response.getStatusLine().getStatusCode());
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		} finally {
			// Runs on every path, including the early returns, so each call's client is shut down.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
}
