/*
 * Static logging front end that sends every call to one shared Logger, which decides by level
 * whether anything is written.
 */
package com.huawei.a.b;

import android.util.Log;

public abstract class LogUtil {
    private static Logger logger = new Logger();

    public static void d(String tag, String message) {
        logger.log(Log.DEBUG, tag, message);
    }

    public static boolean isInfoEnabled() {
        return logger.isLoggable(Log.INFO);
    }

    public static void i(String tag, String message) {
        logger.log(Log.INFO, tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        // Checking the level first skips String.format when info output is off; a null format logs
        // nothing.
        if (isInfoEnabled()) {
            if (format == null) {
                return;
            }

            i(tag, String.format(format, args));
        }

    }

    public static void w(String tag, String format, Object... args) {
        if (isWarnEnabled()) {
            if (format == null) {
                return;
            }

            String message = String.format(format, args);
            // Only this formatted overload prefixes the tag; w(tag, message) passes the tag
            // unchanged.
            w("HiAnalytics_" + tag, message);
        }

    }

    public static void w(String tag, String message) {
        logger.log(Log.WARN, tag, message);
    }

    public static boolean isWarnEnabled() {
        return logger.isLoggable(Log.WARN);
    }

    public static void e(String tag, String message) {
        logger.log(Log.ERROR, tag, message);
    }
}
