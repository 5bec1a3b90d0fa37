package com.huawei.a.b;

public abstract class LogUtil {
    private static Logger logger = new Logger();

    public static void d(String tag, String message) {
        logger.log(3, tag, message);
    }

    public static boolean isInfoEnabled() {
        return logger.isLoggable(4);
    }

    public static void i(String tag, String message) {
        logger.log(4, tag, message);
    }

    public static void i(String tag, String format, Object... args) {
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
            w("HiAnalytics_" + tag, message);
        }

    }

    public static void w(String tag, String message) {
        logger.log(5, tag, message);
    }

    public static boolean isWarnEnabled() {
        return logger.isLoggable(5);
    }

    public static void e(String tag, String message) {
        logger.log(6, tag, message);
    }
}
