/*
 * Receives Activity lifecycle events from the Application and passes onActivityCreated to each
 * registered callback, in the order the callbacks were added. The other lifecycle events are
 * ignored. Callbacks are added through a Registration, and install() then registers the dispatcher
 * with the Application set earlier through setApplication. The Application is static, shared by
 * every dispatcher, and must be set before install(), because a null application makes install()
 * throw a NullPointerException.
 */
package xyz.velrorix.android.fragment.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.velrorix.android.fragment.callback.ActivityCallbacks.ActivityCreatedCallback;
import xyz.velrorix.android.fragment.callback.FragmentCallbackMarker;

/**
 * 把 Application 的 Activity 生命周期回调分发给注册的回调
 */
public class ActivityDispatcher implements Application.ActivityLifecycleCallbacks, FragmentCallbackMarker {
    private static Application application;

    /**
     * A CopyOnWriteArrayList lets callbacks be added while onActivityCreated is iterating, without
     * a ConcurrentModificationException. The running loop keeps the snapshot it started with.
     */
    private final List<ActivityCreatedCallback> createdCallbacks = new CopyOnWriteArrayList<>();

    public static void setApplication(Application app) {
        application = app;
    }

    public Registration registration() {
        return new Registration();
    }

    public class Registration {
        public Registration addCreatedCallback(ActivityCreatedCallback callback) {
            createdCallbacks.add(callback);
            return this;
        }

        public FragmentCallbackMarker install() {
            // Calling install() again registers the same dispatcher again, so each callback would
            // then run once per registration.
            application.registerActivityLifecycleCallbacks(ActivityDispatcher.this);
            return ActivityDispatcher.this;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityCreatedCallback callback : createdCallbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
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
    }
}
