/*
 * Static logging front that forwards each call to a replaceable Logger instance. That instance
 * filters by its level before writing to the Android log, with tags prefixed "PCL:". Subclasses
 * can override the print methods and be put in place with install.
 */
package app.log;

import android.util.Log;

import java.util.Objects;

public class Logger {

    private static Logger instance = new Logger();
    // Own levels: 1 debug, 2 warn, 3 error; messages below the level are dropped.
    protected int level;

    protected Logger() {
        // Starting at 3, only error messages are printed until setLevel lowers the level.
        level = 3;
    }

    public static void debug(String tag, String message) {
        instance.printDebug(tag, message);
    }

    public static void error(String tag, String message, Throwable tr) {
        instance.printError(tag, message, tr);
    }

    /**
     * The new logger takes over the current level before it replaces the instance, so a level set
     * earlier survives the swap.
     */
    public static void install(Logger logger) {
        Objects.requireNonNull(logger, "Cannot install null logger.");
        logger.applyLevel(instance.level);
        instance = logger;
    }

    public static void setLevel(int level) {
        instance.applyLevel(level);
    }

    public static void warn(String tag, String message) {
        instance.printWarn(tag, message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable tr) {
        instance.printWarnWithThrowable(tag, message, tr);
    }

    protected void printDebug(String tag, String message) {
        if (level <= 1) {
            Log.d("PCL:" + tag, message);
        }
    }

    protected void printError(String tag, String message, Throwable tr) {
        // Errors print at any level up to 3; a level above 3 silences every message.
        if (level <= 3) {
            Log.e("PCL:" + tag, message, tr);
        }
    }

    protected void applyLevel(int newLevel) {
        level = newLevel;
    }

    protected void printWarn(String tag, String message) {
        if (level <= 2) {
            Log.w("PCL:" + tag, message);
        }
    }

    protected void printWarnWithThrowable(String tag, String message, Throwable tr) {
        if (level <= 2) {
            Log.w("PCL:" + tag, message, tr);
        }
    }
}
