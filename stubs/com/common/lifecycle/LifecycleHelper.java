// Stand-in for the in-house com.common.lifecycle.LifecycleHelper (its source is not in the project):
// keeps the activities bound to it while they live, through com.common.activity.ActivityRegistry.
package com.common.lifecycle;

import android.app.Activity;

import com.common.activity.ActivityRegistry;

public class LifecycleHelper {

    /** Tracks the activity until it is destroyed. */
    public static void bind(Activity activity) {
        ActivityRegistry.register(activity);
    }
}
