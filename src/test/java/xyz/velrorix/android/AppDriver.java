package xyz.velrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.backend.StandInBackend;
import xyz.velrorix.android.startup.StartupTasks;
import xyz.velrorix.android.startup.TaskDispatcher;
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

    /**
     * Starts the launcher activity. Android creates the manifest's OkDownload provider (it hands OkDownload its
     * context) as the app's process starts; Robolectric doesn't, so it is created here.
     */
    public static Activity launch() {
        Robolectric.setupContentProvider(OkDownloadProvider.class, "xyz.velrorix.android.com.liulishuo.okdownload");
        return opened(Robolectric.buildActivity(SplashActivity.class)).setup().get();
    }

    /**
     * The system starts the app's process again on the same phone: its screens end, the process-wide state FreshProcess
     * drops goes, and the application's start runs anew with its user tasks. Its init tasks stay done: MMKV keeps the
     * stores where this JVM's first application put them.
     */
    public static void restart() {
        closeActivities();
        new FreshProcess().onSetupApplicationState();
        ((Map<?, ?>) ReflectionHelpers.getField(TaskDispatcher.getInstance(), "taskStates")).keySet()
                .removeAll(Arrays.asList(StartupTasks.USER_TASKS));
        RuntimeEnvironment.getApplication().onCreate();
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
     * closeActivities(), last in a test (after a sign-out broadcast, if any), so a later test in the same JVM gets no
     * frames for this test's screens. (FreshProcess drops what they registered for broadcasts and kit events.)
     */
    public static void closeAll() {
        closeActivities();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many receivers made in the class (its anonymous ones) are registered for the app's in-process broadcasts. */
    public static long registeredBy(Class<?> owner) {
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        return receivers.keySet().stream().filter(r -> r.getClass().getEnclosingClass() == owner).count();
    }

    /** The first view in the tree, depth first, that is the one wanted. */
    public static View find(View view, Predicate<View> wanted) {
        for (int i = 0; !wanted.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return wanted.test(view) ? view : null;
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
