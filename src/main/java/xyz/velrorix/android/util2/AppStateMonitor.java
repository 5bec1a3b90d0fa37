/*
 * Tracks whether the app is in the foreground by counting started and stopped activities across
 * the whole application, and tells listeners when that state flips. init registers one shared
 * instance with the Application taken from AppContextHolder, so AppContextHolder.init must run
 * first. setLaunchActivity must be called before the first activity starts to take effect.
 * foreground starts false.
 */
package xyz.velrorix.android.util2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听应用前后台切换
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static AppStateMonitor instance;

    /**
     * The copy-on-write list lets a listener be added while a notification loop is iterating.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * When null, it matches no activity, so every first start reports foreground.
     */
    private Class<? extends Activity> launchActivity;
    private int startedCount;
    /**
     * Last known state. notifyState drops calls that repeat it, so listeners hear only changes.
     */
    private boolean foreground;

    public interface StateListener {
        void onStateChanged(boolean isForeground);
    }

    public static void init() {
        if (instance == null) {
            instance = new AppStateMonitor();
            ((Application) AppContextHolder.getContext()).registerActivityLifecycleCallbacks(instance);
        }
    }

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public void setLaunchActivity(Class<? extends Activity> launchActivity) {
        this.launchActivity = launchActivity;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    private void notifyState(boolean isForeground) {
        if (foreground == isForeground) {
            return;
        }
        foreground = isForeground;
        for (StateListener listener : listeners) {
            listener.onStateChanged(isForeground);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // 启动页打开时属于冷启动, 不算作回到前台
        if (startedCount == 1 && !activity.getClass().equals(launchActivity)) {
            notifyState(true);
        } else if (startedCount == 1) {
            foreground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when more stops than starts have been
        // seen.
        if (startedCount > 0) {
            startedCount--;
        }
        // notifyState ignores this if the state is already background.
        if (startedCount == 0) {
            notifyState(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
