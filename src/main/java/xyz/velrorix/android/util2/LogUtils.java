/*
 * Gates debug and info logging behind static flags and trims each message before handing it to
 * android.util.Log.
 */
package xyz.velrorix.android.util2;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    private static boolean traceEnabled = true;
    private static boolean debugEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean errorEnabled = true;

    /**
     * 日志输出配置
     */
    public static void setLoggingEnabled(boolean enabled) {
        // Only disabling is acted on: passing true leaves every flag as it is, so this method
        // cannot turn logging back on.
        if(!enabled) {
            traceEnabled = false;
            debugEnabled = false;
            warnEnabled = false;
            infoEnabled = false;
            errorEnabled = false;
        }
    }

    public static void debug(String tag, String content) {
        if(debugEnabled) {
            Log.d(tag, truncate(content));
        }
    }

    public static void info(String tag, String content) {
        if(infoEnabled) {
            Log.i(tag, truncate(content));
        }
    }

    /**
     * Null or empty input becomes an empty string, and longer text keeps its first 3000
     * characters; a 5000-character message logs characters 0 to 2999.
     */
    private static String truncate(String content) {
        if(TextUtils.isEmpty(content)) {
            return "";
        }
        if(content.length() > 3000) {
            return content.substring(0, 3000);
        } else {
            return content;
        }
    }

}
