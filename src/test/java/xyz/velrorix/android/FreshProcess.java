package xyz.velrorix.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each test starts the app as a new process would, but classes outside Android's own framework keep their static
 * state for the whole JVM. The support library's LocalBroadcastManager and the IM kit's EventBus are one per process:
 * dropped (the bus's subscribers) here, before each test's application is created, so that receivers and subscribers
 * which earlier tests' applications and screens registered don't hear this test's broadcasts and events.
 * (Registered in META-INF/services.)
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = Class.forName("android.support.v4.content.LocalBroadcastManager", true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // the bus is made on the main looper: before the first test's there is none, and no bus to clear
            if (Class.forName("android.os.Looper", true, loader).getMethod("getMainLooper").invoke(null) != null) {
                Class<?> bus = Class.forName("io.rong.eventbus.EventBus", true, loader);
                Field subscribers = bus.getDeclaredField("subscribers");
                subscribers.setAccessible(true);
                ((Map<?, ?>) subscribers.get(bus.getMethod("getDefault").invoke(null))).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
