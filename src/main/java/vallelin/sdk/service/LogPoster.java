/*
 * Posts one error report, built from the shared LogglyReporter.params list, to the log endpoint
 * and retries on failure. run resets the static retry budget to three and calls post. Each attempt
 * appends a timestamp, ad-session fields and device fields, then form-encodes the list and sends
 * it. After a failed attempt, post retries at once if a test request reaches the internet.
 * Otherwise it registers a NetworkChangeReceiver and stops, and ReconnectTask calls post again
 * once the network is back. The retry count is static, so every LogPoster shares it.
 */
package vallelin.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;

public class LogPoster implements Runnable{
	private int timeout;
	static String charset = "UTF-8";
	/**
	 * Both flags are reset at the start of each attempt; timedOut is never set without failed.
	 */
	private boolean timedOut, failed;
	private String errorMessage;
	private int errorType;
	static String tag = LogglyReporter.class.getName();;
	/**
	 * One receiver per poster: waitForNetwork registers it and ReconnectTask unregisters it before
	 * calling post again.
	 */
	BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	public LogPoster(int timeoutMillis) {
		timeout = timeoutMillis;
	}

	/**
	 * Does network I/O on the calling thread. Returns true only when the application context
	 * exists, an active network is reported, and a request to a fixed external host answers 200
	 * within the 1.5 second connect timeout. Any IOException yields false.
	 */
	public static boolean isNetworkAvailable() {
		boolean available = false;
		/** getting application context for accessing system service */
		if(XappAds.getInstance().getApplicationContext() != null) {
			/** calling ConnectivityManager to check network connection status */
			ConnectivityManager connectivityManager = (ConnectivityManager) XappAds.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			AppLog.debug(tag,"network available: "+ (networkInfo != null));
			available = (networkInfo != null);
		}
		boolean reachable = false;
		if(available) {
			//return true if network
			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				reachable = (urlc.getResponseCode() == 200);
			} catch (IOException e) {
				AppLog.error(tag, "Error checking internet connection: " + e.toString());
			} finally {
				if (urlc != null) urlc.disconnect();
			}
		}
		else
			AppLog.debug(tag,"No network available!");
		return reachable;
	}

	/**
	 * When the application context is null, nothing is registered, so no later retry is triggered
	 * for this poster.
	 */
	private void waitForNetwork() {
		AppLog.debug(tag, "Waiting for connection to send logs: " + LogglyReporter.retriesLeft);
		//Registering BroadcastReceiver
		if(XappAds.getInstance().getApplicationContext() != null) {
			XappAds.getInstance().getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

	}

	public final void post(){
		// Each pass is one attempt. Every exit is through break: after success, after the budget
		// is used up, or after handing off to the network receiver.
		do  {
			timedOut = false;
			failed = false;
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeout);
			HttpPost httppost;

			//Get error level
			String logLevel = null;
			// The last Log_Level pair in the list wins; LogglyReporter.log adds ERROR before
			// starting a poster.
			for (NameValuePair pair : LogglyReporter.params) {
				if ("Log_Level".equals(pair.getName())) logLevel = pair.getValue();
			}
			if (logLevel != null){
				// The level is appended to the endpoint after a comma; for example, ERROR gives
				// logglyUrl + ",ERROR".
				httppost = new HttpPost(LogglyReporter.logglyUrl+","+logLevel);
			}else{
				// With no level in the list, the default is used and also added, so later passes
				// find it.
				httppost = new HttpPost(LogglyReporter.logglyUrl+","+LogglyReporter.logLevel);
				LogglyReporter.params.add(new BasicNameValuePair("Log_Level", LogglyReporter.logLevel));

			}

			String response = null;

			//make sure values arent null, if they are replace with none
			try {
				//Add timestamp
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				LogglyReporter.params.add(new BasicNameValuePair("DateTime", df.format(new Date())));
				//Add current environment
				LogglyReporter.params.add(new BasicNameValuePair("environment", "plugin"));
				//Add current ad-request information
				if (XappAds.getInstance().getAdDirector()!=null  &&  XappAds.getInstance().getAdDirector().session.ad != null && XappAds.getInstance().getAdDirector().session.ad.getAdName() != null) {
					LogglyReporter.params.add(new BasicNameValuePair("adRequestName", XappAds.getInstance().getAdDirector().session.ad.getAdName() ));
					LogglyReporter.params.add(new BasicNameValuePair("requestKey", XappAds.getInstance().getAdDirector().session.ad.getRequestKey()));
				} else {
					// then replace
					LogglyReporter.params.add(new BasicNameValuePair("adRequestName", LogglyReporter.noneMarker));
					LogglyReporter.params.add(new BasicNameValuePair("requestKey", LogglyReporter.noneMarker));

				}
				//connection type, server url, device info etc
				LogglyReporter.params.add(new BasicNameValuePair("connection", XappAds.getInstance().getDeviceInformation().getNetworkType(XappAds.getInstance().getApplicationContext())));
				LogglyReporter.params.add(new BasicNameValuePair("audioRoute",  XappAds.getInstance().getDeviceInformation().getAudioRoute()));
				LogglyReporter.params.add(new BasicNameValuePair("serverURL",  XappAds.getInstance().getXappStateManager().getServerUrl()));
				LogglyReporter.params.add(new BasicNameValuePair("carrier",  XappAds.getInstance().getDeviceInformation().getCarrier(XappAds.getInstance().getApplicationContext())));
				LogglyReporter.params.add(new BasicNameValuePair("deviceName", android.os.Build.MODEL));
				LogglyReporter.params.add(new BasicNameValuePair("deviceType", android.os.Build.DEVICE));
				LogglyReporter.params.add(new BasicNameValuePair("android",  String.valueOf(android.os.Build.VERSION.SDK_INT)));
				LogglyReporter.params.add(new BasicNameValuePair("deviceID", XappAds.getInstance().getDeviceInformation().getDeviceId(XappAds.getInstance().getApplicationContext())));
				LogglyReporter.params.add(new BasicNameValuePair("platform", "Android"));
				LogglyReporter.params.add(new BasicNameValuePair("appKey", XappAds.getInstance().getXappSessionManager().getAppKey()));
				LogglyReporter.params.add(new BasicNameValuePair("apiKey", XappAds.getInstance().getXappSessionManager().getApiKey()));
				LogglyReporter.params.add(new BasicNameValuePair("sessionKey", XappAds.getInstance().getXappSessionManager().getSessionKey()));
				LogglyReporter.params.add(new BasicNameValuePair("appName", XappAds.getInstance().getApplicationContext().getPackageName()));
				LogglyReporter.params.add(new BasicNameValuePair("version", XappAds.getInstance().getXappStateManager().getVersion()));

				// Add your data
				httppost.setEntity(new UrlEncodedFormEntity(LogglyReporter.params));

				// Execute HTTP Post Request
				HttpResponse httpResponse = httpclient.execute(httppost);
				response = httpResponse.toString();
				// Any status of 300 or more counts as a failure, redirects included, and is
				// retried like an exception.
				if (httpResponse.getStatusLine().getStatusCode() >= 300) {
					failed = true;
				}



			} catch (ClientProtocolException e) {
				AppLog.debug(tag, "ClientProtocolException: " + e.getMessage() + e.getLocalizedMessage() + e.getStackTrace().toString());
				failed = true;
				errorMessage = e.getMessage() + e.getLocalizedMessage();
				errorType = 1;
				response = "ClientProtocolException: " + errorMessage + " " + errorType;


			} catch (SocketTimeoutException err) {
				AppLog.debug(tag, "SocketTimeoutException: " + err.getMessage() + err.getLocalizedMessage() + err.getStackTrace().toString());
				timedOut = true;
				failed = true;
				errorMessage = err.getMessage() + err.getLocalizedMessage();
				errorType = 3;
				response = "SocketTimeoutException: " + errorMessage + " " + errorType;

			} catch (IOException e) {
				AppLog.debug(tag, "IOException: " + e.getMessage() + e.getLocalizedMessage() + e.getStackTrace().toString());
				failed = true;
				errorMessage = e.getMessage() + e.getLocalizedMessage();
				errorType = 2;
				response = "IOException: " + errorMessage + " " + errorType;
			}
			catch (Exception err){
				AppLog.debug(tag, "SocketTimeoutException: " + err.getMessage() + err.getLocalizedMessage() + err.getStackTrace().toString());
				failed = true;
				errorMessage = err.getMessage() + err.getLocalizedMessage();
				errorType = 2;
				response = "Exception: " + errorMessage + " " + errorType;
			}
			// Releases this attempt's connections; a fresh client is built on every pass.
			httpclient.getConnectionManager().shutdown();

			// Counts every attempt, successful or not. For example, run sets 3; failing with the
			// network up gives 2, then 1, then 0, and post stops after the third try.
			LogglyReporter.retriesLeft--;

			// The budget check comes before the network check, so the last attempt never registers
			// the receiver.
			if(LogglyReporter.retriesLeft <= 0) {
				AppLog.debug(tag, "Posting to loggly failed, no more retry attempts.");
				break;
			}


			else if (timedOut){
				AppLog.debug(tag, "Posting to loggly timed out. " + response);
				// If the network is reachable, retry at once with the remaining budget.
				if(isNetworkAvailable()) {
					AppLog.debug(tag, "Posting to loggly failed, trying again: " + LogglyReporter.retriesLeft);
					continue;
				}

				// If it is unreachable, register for connectivity changes and leave through the
				// break below. retriesLeft is not reset, so the later post resumes with what is
				// left.
				waitForNetwork();

			}  else if (failed){
				AppLog.debug(tag, "Posting to loggly failed. " + failed + " data: " + response);
				if(isNetworkAvailable()) {
					AppLog.debug(tag, "Posting to loggly failed, trying again: " + LogglyReporter.retriesLeft);

					continue;

				}
				waitForNetwork();

			}
			else
				AppLog.info(LogPoster.class.getName(),"InputStream-> payload length: " + response);

			break;
		} while (true);

	}


	@Override
	public void run() {
		AppLog.info(LogPoster.class.getName(),"**********GetAsyncTaskRunning**********");
		// The budget is reset only here, so a post triggered by ReconnectTask keeps counting down
		// from the earlier run.
		LogglyReporter.retriesLeft = 3;
		post();

	}
}
