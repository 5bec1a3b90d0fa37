/*
 * Plays the user's side of a runtime permission prompt under Robolectric. answer waits for the
 * library to start its bridge activity, builds that activity from the same Intent, grants the
 * requested permissions in the shadow application when asked to, and feeds the result back in;
 * settle gives background threads and the main looper time to finish. answer must follow a started
 * request and fails the test if no bridge activity appears.
 */
package com.velrorix.lib.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Answers the system permission prompt that AndPermission's bridge activity raises, as a user would. */
public final class PermissionPrompt {
    private PermissionPrompt() {
    }

    public static void answer(boolean grant) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent bridge = null;
        // Polls up to 200 times with 10 ms sleeps, so the request has about two seconds to start
        // an activity from the com.yanzhenjie.permission package; other started activities are
        // taken off the queue and skipped.
        for (int i = 0; i < 200 && bridge == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                bridge = next;
            } else {
                Thread.sleep(10);
            }
        }
        if (bridge == null) {
            throw new AssertionError("no permission prompt was raised");
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) loadClass(bridge.getComponent().getClassName()), bridge).setup();
        // Permissions and request code are read back from what the activity itself asked for, so
        // the answer matches its request exactly.
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every requested permission gets the same answer, e.g. two permissions with grant false
        // give DENIED, DENIED.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application makes later permission checks return granted as
            // well.
            shadowOf(app).grantPermissions(asked);
        }
        controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode, asked, results);
        settle();
    }

    /** Lets the request's background thread and the main looper finish their work. */
    public static void settle() throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps, about half a second, since another thread can
        // post to the main looper after an idle pass.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A missing class fails the test with an AssertionError instead of a checked exception.
     */
    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
