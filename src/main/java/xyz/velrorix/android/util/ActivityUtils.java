/*
 * Decides whether a context can still be used to update UI. It unwraps ContextWrapper layers down
 * to an Activity and checks whether that activity is finishing or destroyed.
 */
package xyz.velrorix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * 页面是否还可以更新界面: Activity 未 finish 且未销毁; 非 Activity 的 Context 只要不为空即可
     */
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Unwrapping stops at an Activity, at a context that is not a wrapper, or at a null or
        // self-referencing base context, so the loop cannot run forever.
        while (!(context instanceof Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != null
                && ((ContextWrapper) context).getBaseContext() != context) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context with no Activity underneath it, such as the Application, counts as alive.
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        // Activity.isDestroyed needs API level 17 or later.
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
