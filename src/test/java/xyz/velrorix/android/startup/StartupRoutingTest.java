package xyz.velrorix.android.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrorix.lib.permission.PermissionPrompt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.account.AccountResponse;
import xyz.velrorix.android.ui.AddInviteCodeFriendsActivity;
import xyz.velrorix.android.ui.SplashActivity;
import xyz.velrorix.android.ui.UnLoginActivity;
import xyz.velrorix.android.ui.sign.CompleteUserInfoMainActivity;
import xyz.velrorix.android.ui.widget.IconTitleItemView;
import xyz.velrorix.android.util2.MmkvStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest {

    @BeforeClass
    public static void backend() {
        // Touching BACKEND starts the backend and sets the gateway property before the first
        // test's application is created, so its start-up reaches the backend.
        AppDriver.BACKEND.url();
    }

    @Before
    public void signedOut() {
        // a fresh install: the account store is empty, but AccountManager's cache lives as long as the JVM
        AccountManager.logout();
    }

    private Activity laterRun() {
        // The guide flag marks the first run as done, and camera and storage are granted so the
        // launch doesn't stop at the permission prompt.
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.follow(AppDriver.launch());
    }

    private Activity firstRun() {
        // With the flag cleared, SplashActivity shows the guide, and the test answers the prompt
        // itself.
        MmkvStoreFactory.getFlagsStore().remove("splash_guide_v1");
        return AppDriver.launch();
    }

    @Test
    public void theFirstRunShowsTheGuideAndAsksPermissions() throws Exception {
        Activity splash = firstRun();
        PermissionPrompt.answer(true);
        assertTrue(AppDriver.visibleTexts(splash).contains("和朋友分享你的时刻"));
        // Granting sets the guide flag; the next test shows that refusing leaves it unset, so a
        // refused first run is shown again.
        assertTrue(MmkvStoreFactory.getFlagsStore().decodeBool("splash_guide_v1"));
        splash.findViewById(R.id.enter_main_btn).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(UnLoginActivity.class, AppDriver.follow(splash).getClass());
    }

    @Test
    public void denyingThePermissionsClosesTheApp() throws Exception {
        Activity splash = firstRun();
        PermissionPrompt.answer(false);
        assertTrue(splash.isFinishing());
        assertTrue(!MmkvStoreFactory.getFlagsStore().decodeBool("splash_guide_v1"));

        // With the guide done, refusing the permissions on a later run still finishes the splash,
        // and no other screen is reached.
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        splash = AppDriver.launch();
        PermissionPrompt.answer(false);
        assertTrue(splash.isFinishing());
        assertEquals(SplashActivity.class, AppDriver.follow(splash).getClass());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() {
        assertEquals(UnLoginActivity.class, laterRun().getClass());
    }

    @Test
    public void aUserWithoutGenderIsSentToProfileCompletion() {
        // A null nickname skips the profile update, so the account has no gender and routing stops
        // at profile completion.
        Person.signUp("13870000002", null).signIn();
        assertEquals(CompleteUserInfoMainActivity.class, laterRun().getClass());
    }

    @Test
    public void aCompleteUserReachesTheMainTabs() {
        Person.signUp("13800000001", "Alice").signIn();
        Activity main = laterRun();
        assertEquals(MainActivity.class, main.getClass());
        List<String> titles = new ArrayList<>();
        for (IconTitleItemView tab : tabs(main)) {
            titles.add(((TextView) tab.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(List.of("朋友", "聊天", "时刻", "我"), titles);

        // Back on the main tabs asks for confirmation in a dialog, and confirming finishes the
        // activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStoredInviteCodeLeadsToAddingTheInviter() {
        Person.signUp("13870000007", "Finn").signIn();
        // A stored invite code routes to adding its owner; the backend's bootstrap code is used
        // here.
        AccountManager.saveInviteCode(AppDriver.BACKEND.bootstrapInviteCode());
        assertEquals(AddInviteCodeFriendsActivity.class, laterRun().getClass());
    }

    @Test
    public void aTokenNearExpiryIsRefreshedAndThenSent() throws Exception {
        Person.signUp("13870000003", "Carol").signIn(); // a two-hour token: within the two days before expiry
        String old = AccountManager.getAccessToken();
        // The restart reruns the application's user start-up tasks, which refresh the near-expiry
        // token in the background; the loop allows up to 20 settles for the stored token to
        // change.
        AppDriver.restart();
        for (int i = 0; i < 20 && old.equals(AccountManager.getAccessToken()); i++) {
            AppDriver.settle();
        }
        String fresh = AccountManager.getAccessToken();
        assertNotEquals(old, fresh);
        Response<AccountResponse> me = ServiceFactory.create(VelroRixUserService.class).getMyUserInfo().execute();
        assertTrue(me.isSuccessful());
        // The refreshed token must be the one outgoing requests carry, not only the one stored.
        assertEquals("Bearer " + fresh, me.getRawResponse().raw().request().header("Authorization"));

        // three days left: not near expiry, so no refresh
        MmkvStoreFactory.getAccountStore().putLong("expire_in_date_time_stamp", System.currentTimeMillis() + 3 * 86400000L);
        // With expiry pushed three days out, a restart must leave the token as it is.
        AppDriver.restart();
        AppDriver.settle();
        assertEquals(fresh, AccountManager.getAccessToken());
    }

    @Test
    public void aFriendRequestNoticeIsCountedOnTheFriendsTab() throws Exception {
        Person a = Person.signUp("13870000004", "Dora");
        a.signIn();
        AccountManager.updateRongToken("stale-im-token"); // rejected by the IM server: refreshed, then reconnected
        AccountStateReceiver.sendLogin(RuntimeEnvironment.getApplication());
        Activity main = laterRun();
        // Read after launch, since start-up may already count pending notices; the test checks for
        // an increase of one, not an absolute value.
        int before = AccountManager.getNewFriendsCount();
        Person b = Person.signUp("13870000005", "Ben");
        JsonObject request = new JsonObject();
        request.addProperty("to_user_id", a.userId());
        request.addProperty("message", "hi");
        // The request is made outside the app and is expected to reach the running app as a notice
        // that raises the count.
        b.call("POST", "/friend-requests", request);
        for (int i = 0; i < 20 && AccountManager.getNewFriendsCount() == before; i++) {
            AppDriver.settle();
        }
        assertEquals(before + 1, AccountManager.getNewFriendsCount());
        // Tab 0 is the friends tab, and its red dot shows once the count rises.
        assertEquals(View.VISIBLE, tabs(main).get(0).findViewById(R.id.red_dot).getVisibility());
    }

    private static List<IconTitleItemView> tabs(Activity main) {
        List<IconTitleItemView> tabs = new ArrayList<>();
        collectTabs(main.findViewById(R.id.tab), tabs);
        return tabs;
    }

    /**
     * Depth first, so tabs come in layout order; the search doesn't descend into an
     * IconTitleItemView.
     */
    private static void collectTabs(View view, List<IconTitleItemView> tabs) {
        if (view instanceof IconTitleItemView) {
            tabs.add((IconTitleItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }
}
