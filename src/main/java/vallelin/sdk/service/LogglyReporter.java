package vallelin.sdk.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vallelin.sdk.XappAds;
import vallelin.sdk.util.AppLog;
import vallelin.sdk.util.ThreadPool;

/**
 * Queues error reports for Loggly on a pool of six threads.
 */
public class LogglyReporter {

	private static boolean enabled = true;
	public static int timeout	= 30000;
	public static List<NameValuePair> params = new CopyOnWriteArrayList<NameValuePair>();
	static String logLevel = "DEBUG";
	static String logglyUrl = "https://logs-01.loggly.com/inputs/YOUR_LOGGLY_TOKEN/tag/Android";
	static String noneMarker = "<NONE>";
	static int retriesLeft = 3;

	public LogglyReporter(){
		// executor is static, so each new reporter replaces the pool used by every reporter and by
		// NetworkChangeReceiver.
		executor = new ThreadPool(6,6,500L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
	public String tag = LogglyReporter.class.getName();;
	public static ThreadPool executor;

	/**
	 * Before posting, stamps the code and description on the current ad session's result. A failure
	 * there, such as a missing session, is only logged and the report continues.
	 */
	public final void log(String errorMessage, String line, int errorCode, String errorDesc){
		LogglyReporter.params.add(new BasicNameValuePair("Log_Level", "ERROR"));

		int requestTimeout = timeout;

		try{
			XappAds.getInstance().getAdDirector().session.getResult().setErrorCode(errorCode);
			XappAds.getInstance().getAdDirector().session.getResult().setErrorMessage(errorDesc);
		} catch(Exception e){
			AppLog.debug(tag, "Failed to log error: " + errorCode + errorDesc);
		}
		// Posting happens only when the state manager is not paused. The result fields above are set
		// either way.
		if(!XappAds.getInstance().getXappStateManager().isPaused()) {
			LogPoster poster = new LogPoster(requestTimeout);
			LogglyReporter.params.add(new BasicNameValuePair("Message", errorDesc));
			LogglyReporter.params.add(new BasicNameValuePair("Error",errorMessage));
			LogglyReporter.params.add(new BasicNameValuePair("Line", line));
			LogglyReporter.params.add(new BasicNameValuePair("ErrorCode",String.valueOf( errorCode)));
			// params is static and shared. The poster reads the list when it runs, not as it was
			// at this call.
			executor.execute(poster);
		}
	}


}
