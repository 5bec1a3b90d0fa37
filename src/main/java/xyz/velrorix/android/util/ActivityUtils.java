package xyz.velrorix.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * PLACEHOLDER in branch h-net only (so ToastErrorHandler compiles); the lead takes the util helper's version.
 */
public class ActivityUtils {
    public static boolean isContextAlive(Context context) {
        return !(context instanceof Activity) || (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed());
    }
}
