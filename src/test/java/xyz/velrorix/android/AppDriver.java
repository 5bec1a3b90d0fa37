package xyz.velrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.backend.StandInBackend;
import xyz.velrorix.android.ui.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host does: the stand-in backend on loopback with the gateway setting pointing at it,
 * the real application, the launcher activity, then each activity the app starts in turn.
 */
public final class AppDriver {
    public static final StandInBackend BACKEND = startBackend();
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private AppDriver() {
    }

    private static StandInBackend startBackend() {
        try {
            StandInBackend backend = StandInBackend.start();
            System.setProperty("velrorix.gateway", backend.url());
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work and the main looper settle. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static Activity launch() {
        return opened(Robolectric.buildActivity(SplashActivity.class)).setup().get();
    }

    /** Starts the activities that the app asked for, one after another, and returns the last one. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < 10; i++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = opened(Robolectric.buildActivity(activityClass(next), next)).setup().get();
        }
        return current;
    }

    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        OPENED.add(controller);
        return controller;
    }

    /** Ends the activities launch() and follow() started and takes their windows down (they get no more frames). */
    public static void closeActivities() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = OPENED.get(i);
            View decor = c.get().getWindow().getDecorView();
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended, or ending it failed; the window still goes below
            }
            if (decor.isAttachedToWindow()) {
                c.get().getWindowManager().removeViewImmediate(decor);
            }
        }
        OPENED.clear();
    }

    /**
     * closeActivities(), and drops what this test's app registered for local broadcasts, so a later test in the same
     * JVM gets no frames or broadcasts for them. Call it last in a test (after a sign-out broadcast, if any).
     */
    public static void closeAll() {
        closeActivities();
        // The support library keeps one LocalBroadcastManager per JVM; each test's application (a fresh phone)
        // starts with its own, so receivers registered by this test's app and screens go with it.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the activity, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a person sees in the view, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
