package xyz.velrorix.android.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.ui.UnLoginActivity;
import xyz.velrorix.android.util2.MmkvStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest {

    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    private Activity laterRun() {
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.follow(AppDriver.launch());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        assertEquals(UnLoginActivity.class, laterRun().getClass());
    }

    @Test
    public void aCompleteUserReachesTheMainTabs() {
        Person.signUp("13800000001", "Alice").signIn();
        assertEquals(MainActivity.class, laterRun().getClass());
    }
}
