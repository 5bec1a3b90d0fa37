/*
 * Robolectric tests for PermissionManager. Two tests ask for a permission, answer the prompt
 * through PermissionPrompt, then poll until the callback has filled granted or denied; the third
 * drives PermissionActivity directly and checks that the answer is broadcast to a
 * PermissionReceiver and that the activity finishes. JUnit makes a new instance per test, so the
 * two lists start empty each time.
 */
package com.velrorix.lib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velrorix.lib.permission.impl1.PermissionActivity;
import com.velrorix.lib.permission.impl1.PermissionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback below and read by the assertions once awaitAnswer returns.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted(List<String> permissions) {
            granted.addAll(permissions);
        }

        @Override
        public void onDenied(List<String> permissions) {
            denied.addAll(permissions);
        }
    };

    /** The answer reaches the callback through AndPermission's own thread: on a busy machine that takes a while. */
    private void awaitAnswer() throws InterruptedException {
        // Up to 20 rounds of settle, each about half a second, stopping as soon as either list has
        // an entry; the assertions then see whatever has arrived.
        for (int i = 0; i < 20 && granted.isEmpty() && denied.isEmpty(); i++) {
            PermissionPrompt.settle();
        }
    }

    @Test
    public void grantedOnceTheUserAccepts() throws Exception {
        // Confirms the permission starts ungranted, so the later true comes from the grant made in
        // PermissionPrompt.answer.
        assertFalse(PermissionManager.checkPermissions(app, Manifest.permission.CAMERA));
        PermissionManager.requestPermissions(app, callback, Manifest.permission.CAMERA);
        PermissionPrompt.answer(true);
        awaitAnswer();
        assertEquals(List.of(Manifest.permission.CAMERA), granted);
        assertTrue(PermissionManager.checkPermissions(app, Manifest.permission.CAMERA));
    }

    @Test
    public void deniedWhenTheUserRefuses() throws Exception {
        PermissionManager.requestPermissions(app, callback, Manifest.permission.RECORD_AUDIO);
        // A refusal leaves the permission ungranted in the shadow application, and the callback
        // reports it in denied.
        PermissionPrompt.answer(false);
        awaitAnswer();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), denied);
        assertTrue(granted.isEmpty());
    }

    @Test
    public void thePermissionActivityHandsEachAnswerToTheReceiver() {
        List<String> answers = new ArrayList<>();
        // The receiver listens on the action the activity broadcasts to and records each answer as
        // the permission plus granted or denied.
        LocalBroadcastManager.getInstance(app).registerReceiver(new PermissionReceiver(
                (permission, ok, rationale) -> answers.add(permission + (ok ? " granted" : " denied"))),
                new IntentFilter("com.velrorix.lib.PermissionReceiver"));
        // The activity reads the permissions to ask for from the permissions extra; setup takes it
        // through create, start and resume.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, new Intent(app, PermissionActivity.class)
                .putExtra("permissions", new String[]{Manifest.permission.CAMERA})).setup().get();
        // Feeds the result straight in, as if the system dialog had returned a grant for CAMERA
        // under request code 1001.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // LocalBroadcastManager delivers on the main looper, which must be idled before answers is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Manifest.permission.CAMERA + " granted"), answers);
        assertTrue(activity.isFinishing());
    }
}
