package vallelin.sdk.model;

import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.service.LogPoster;
import vallelin.sdk.service.LogglyReporter;
import vallelin.sdk.util.AppLog;

/**
 * Class for representing errors in the SDK
 */
public class Error extends RuntimeException {

    /**
     * Domain string for errors raised by this SDK.
     */
    public static final String ERROR_DOMAIN = "com.example.ads";

    /**
     * Most reasons end with a space, so toString can append throwable text after them. AD_NULL has
     * none.
     */
    public static final String ERROR_FAILURE_REASON_AD_ALREADY_PLAYING = "Advertisement already in playback, cannot start another. ";

    public static final String ERROR_FAILURE_REASON_AD_CANCELLED = "Advertisement cancel requested. ";

    public static final String ERROR_FAILURE_REASON_AD_LOAD_ERROR = "Advertisement did not load properly. ";

    public static final String ERROR_FAILURE_REASON_AD_LOAD_TIMEOUT = "Ad resource load timed out due to bad network. ";

    public static final String ERROR_FAILURE_REASON_AD_NULL = "Advertisement was null";

    public static final String ERROR_FAILURE_REASON_AD_REQUEST_TIMEOUT = "Ad Request timed out due to bad network. ";

    public static final String ERROR_FAILURE_REASON_AD_TYPE_NOT_DEFINED = "Ad type is not defined. ";

    public static final String ERROR_FAILURE_REASON_AUDIOFOCUS_REQUEST_FAILED = "XappAds request for audiofocus was denied, cannot play ad at this time, try again later. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_FAILED_ON_PREPARE_TO_PLAY = "Ad audio resource failed on prepare to play. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_INPUT_NOT_AVAILABLE = "Input not currently available, cannot make ad request of type XappAd at this time. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_PLAYBACK_ERROR = "An error occured when isPlaying audio. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_SESSION_CATEGORY_WOULD_NOT_SET = "The audio session category would not set correctly. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_SESSION_MODE_WOULD_NOT_SET = "The audio session mode would not set correctly. ";

    public static final String ERROR_FAILURE_REASON_AUDIO_SESSION_WOULD_NOT_ACTIVATE = "The audio session would not activate. ";

    public static final String ERROR_FAILURE_REASON_DEVICE_CANNOT_HANDLE_AD_ACTIONS = "The device cannot handle some actions associated with the ad. ";

    public static final String ERROR_FAILURE_REASON_DEVICE_IN_PHONE_CALL = "Device currently in an active phone call. ";

    public static final String ERROR_FAILURE_REASON_FAILED_AD_REQUEST = "Ad Request failed to return a valid advertisement. ";

    public static final String ERROR_FAILURE_REASON_GRAMMAR_DATA_NOT_AVAILABLE = "Custom grammar data not available. ";

    public static final String ERROR_FAILURE_REASON_IMAGE_LOAD_ERROR = "Error loading advertisement image. ";

    public static final String ERROR_FAILURE_REASON_INTERNAL_LOGIC = "Internal logic error. ";

    public static final String ERROR_FAILURE_REASON_INVALID_PARAMETER = "XappAds failed to start due to invalid parameter. ";

    public static final String ERROR_FAILURE_REASON_MICROPHONE_USE_NOT_PERMITTED = "Use of microphone is not permitted, cannot make ad request of type XappAd at this time. ";

    public static final String ERROR_FAILURE_REASON_MORE_INFO_AUDIO_LOAD_ERROR = "Error loading more info audio. ";

    public static final String ERROR_FAILURE_REASON_NETWORK_ERROR = "Network error on the current request. ";

    public static final String ERROR_FAILURE_REASON_NO_INPUT_ON_DEVICE = "Device does not have a way to input audio. ";

    public static final String ERROR_FAILURE_REASON_NO_INTERNET_CONNECTION = "No internet connection. ";

    public static final String ERROR_FAILURE_REASON_PLUGIN_NOT_STARTED = "The plugin is not started and must be for the requested action. ";

    public static final String ERROR_FAILURE_REASON_RECOGNITION_AUTHORIZATION = "Speech recogntion authorization failed. ";

    public static final String ERROR_FAILURE_REASON_RECOGNITION_ERROR = "Speech Recognition failed. ";

    public static final String ERROR_FAILURE_REASON_RETRIES_EXCEEDED = "The number of retries exceeded for the current request. ";

    public static final String ERROR_FAILURE_REASON_SESSION_KEY_DOES_NOT_EXIST = "Session key does not exist. ";

    public static final String ERROR_FAILURE_REASON_SESSION_START_TIMEOUT = "The session start request timed out due to bad network. ";

