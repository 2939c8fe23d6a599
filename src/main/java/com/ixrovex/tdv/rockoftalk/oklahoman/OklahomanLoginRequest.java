/*
 * Posts a username and password as a UTF-8 form body to the login endpoint and returns the
 * response text. Status 200 returns the body. A 400 logs the reason phrase, and both it and other
 * codes return null. Any exception is logged and also gives null. The client is shut down in
 * finally on every path.
 */
package com.ixrovex.tdv.rockoftalk.oklahoman;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OklahomanLoginRequest {
    public static final String TAG = "[TDV]OklahomanLoginRequest";
    /**
     * Non-final and static, so any code can change the endpoint for all later calls.
     */
    public static String LOGIN_URL = "https://secure.newspaper-portal.example/json?method=Profile.AdvancedAuth";
	public static String login(Context context, String username, String password) { 	
		StringBuilder sb = new StringBuilder();
	    
        String url = LOGIN_URL;
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost= new HttpPost(url);			
			// The credentials go in the request body as form fields "username" and "password", not
			// in the URL.
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        params.add(new BasicNameValuePair("username", username));  
	        params.add(new BasicNameValuePair("password", password));  
	        // UrlEncodedFormEntity percent-encodes each value in UTF-8, so characters such as '&'
	        // or '=' in a password stay inside that field.
	        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
			HttpResponse response = httpClient.execute(httpPost);
			
			Log.d(TAG, "resCode = " + response.getStatusLine().getStatusCode());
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
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
}
