/*
 * A single static entry point that passes the Application to ActivityDispatcher and then installs
 * the FragmentDispatcher singleton, in that order.
 */
package xyz.velrorix.android.lifecycle;

import android.app.Application;

import xyz.velrorix.android.fragment.dispatch.ActivityDispatcher;
import xyz.velrorix.android.fragment.dispatch.FragmentDispatcher;

/**
 * 在 Application 中安装 Activity / Fragment 生命周期分发
 */
public class LifecycleHelper {

    public static void register(Application application) {
        ActivityDispatcher.setApplication(application);
        FragmentDispatcher.getInstance().install();
    }
}
