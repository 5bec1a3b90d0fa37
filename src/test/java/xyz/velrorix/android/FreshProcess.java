package xyz.velrorix.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each test starts the app as a new process would, but classes outside Android's own framework keep their static
 * state for the whole JVM. The support library's LocalBroadcastManager is one per process: dropped here, before each
 * test's application is created, so that receivers which earlier tests' applications and activities registered don't
 * hear this test's broadcasts. (Registered in META-INF/services.)
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = Class.forName("android.support.v4.content.LocalBroadcastManager", true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
