package vallelin.sdk.util;

import android.util.Log;

/**
 * Utility class for logging, customizes android {@link Log} calls.
 * 
 */
public final class AppLog {
    /**
     * Log priorities rise from VERBOSE to ASSERT, and a message is written when level is at or
     * below its priority. By default only errors are written.
     */
    private static int level = Log.ERROR;

    /**
     * Turns all output on or off, whatever the level.
     */
    private static boolean enabled = true;

    /**
     * Logs a verbose message.
     * 
     * @param tag
     *            identifies the source of a log message.
     * @param message
     *            the message to be logged.
     */
    public static void verbose(String tag, String message) {
        if (level <= Log.VERBOSE && enabled)
            Log.v(tag, message);
    }

    /**
     * Configures {@link AppLog}'s behavior.
     * 
     * @param appWantsTheLogsYo
     *            true to enable logging, otherwise, false.
     * @param logLevel
     *            the lowest {@link Log} priority that is written.
     */
    public static void configure(boolean appWantsTheLogsYo, int logLevel) {
        // Any int is accepted. A level above Log.ERROR, such as Log.ASSERT, silences every method
        // here.
        level = logLevel;
        enabled = appWantsTheLogsYo;
    }

    /**
     * Logs a debug message.
     * 
     * @param tag
     *            identifies the source of a log message.
     * @param message
     *            the message to be logged.
     */
    public static void debug(String tag, String message) {
        if (level <= Log.DEBUG && enabled)
            Log.d(tag, message);
    }

    /**
     * Logs an info message.
     * 
     * @param tag
     *            identifies the source of a log message.
     * @param message
     *            the message to be logged.
     */
    public static void info(String tag, String message) {
        if (level <= Log.INFO && enabled)
            Log.i(tag, message);
    }

    /**
     * Logs a warn message.
     * 
     * @param tag
     *            identifies the source of a log message.
     * @param message
     *            the message to be logged.
     */
    public static void warn(String tag, String message) {
        if (level <= Log.WARN && enabled)
            Log.w(tag, message);
    }

    /**
     * Logs an error message.
     * 
     * @param tag
     *            identifies the source of a log message.
     * @param message
     *            the message to be logged.
     */
    public static void error(String tag, String message) {
        // This is the only method that writes at the default level.
        if (level <= Log.ERROR && enabled)
            Log.e(tag, message);
    }
}
