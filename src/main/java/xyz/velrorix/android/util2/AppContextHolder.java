/*
 * Static holder for the application context. init fills it, and any code can then read it through
 * getContext.
 */
package xyz.velrorix.android.util2;

import android.app.Application;
import android.content.Context;

/**
 * 持有 Application 的 Context, 在 attachBaseContext 中初始化
 */
public class AppContextHolder {
    private static Application application;
    private static Context baseContext;

    public static void init(Application app, Context base) {
        application = app;
        baseContext = base;
    }

    public static Context getContext() {
        // Prefers the Application and falls back to the base context. Before init runs, it returns
        // null.
        return application != null ? application : baseContext;
    }
}
