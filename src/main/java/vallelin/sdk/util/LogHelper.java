package vallelin.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * Utility class for providing convenient wrappers around logging operations.
 * 
 *
 */
public final class LogHelper {

	/**
	 * Logs an error with the given message.
	 * 
	 * @param type the class that is issuing the error.
	 * @param message the error message.
	 */
	public static void logError(Class<?> type,String message) {
        AppLog.error(type.getName(), message);
	}

	/**
	 * Logs an exception with its associated stack trace.
	 * 
	 * @param type the class that is issuing the error.
	 * @param exception the exception.
	 */
	public static void logException(Class<?> type,Throwable exception) {
		// The fully qualified class name becomes the tag, so a null type throws before anything is
		// logged.
		String tag = type.getName();
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The trace, including any cause chain, is rendered to text so it passes through AppLog's
		// level and enabled checks.
		exception.printStackTrace(printWriter); // stack trace as a string
		printWriter.flush();
		AppLog.error(tag, stringWriter.toString());
	}
}
