// Stand-in for the in-house com.thirdparty.helper.LifecycleHelper (its source is not in the project):
// keeps the activities attached to it while they live, through com.common.activity.ActivityRegistry.
package com.thirdparty.helper;

import android.app.Activity;
import android.view.View;

import com.common.activity.ActivityRegistry;

public class LifecycleHelper {

    /** Tracks the activity until it is destroyed; the callers pass no flags (0) and no view (null), and neither changes anything here. */
    public static void attach(Activity activity, int flags, View view) {
        ActivityRegistry.register(activity);
    }
}
