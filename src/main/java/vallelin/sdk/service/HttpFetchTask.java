/*
 * Performs one HTTP GET and reports the outcome to a ResponseHandler. On success, run reads the
 * whole body. A socket timeout sets timedOut, and any other failure records the error stream text
 * (or the exception message) and the status code. After disconnecting, run calls exactly one of
 * onTimeout, onError or onData.
 */
package vallelin.sdk.service;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.LogHelper;
import vallelin.sdk.util.StreamUtil;

class HttpFetchTask implements Runnable {
	static String charset = "UTF-8";
	private boolean timedOut;
	private boolean httpErrorReceived;
	private String errorBody;
	private int responseCode;
	private ResponseHandler callback;
	private String url;
	private int timeout;


	public HttpFetchTask(String url, int timeout, ResponseHandler callback) {
		this.callback = callback;
		this.url = url;
		this.timeout = timeout;

	}

	@Override
	public void run() {
		AppLog.info(HttpFetchTask.class.getName(),"**********GetAsyncTaskRunning**********");
		HttpURLConnection client = null;
		byte[] payload = null;
		try {
			try {
				client = (HttpURLConnection) (new URL(url).openConnection());
				client.setDoInput(true);
				client.setDoOutput(false);
				client.setRequestProperty("Accept-Charset", charset);
				client.setUseCaches(false);
				// The same timeout, in milliseconds, bounds both connecting and each read.
				client.setReadTimeout(timeout);
				client.setConnectTimeout(timeout);

				InputStream response = client.getInputStream();
				payload = StreamUtil.readBytes(response);

				response.close();

			} catch (SocketTimeoutException err) {
				timedOut = true;
			} catch (Exception e) {
				AppLog.debug(AsyncFetcher.class.getName(), "e.getMessage: "+ e.getMessage() + " toString: " + e.toString());
				// No connection object exists when building the URL or opening the connection
				// failed, so there is no error stream to read and errorBody stays null.
				if (client == null) {
					LogHelper.logException(HttpFetchTask.class, e);
					XappAds.getInstance().getLogglyService().log(AsyncFetcher.class.getName( )+ e.getStackTrace(), "117", vallelin.sdk.model.Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Advertisement did not load properly. " + e.getMessage());
				} else {
					InputStream errorStream = client.getErrorStream();
					if (errorStream != null) {
						try {
							this.errorBody = StreamUtil.readString(client.getErrorStream());
						} catch (Exception t) {
							errorBody = e.getMessage();
							LogHelper.logException(HttpFetchTask.class, t);
							XappAds.getInstance().getLogglyService().log(AsyncFetcher.class.getName()+t.getStackTrace(), "125", vallelin.sdk.model.Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Advertisement did not load properly. " + t.getMessage());
						}

					} else {
						errorBody = e.getMessage();
					}

				}
				// With no connection this call throws and responseCode stays 0. The remote log is
				// skipped when the first exception's message contains a fixed host string.
				try {
					responseCode = client.getResponseCode();
				} catch (Exception t) {
					LogHelper.logException(HttpFetchTask.class, t);
					if (e.getMessage() == null || !e.getMessage().contains("static.media-cdn.example")){
						XappAds.getInstance().getLogglyService().log(AsyncFetcher.class.getName()+t.getStackTrace(), "137", vallelin.sdk.model.Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "Advertisement did not load properly. " + t.getMessage());
					}
				}
				httpErrorReceived = true;

			}
		} finally {
			if (client != null) client.disconnect();
		}

		// Timeout is checked first; a timeout never sets httpErrorReceived.
		if (timedOut) {
			callback.onTimeout();
		} else if (httpErrorReceived) {
			callback.onError(responseCode, errorBody);
		} else {
			AppLog.info(HttpFetchTask.class.getName(),"InputStream-> payload length: " + payload.length);
			callback.onData(payload);
		}
	}



}
