package xyz.velrorix.android;

import android.app.Activity;

import com.velrorix.lib.permission.PermissionPrompt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does and prints the screen it routes to. Run it with the README's start command;
 * -Dvelrorix.grant=false answers the first-run permission prompt with a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void backend() {
        // before the application is created, so that its start-up reaches the stand-in backend
        System.out.println("Stand-in backend: " + AppDriver.BACKEND.url()
                + " (invite code " + AppDriver.BACKEND.bootstrapInviteCode() + ")");
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        PermissionPrompt.answer(Boolean.parseBoolean(System.getProperty("velrorix.grant", "true")));
        activity = AppDriver.follow(activity);
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (closed)" : ""));
        for (String text : AppDriver.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
