/*
 * Static helpers for reading an HTTP response as text, parsing JSON, opening POST and GET
 * connections, and sending user actions in the background. None of the helpers throw; each catches
 * its own failures, logs them, stores the message in the shared _errMsg and returns null or a
 * default. The open methods hand the response stream to the caller, and getStringFromInput reads
 * it and closes it. Each action method checks connectivity, then starts its own thread that sends
 * one record stamped with the current time in milliseconds.
 */
package com.ixrovex.tdv.rockoftalk.tools;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.rockoftalk.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.rockoftalk.utils.UserHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
  private static final String TAG = HttpUtils.class.getSimpleName();

  /**
   * Holds the message of the most recent failure in any helper; success never clears it, so it can
   * be left over from an earlier call.
   */
  public static String _errMsg;

  /**
   * Milliseconds, used for both the connect timeout and the read timeout, so each phase may wait
   * up to 15 seconds.
   */
  private static final int CONNECTION_TIMEOUT = 15000;


  /**
   * Get a string from the input stream.
   */
  public static String getStringFromInput(InputStream ins) {
    String result = null;

    if (ins != null) {
      StringBuffer Buf = new StringBuffer();

      try {
        // Scanner splits the input on any whitespace and each token is joined back with one space,
        // so "a\n  b" becomes "a b " with a trailing space; an empty stream gives "".
        Scanner rStream = new Scanner(ins);
        while (rStream.hasNext()) {
          String token = rStream.next();
          Buf.append(token);
          Buf.append(" ");
        }
        // Scanner hides read errors from hasNext, so the error is thrown again here; the method
        // then returns null instead of partial text.
        if (rStream.ioException() != null) {
          throw rStream.ioException();
        }

        result = Buf.toString();
      }
      catch (Exception e) {
        e.printStackTrace();
        _errMsg = e.getMessage();
        Log.e("HttpUtils parseJson ", _errMsg);
      }
      finally {
        // The stream is closed whether or not reading failed; any error while closing is ignored.
        try {ins.close();} catch (Exception e2) { }
      }
    }

    return result;
  }

  /**
   * Parse the JSONArray from a string.
   */
  public static JSONArray parseJsonArray(String jString) {
    JSONArray jArray = null;
    try {
      // Malformed input leaves jArray null, and the parser message is kept in _errMsg.
      jArray = new JSONArray(jString);
    } catch (JSONException e) {
      e.printStackTrace();
      _errMsg = e.getMessage();
      Log.e("HttpUtils parseJson ", _errMsg);
    }

    return jArray;
  }

  /**
   * Parse the JSONObject from a string.
   */
  public static JSONObject parseJson(String jString) {
    JSONObject jObject = null;

    try {
      jObject = new JSONObject(jString);
    } catch (JSONException e) {
      e.printStackTrace();
      _errMsg = e.getMessage();
      Log.e("HttpUtils parseJson ", _errMsg);
    }

    return jObject;
  }

  /**
   * Create a HTTP POST from a url address with name-value string pairs.
   */
  public static InputStream openPostURL(String urlString, String pnames[], String pvalues[]) {
    InputStream ins = null;

	  OutputStream outs = null;

	  // Built as name=value pairs joined by "&"; only values are URL-encoded, so names {"a","b"}
	  // with values {"x y","1"} give "a=x+y&b=1". pvalues must have at least as many entries as
	  // pnames.
	  StringBuffer query = new StringBuffer();


	  try {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection ) url.openConnection();
      if (conn == null) {
          _errMsg = "Connection fail!";
		      Log.e("HttpUtils openPostURL ", _errMsg);
          return ins;
      }

		  conn.setDoInput(true);
		  conn.setDoOutput(true);
		  conn.setRequestMethod("POST");
		  conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
		  conn.setConnectTimeout(CONNECTION_TIMEOUT);
		  conn.setReadTimeout(CONNECTION_TIMEOUT);

		  for (int i = 0; i < pnames.length; i++) {
		    if (i != 0)
			  query.append("&");

		    query.append(pnames[i]);
		    query.append("=");
		    query.append(URLEncoder.encode(pvalues[i], "UTF-8"));
      }

      // The body is written before getInputStream, which sends the request and waits for the
      // response; an error status makes it throw, and the method then returns null.
      outs = conn.getOutputStream();
      outs.write(query.toString().getBytes("UTF-8"));
      ins = conn.getInputStream();
    }
    catch (Exception e) {
      e.printStackTrace();
      _errMsg = "Connection fail! " + e.getMessage();
      Log.e("HttpUtils openPostURL exception", _errMsg);
    }
    finally {
      // Closes the request body stream; any exception here, including one raised because no stream
      // was opened, is ignored.
      try {outs.close();} catch (Exception e2) { }
    }

    // The caller owns the returned stream and must close it, for example by passing it to
    // getStringFromInput.
    return ins;
  }

  /**
   * Create a HTTP GET from a url address.
   */
  public static InputStream openGetURL(String urlString) {
    InputStream ins = null;

  	try {
      URL url = new URL(urlString);
      URLConnection conn = url.openConnection();
      if (conn == null) {
        _errMsg = "Connection fail!";
        Log.e("HttpUtils openGetURL ", _errMsg);
      }
      else {
    	conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(CONNECTION_TIMEOUT);
        // With no method set, URLConnection makes a GET request; any connect, read or status
        // failure is caught below and null is returned.
        ins = conn.getInputStream();
    	}
    }
    catch (Exception e) {
      e.printStackTrace();
      _errMsg = "Connection fail! " + e.getMessage();
      Log.e("HttpUtils openGetURL exception", _errMsg);
    }

    return ins;
  }

  /**
   * Get json object value as string. Return null if the value is
   * null, defvalue if it cannot be read.
   */
  static String getJsonString(JSONObject jobject, String kname, String defvalue) {
    String jstring = defvalue;

    try {
      // A JSON null gives null; a missing key makes getString throw, so defvalue is returned, as
      // it is when jobject is null.
      jstring = jobject.isNull(kname) ? null : jobject.getString(kname);
    }
    catch (Exception e) {
      e.printStackTrace();
      _errMsg = e.getMessage();
      Log.e("HttpUtils getJsonString ", _errMsg);
    }

    return jstring;
  }

  public static void createLikeChangeActionRequest (final String likeAction, final String currentNewsId) {
    final Context context = NewsPlayApplication.getInstance().getBaseContext();

    // When the device is offline, the action is dropped without notice.
    if (NewsPlayNetworkManager.isConnected(context)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Send Single Request - likeAction");
            // getTimeInMillis gives epoch milliseconds, so the UTC zone and US locale do not
            // change the value sent.
            RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, currentNewsId, "NEWSARTICLE", likeAction, "article", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
        }
      }).start();
    }
  }

  public static void createSkipActionRequest (final String progress, final String currentNewsId) {
    // Send one skip action to the server on a background thread
    final Context context = NewsPlayApplication.getInstance().getBaseContext();

    if (NewsPlayNetworkManager.isConnected(context)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
            // Unlike the like and bookmark requests, which pass "article" here, this one passes
            // progress in that position.
            RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, currentNewsId,
                "NEWSARTICLE", "Skip", progress, Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
            Log.i(TAG, "send skip to server newsID=" + currentNewsId);
        }
      }).start();
    }
  }

  public static void createBookmarkActionRequest (final String bookmarkAction, final String currentNewsId) {
    final Context context = NewsPlayApplication.getInstance().getBaseContext();

    // Same flow as the like request: check connectivity, then send one bookmark action on a new
    // thread.
    if (NewsPlayNetworkManager.isConnected(context)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          RecordUserActionRequest.sendSingleRequest(UserHelper.getCurrentUser(context).userId, currentNewsId, "NEWSARTICLE", bookmarkAction, "article", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
        }
      }).start();
    }
  }
}
