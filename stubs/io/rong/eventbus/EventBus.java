// Stand-in for RongCloud's bundled EventBus (io.rong.eventbus, a greenrobot EventBus 2 fork; SDK not served here):
// subscribers declare public one-argument methods onEvent / onEventMainThread / onEventBackgroundThread / onEventAsync;
// post(event) calls every registered method whose parameter type accepts the event, on the thread the name asks for.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Register skips any method whose name starts with onEvent but has another suffix, and it
     * accepts a subscriber with no matching methods, storing an empty list. greenrobot EventBus 2
     * throws an EventBusException in both cases.
     */
    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) {
            throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
        }
        List<Method> methods = new ArrayList<>();
        for (Method m : subscriber.getClass().getMethods()) {
            if (m.getName().startsWith("onEvent") && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && mode(m) != null) {
                methods.add(m);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // A null event is dropped silently here. greenrobot EventBus 2 fails with a
        // NullPointerException when it takes the event's class.
        if (event == null) {
            return;
        }
        List<Object[]> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    if (m.getParameterTypes()[0].isInstance(event)) {
                        targets.add(new Object[]{e.getKey(), m});
                    }
                }
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Object[] t : targets) {
            final Object subscriber = t[0];
            final Method m = (Method) t[1];
            Runnable call = new Runnable() {
                @Override public void run() {
                    invoke(subscriber, m, event);
                }
            };
            String mode = mode(m);
            if ("MainThread".equals(mode)) {
                if (onMain) {
                    call.run();
                } else {
                    mainHandler.post(call);
                }
            } else if ("BackgroundThread".equals(mode)) {
                if (onMain) {
                    background.execute(call);
                } else {
                    call.run();
                }
            } else if ("Async".equals(mode)) {
                async.execute(call);
            } else {
                call.run();
            }
        }
    }

    private static String mode(Method m) {
        String suffix = m.getName().substring("onEvent".length());
        if (suffix.isEmpty() || suffix.equals("MainThread") || suffix.equals("BackgroundThread") || suffix.equals("Async")) {
            return suffix;
        }
        return null;
    }

    private void invoke(Object subscriber, Method m, Object event) {
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            m.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            Log.e("EventBus", "Could not dispatch event " + event.getClass() + " to " + subscriber.getClass(), cause);
        } catch (IllegalAccessException e) {
            Log.e("EventBus", "Could not dispatch event " + event.getClass(), e);
        }
    }
}
