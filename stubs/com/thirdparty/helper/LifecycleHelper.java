// Stand-in for the in-house com.thirdparty.helper.LifecycleHelper (its source is not in the project):
// keeps the activities attached to it while they live, dropping each one when it is destroyed
// (Application.ActivityLifecycleCallbacks).
package com.thirdparty.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LifecycleHelper {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static boolean callbacksRegistered;

    /** Tracks the activity until it is destroyed; the callers pass no flags (0) and no view (null), and neither changes anything here. */
    public static void attach(Activity activity, int flags, View view) {
        if (!callbacksRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ACTIVITIES.remove(activity);
                }
            });
            callbacksRegistered = true;
        }
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }
}
