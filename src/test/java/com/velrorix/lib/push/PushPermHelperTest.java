/*
 * Checks how PushPermHelper picks a permission screen and reads permission status depending on the
 * device manufacturer. Each test sets the manufacturer through ShadowBuild and calls the static
 * helper with the Robolectric application. It then checks either the intent the application's
 * shadow recorded as started, or the status the helper returned.
 */
package com.velrorix.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.velrorix.lib.pushpermission.settings.PushPermissionType;
import com.velrorix.lib.pushpermission.settings.PushStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPermHelperTest {
    /**
     * A new test instance is made for each test, so each one gets the application of its own
     * Robolectric environment; the helper starts activities on it, and its shadow records them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheRomsAutoStartScreen() {
        // The manufacturer alone selects the ROM-specific screen; the helper is expected to start
        // that screen's component and report true.
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(PushPermHelper.tryOpenPermission(app, PushPermissionType.PERM_AUTO_START));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Only the component's class name is checked, not the package it belongs to.
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", started.getComponent().getClassName());
    }

    @Test
    public void fallsBackToTheSystemNotificationSettings() {
        ShadowBuild.setManufacturer("Google");
        // With no ROM screen for this manufacturer, notification permission falls back to the
        // platform's per-app notification settings, naming the app by package in
        // EXTRA_APP_PACKAGE.
        assertTrue(PushPermHelper.tryOpenPermission(app, PushPermissionType.PERM_NOTIFICATION));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The no-clean permission has no fallback for such a manufacturer, so the helper reports
        // false.
        assertFalse(PushPermHelper.tryOpenPermission(app, PushPermissionType.PERM_NO_CLEAN));
    }

    @Test
    public void readsTheNotificationAndAutoStartStatus() {
        ShadowBuild.setManufacturer("Google");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager's enabled flag drives the notification status. Flipping
        // it between two calls shows the status is read anew on each call.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(PushStatus.CLOSED, PushPermHelper.getPermConfig(app, PushPermissionType.PERM_NOTIFICATION));
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals(PushStatus.OPENED, PushPermHelper.getPermConfig(app, PushPermissionType.PERM_NOTIFICATION));
        // Auto-start status can't be read for this manufacturer, so the answer is NO_SUPPORT
        // rather than OPENED or CLOSED.
        assertEquals(PushStatus.NO_SUPPORT, PushPermHelper.getPermConfig(app, PushPermissionType.PERM_AUTO_START));
    }
}
