// Stand-in for microlog4android (com.google.code.microlog4android.LoggerFactory), which no registry
// serves: hands out loggers onto android.util.Log.
package com.google.code.microlog4android;

public class LoggerFactory {

    private static final String DEFAULT_NAME = "microlog";

    /** The logger of the calling class, named after it. */
    public static Logger getLogger() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = DEFAULT_NAME;
        if (stack.length > 1) {
            String className = stack[1].getClassName();
            name = className.substring(className.lastIndexOf('.') + 1);
        }
        return new Logger(name);
    }
}
