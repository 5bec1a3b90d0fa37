package com.velrorix.lib.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * PLACEHOLDER in branch h-net only (so ToastErrorHandler compiles); the lead takes the toast helper's version.
 */
public class AppToast {
    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