    public static final String ERROR_FAILURE_REASON_SPEECH_RATE_LIMIT_EXCEEDED = "The rate limit on the speech recognition is exceeded. ";

    public static final String ERROR_FAILURE_REASON_UNKNOWN = "Failure reason unknown. ";

    public static final String ERROR_FAILURE_REASON_UNSUPORTED_OS_VERSION = "This version of Android is not supported for Ad Playback, please use 2.3 and above. ";

    // Error Codes
    public static final int ERROR_CODE_UNSPECIFIED = 3000;
    /**
     * The codes run consecutively from 3000 to 3016. AdResult uses -99 to mean no code was set.
     */
    public static final int ERROR_CODE_SESSION_START = 3001;
    public static final int ERROR_CODE_SESSION_START_NETWORK_ERROR = 3002;
    public static final int ERROR_CODE_SESSION_START_NETWORK_TIMEOUT = 3003;
    public static final int ERROR_CODE_SESSION_START_INVALID_REQUEST = 3004;
    public static final int ERROR_CODE_AD_REQUEST = 3005;
    public static final int ERROR_CODE_AD_REQUEST_NETWORK_ERROR = 3006;
    public static final int ERROR_CODE_AD_REQUEST_NETWORK_TIMEOUT = 3007;
    public static final int ERROR_CODE_AD_REQUEST_INVALID_REQUEST = 3008;
    public static final int ERROR_CODE_AD_RESOURCE_LOAD_ERROR = 3009;
    public static final int ERROR_CODE_AD_PLAYBACK = 3010;
    public static final int ERROR_CODE_AUDIO_SESSION = 3011;
    public static final int ERROR_CODE_SPEECH_RECOGNITION = 3012;
    public static final int ERROR_CODE_SPEECH_RECOGNITION_NETWORK_ERROR = 3013;
    public static final int ERROR_CODE_SPEECH_RECOGNITION_NETWORK_TIMEOUT = 3014;
    public static final int ERROR_CODE_CANCEL = 3015;
    public static final int ERROR_CODE_AD_RESPONSE = 3016;
    /**
     * All fields except tag are final and set once in a constructor. The first constructor leaves
     * tag empty.
     */
    private final int code;
    private final String description;
    private final String failureReason;
    private final Throwable throwable;
    private String tag = "";

    /**
     * Creates an error with the specified code, message, and failure reason.
     *
     * @param errorCode     The error code as defined by the
     *                      Error class.
     * @param message       The description of the error.
     * @param failureReason Defines the reason for the failure, if available.
     *
     */
    public Error(final int errorCode, final String message, final String failureReason) {
        // super() passes no message, so getMessage() returns null. The text lives in description
        // and failureReason.
        super();
        description = message;
        code = errorCode;
        this.failureReason = failureReason;
        throwable = null;
    }

    /**
     * Creates an error with the specified tag, code, and failure reason.
     *
     * @param logTag        The tag indicating where the error occurred.
     * @param errorCode     The error code as defined by the
     *                      Error class.
     * @param failureReason Defines the reason for the failure, if available.
     *
     */
    public Error(final String logTag, final int errorCode, final String failureReason) {
        super();
        tag = logTag;
        // The description is empty rather than null when no message is given.
        description = "";
        code = errorCode;
        this.failureReason = failureReason;
        throwable = null;
    }

    /**
     * Creates an error with the specified tag, code, message, and failure reason.
     *
     * @param logTag        The tag indicating where the error occurred.
     * @param errorCode     The error code as defined by the
     *                      Error class.
     * @param message       The description of the error.
     * @param failureReason Defines the reason for the failure, if available.
     *
     */
    public Error(final String logTag, final int errorCode, final String message, final String failureReason) {
        super();
        tag = logTag;
        description = message;
        code = errorCode;
        this.failureReason = failureReason;
        throwable = null;
    }

    /**
     * Creates an error with the specified tag, code, throwable, and failure reason.
     *
     * @param logTag        The tag indicating where the error occurred.
     * @param errorCode     The error code as defined by the
     *                      Error class.
     * @param e             The exception associated with the error.
     * @param failureReason Defines the reason for the failure, if available.
     *
     */
    public Error(final String logTag, final int errorCode, final Throwable e, final String failureReason) {
        super();
        tag = logTag;
        description = "";
        code = errorCode;
        this.failureReason = failureReason;
        throwable = e;
    }

