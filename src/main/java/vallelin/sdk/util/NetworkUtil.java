/*
 * Performs blocking HTTP requests through HttpURLConnection and returns response bodies as bytes
 * or UTF-8 strings. postForString and fetchBytes both funnel into doRequest, which validates the
 * URL, picks timeouts from the URL's text, writes any POST body, and reads the body from the error
 * stream for 4xx and 5xx codes. downloadAsync wraps a fetch in a DownloadTask on the shared pool,
 * whose adapter writes the bytes to a temp file in the app's files directory before calling back.
 * Failures are thrown as the value returned by Error.handle.
 */
package vallelin.sdk.util;

import android.webkit.URLUtil;

import com.wordnik.client.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.model.Error;

/**
 * Utility class for network (Rest) operations.
 * 
 */
public final class NetworkUtil {

	private static String charset = "UTF-8";

	private static String contentType = "application/json";
	
	/**
	 * Default timeouts in milliseconds, 20000 to connect and 15000 to read, used for URLs that
	 * contain neither initialize nor ad_request.
	 */
	private static int connectTimeout = 20 * 1000;
	
	private static int readTimeout = 15 * 1000;
	
	private static int longTimeout = 30 * 1000;
	
	/**
	 * Five core and five maximum threads with an unbounded queue, so extra downloads wait in the
	 * queue rather than adding threads.
	 */
	private static ThreadPool executor = new ThreadPool(5, 5, 700, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * A null object gives null rather than the JSON literal; serializer failures are rethrown
     * through Error.handle with the exception message.
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            if(object != null) {
                json = JsonUtil.getJsonMapper().writeValueAsString(object);
            }
        }
        catch(Exception e) {
            throw Error.handle(Error.ERROR_CODE_AD_REQUEST,"Failure reason unknown. " + e.getMessage());
        }
        return json;
    }
	
    public static String postForString(String url,String body) {
        // A null body is rejected before any connection; the request is sent as a POST with the
        // JSON content type.
        if(body == null) throw new IllegalArgumentException("Body arguement must not be null.");
    	String responseString = null;
    	try {
    	    byte[] responseData = doRequest(url, contentType, body, true);        
    	    // Decodes with the UTF-8 charset field; if that charset were unsupported, the method
    	    // returns null.
    	    responseString = new String(responseData,charset);
    	} catch(UnsupportedEncodingException e) {
    		//don't do anything, this should never happen
    	}
    	return responseString;
    }
    
    /**
     * Builds a short text such as "ResponseCode: 404", or "ResponseCode: -1" when no code could be
     * read, for error messages.
     */
    private static String describeResponse(HttpURLConnection urlConnection) {
        StringBuilder builder = new StringBuilder();
    	int responseCode = getResponseCode(urlConnection);
    	builder.append("ResponseCode: ").append(responseCode);
    	return builder.toString();
    }
	    
	/**
	 * Returns at once; the callback later runs on a pool thread and gets either the temp file or
	 * an Error.
	 */
	public static void downloadAsync(String url,Callback<File> callback) {
		DownloadListener listener = new DownloadCallbackAdapter(callback,url);
	    Runnable task = new DownloadTask(url,listener);
	    executor.execute(task);
	}
	
	// downloads a resource as bytes.
    public static byte[] fetchBytes(String url) {
        // Request with no content type and no body, so nothing is written to the connection.
        return doRequest(url, null, null, false);
    }
	
	/**
	 * Does a request for a given URL and returns the response bytes.
	 * 
	 * @param location
	 *            The URL to make the connection to
	 * @param contentType
	 *            The content type of the data being posted, or null
	 * @param postdata
	 *            the data to post to the url or null
	 * @param isPost
	 *            whether the connection is used for output
	 * @return the response bytes from the server
	 */
	private static byte[] doRequest(String location, String contentType, String postdata,boolean isPost) {
		HttpURLConnection urlConnection = null;			
		// The check sits before the try, so an invalid URL throws without opening or disconnecting
		// any connection.
		if (URLUtil.isValidUrl(location) == false) 
			throw Error.handle(Error.ERROR_CODE_AD_REQUEST_NETWORK_ERROR,"Network error on the current request. Invalid URL in doRequest. " + location);
		try {
			urlConnection = (HttpURLConnection) new URL(location).openConnection();
			urlConnection.setDoOutput(isPost);
			urlConnection.setRequestProperty("Accept-Charset", charset);
	
			if (contentType != null)
				urlConnection.setRequestProperty("Content-Type", contentType);			
			
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			// initialize and ad requests take their timeouts from the state manager
			if(location.contains("initialize"))
			{
				urlConnection.setConnectTimeout(XappAds.getInstance().getXappStateManager().getInitializeTimeout());
			    urlConnection.setReadTimeout(XappAds.getInstance().getXappStateManager().getInitializeTimeout());
			}
			else if (location.contains("ad_request"))
			{
			    urlConnection.setConnectTimeout(XappAds.getInstance().getXappStateManager().getAdRequestTimeout());
			    urlConnection.setReadTimeout(XappAds.getInstance().getXappStateManager().getAdRequestTimeout());
			}
			else
			{
			    urlConnection.setConnectTimeout(connectTimeout);
			    urlConnection.setReadTimeout(readTimeout);
			}
			// The body is written only for a POST with a non-null body, and the stream is closed
			// in finally, ignoring a close failure, before the response code is read.
			if (isPost & postdata != null) {
				OutputStream output = null;
				try {
					output = urlConnection.getOutputStream();
					output.write(postdata.getBytes(charset));
				} finally {
					if (output != null)
						try {
							output.close();
						} catch (IOException logOrIgnore) {
						}
				}
			}
			// A code of -1 means it could not be read, which takes the normal input-stream path
			// below.
			int responseCode = getResponseCode(urlConnection);
			InputStream inputStream;
			
			// error responses are still read, from the error stream
			if(responseCode >= 400 && responseCode <= 599){
			    // The error is reported without throwing, so the server's error body can still be
			    // returned to the caller; only a missing error stream throws.
			    Error.handle(Error.ERROR_CODE_AD_REQUEST_NETWORK_ERROR,"Error code in server response: " + responseCode);
			    inputStream = urlConnection.getErrorStream();
			    if (inputStream == null)
			        throw Error.handle(Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, "Failure reason unknown. " + describeResponse(urlConnection));
			}
			else {
				inputStream = urlConnection.getInputStream();
			}
			
            // The whole body is held in memory; StreamUtil throws a RuntimeException if it runs
            // out of memory.
            byte[] response = StreamUtil.readBytes(inputStream);
            inputStream.close();
            return response;
	    }
	    catch(MalformedURLException e) {
	        // Both IO failures are rethrown with the response code in the message, which is -1 if
	        // the connection never produced one.
	        throw Error.handle(Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, e,"Failure reason unknown. " + describeResponse(urlConnection));
	    }
		catch(IOException e) {
			throw Error.handle(Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, e, "Failure reason unknown. " + describeResponse(urlConnection));
		}
	    finally {
			// Runs on success and on every exception thrown after the connection was opened.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
	
	/**
	 * Swallows any exception and returns -1, so building an error message never throws itself.
	 */
	private static int getResponseCode(HttpURLConnection urlConnection) {
	       int responseCode = -1;
	       try {
	           responseCode = urlConnection.getResponseCode();
	       }
	       catch(Exception e) {

	       }		
	       return responseCode;  
	}
		
	static File saveToTempFile(byte[] bytes) {		
		try {
			String uuid = UUID.randomUUID().toString();
			// The name is a random UUID prefix with the .xapp suffix, created in the app's private
			// files directory; nothing here deletes it.
			File file = File.createTempFile(uuid, ".xapp", XappAds.getInstance().getApplicationContext().getFilesDir());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytes);
			} finally {
				// Closes the stream even if the write fails; an IOException from either is
				// rethrown via Error.handle.
				fos.close();
			}
			return file;
		} catch (IOException e) {
			throw Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR,"Ad audio resource failed on prepare to play. IOException: " + e.getMessage());
		}		
	}
	
	public static boolean isValidUrl(String url) {		
		return URLUtil.isValidUrl(url);
	}
}
