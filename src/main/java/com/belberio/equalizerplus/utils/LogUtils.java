package com.belberio.equalizerplus.utils;

import android.util.Log;

/**
 * Logs of the application. Info and debug logs are written only in debug; warnings and errors
 * always are. In full stack mode each message starts with the place it was logged from.
 */
public class LogUtils {

    private static boolean isDebug = false;
    private static boolean isDebugFullStack = false;

    /**
     * @param debug            write info and debug logs
     * @param debugFullStack   prefix each message with the class, method and line of its caller
     */
    public static void init(boolean debug, boolean debugFullStack) {
        isDebug = debug;
        isDebugFullStack = debugFullStack;
    }

    public static void logInfo(String tag, String message) {
        if (isDebug) {
            Log.i(tag, format(message));
        }
    }

    public static void logDebug(String tag, String message) {
        if (isDebug) {
            Log.d(tag, format(message));
        }
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, format(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, format(message));
    }

    /**
     * Log.x refuses a null message, so null is written as "null".
     */
    private static String format(String message) {
        String text = String.valueOf(message);
        if (isDebugFullStack) {
            // 0: getStackTrace, 1: format, 2: logXxx, 3: the caller
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack.length > 3) {
                StackTraceElement caller = stack[3];
                text = caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() + " " + text;
            }
        }
        return text;
    }
}