    /**
     * Returns the class and method name in the format of:
     * "class_name-method_name"
     *
     * @param offset return the method that is currently being called at the offset level
     */
    private static String getClassAndMethod(int offset) {
        // Adds one to skip this method's own frame. A depth past the end of the stack gives an
        // empty tag.
        offset += 1;
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();

        if (offset >= stackTraces.length) {
            return "";
        }

        // Class name and function name
        return stackTraces[offset].getClassName()
                + "-" + stackTraces[offset].getMethodName();
    }

    /**
     * Creates (AND LOGS) an error using the current thread stack to determine the calling class and method
     *
     * @param errorCode
     * @param failReason
     *
     * @return
     */
    public static Error handle(final int errorCode, final String failReason) {
        // Every overload passes stackLevel 1, so the tag names the code that called the overload.
        return handle(errorCode, null, failReason, 1);
    }

    /**
     * Creates (AND LOGS) an error using the current thread stack to determine the calling class and method
     *
     * @param errorCode
     *
     * @return
     */
    public static Error handle(final int errorCode, final Throwable throwable) {
        return handle(errorCode, throwable, null, 1);
    }

    /**
     * Creates (AND LOGS) an error using the current thread stack to determine the calling class and method
     *
     * @param errorCode
     * @param throwable
     * @param failReason
     *
     * @return
     */
    public static Error handle(final int errorCode, final Throwable throwable, final String failReason) {
        return handle(errorCode, throwable, failReason, 1);
    }

    /**
     * Creates (AND LOGS) an error using the current thread stack to determine the calling class and method
     *
     * @param errorCode
     * @param throwable
     * @param failReason
     * @param stackLevel
     *
     * @return
     */
    public static Error handle(final int errorCode, final Throwable throwable, final String failReason, final int stackLevel) {

        final Error error;

        // An existing Error is returned unchanged and not logged again, and errorCode and
        // failReason are ignored. A null throwable fails instanceof and builds a new Error.
        if (throwable instanceof Error) {
            error = (Error) throwable;
        } else {
            // Adding 3 steps past the stack lookup and the handle frames. Any change to the call
            // chain between a caller and here shifts which method the tag names.
            error = new Error(getClassAndMethod(stackLevel + 3), errorCode, throwable, failReason);

            // Log
            log(error);
        }

        return error;
    }

    private static void log(final Error error) {
        LogglyReporter reporter = XappAds.getInstance().getLogglyService();
        final String message = Log.getStackTraceString(error);
        final String tag = error.getTag();
        final int code = error.getCode();

        // Record the error on the current ad session's result; this fails when there is none
        try {
            // Any null along this chain throws and is caught, so the error is still posted and
            // logged when no ad session exists.
            XappAds.getInstance().getAdDirector().session.getResult().setErrorCode(code);
            XappAds.getInstance().getAdDirector().session.getResult().setErrorMessage(message);
        } catch (final Exception ex) {
            AppLog.debug(reporter.tag, "Failed to log error: " + code + message);
        }

        final boolean paused = XappAds.getInstance().getXappStateManager().isPaused();

        // The remote post is skipped while paused. The local AppLog line below runs either way.
        if (!paused) {
            final LogPoster poster = new LogPoster(LogglyReporter.timeout);

            // The three pairs are appended to the reporter's shared static list before the poster
            // is executed.
            LogglyReporter.params.add(new BasicNameValuePair("Tag", tag));
            LogglyReporter.params.add(new BasicNameValuePair("Message", message));
            LogglyReporter.params.add(new BasicNameValuePair("ErrorCode", String.valueOf(code)));
            LogglyReporter.executor.execute(poster);
        }
        // Log the error
        AppLog.error(error.getTag(), code + " " + message + Log.getStackTraceString(error.getThrowable()));
    }

    /**
     * Calls the given callback, if defined, with this error.
     *
     * @param callback the callback to call with the error.
     */
    public void call(final Callback<?> callback) {
        // If the callback is not null
        if (callback != null) {
            // Call the error information
            callback.onError(this);
        }
    }

    /**
     * Gets XappAds Error Code.
     *
     * @return the XappAds Error Code
     */
    public int getCode() {
        return code;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the failure reason code.
     *
     * @return the reason for failure, if defined
     */
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * Gets the log tag.
     *
     * @return the tag indicating where the error occurred.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Gets the Throwable
     *
     * @return the error throwable
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Returns an empty string when neither a reason nor a throwable is set. The description
        // and code are never included.
        String string = "";

        if (getFailureReason() != null) {
            string += getFailureReason();
        }

        if (getThrowable() != null) {
            string += getThrowable().getMessage() + Log.getStackTraceString(getThrowable());
        }

        return string;
    }
}
