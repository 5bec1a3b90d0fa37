// Stand-in for RongCloud IMKit's io.rong.imkit.utils.SystemUtils (SDK not served here): is the app in the background.
package io.rong.imkit.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
    /** True unless this app's process is foreground (or visible) by the ActivityManager. */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return true;
    }
}
