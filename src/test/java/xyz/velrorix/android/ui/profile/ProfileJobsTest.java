/*
 * Robolectric tests that drive the profile screens end to end against a running backend. Each test
 * signs people up through Person and uses backend calls to set up friendships, moments or visits.
 * It then opens the app through AppDriver and the shared Screens helpers, and checks both what the
 * views show and what the backend recorded. Screens.settle follows each click or gesture so that
 * background work, delayed posts and layout finish before anything is read. The phone numbers used
 * for sign-up differ between tests, so no two tests share an account.
 */
package xyz.velrorix.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.ProfileVisitorListActivity;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.UserProfileFragmentNew;
import xyz.velrorix.android.ui.VelrorixImgPreviewActivity;
import xyz.velrorix.android.ui.adapter.provider.moment.MomentsListItemData;
import xyz.velrorix.android.util2.MmkvStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Calls AppDriver.BACKEND.url() once before the first test and drops the result, so only the
     * side effects of that first access count.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    /**
     * Makes two users friends through the backend's two-step flow: the first sends a request to
     * the second, and the second approves it, naming the requester by id in the path.
     */
    private static void befriend(Person a, Person b) {
        a.call("POST", "/friend-requests", Map.of("to_user_id", b.userId(), "message", "hi"));
        b.call("POST", "/friend-requests/" + a.userId() + "/decision", Map.of("opinion", "approve"));
    }

    /**
     * Starts the profile screen for who from an existing activity, then lets AppDriver.follow
     * create what that start asked for. The class check fails at once if any other screen was
     * launched, and settling lets the profile load before the caller reads it.
     */
    private static Activity profileOf(Activity from, Person who) {
        UserProfileActivityNew.start(from, who.userId());
        Activity profile = AppDriver.follow(from);
        assertEquals(UserProfileActivityNew.class, profile.getClass());
        Screens.settle();
        return profile;
    }

    /** Pulls the list down past the header and lets go, as a finger does. */
    private static void pullToRefresh(View layout) {
        // All four events share one down time, taken now. Each row gives an action and a y
        // coordinate with x fixed at 100: down at 50, moves to 150 and 450, up at 450, a 400 pixel
        // drag in total.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_UP, 450}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        Screens.settle();
    }

    /**
     * Reads the moment rows from the list adapter's data rather than from laid-out children, so
     * rows that are off screen still count.
     */
    private static List<?> moments(View profile) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) profile.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    /** A stranger's profile shows them and the request button, which sends a friend request. */
    @Test
    public void anotherUsersProfileSendsAFriendRequest() {
        // The two users are never befriended here, so the profile opens in its stranger state.
        Person bob = Person.signUp("13812000001", "Bob");
        Person alice = Person.signUp("13812000002", "Alice");
        Activity profile = profileOf(Screens.signedInMain(alice), bob);
        List<String> texts = Screens.texts(profile);
        // The whole text list is the failure message, so a miss shows everything on screen. The
        // settings label must be absent on someone else's profile.
        assertTrue(texts.toString(), texts.contains("Bob") && texts.contains("发送好友申请") && !texts.contains("设置"));
        // Clicking the button container sends the request. The target's list of created requests
        // must then carry the fixed greeting the app sends and the sender's id. Opening the
        // profile must also have written a visit to the target's visitor log.
        profile.findViewById(R.id.btn_container).performClick();
        Screens.settle();
        String requests = bob.call("GET", "/friend-requests?status=CREATED", null).toString();
        assertTrue(requests, requests.contains("Hi my friends.") && requests.contains(alice.userId()));
        assertTrue(bob.call("GET", "/visitor-logs", null).toString().contains(alice.userId()));
        // Once the request is sent, its label must be gone from the screen.
        assertFalse(Screens.texts(profile).contains("发送好友申请"));
    }

    /** A friend's profile shows their moments, and its button opens the chat with them. */
    @Test
    public void aFriendsProfileShowsMomentsAndOpensTheChat() {
        Person bob = Person.signUp("13812000003", "Bobby");
        Person alice = Person.signUp("13812000004", "Alicia");
        // Friendship comes first, so the viewer sees the moments that the profile shows only to
        // friends.
        befriend(bob, alice);
        String image = AppDriver.BACKEND.url() + "/files/none.jpg";
        // An image moment whose thumbnail and source both point at a file URL on the same backend.
        bob.call("POST", "/moments", Map.of("type", "image", "thumbnail_image", image,
                "content", Map.of("source_url", image, "text", "hello from bob")));
        Activity profile = profileOf(Screens.signedInMain(alice), bob);
        // Joins the text of every row that carries a moment and skips date rows. With one moment
        // the result is exactly its text, while a duplicate or a second moment would give a longer
        // string.
        StringBuilder moments = new StringBuilder();
        for (Object row : Screens.listData(profile, R.id.recycler_view)) {
            if (((MomentsListItemData) row).getMomentItem() != null) {
                moments.append(((MomentsListItemData) row).getMomentItem().getContent().getText());
            }
        }
        assertEquals("hello from bob", moments.toString());
        profile.findViewById(R.id.visitor_btn).performClick();
        Screens.settle();
        // The chat is started as an intent whose data URI carries the target id and title as query
        // parameters. The test reads that intent without launching it, and the profile must finish
        // itself on the way out.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(bob.userId(), chat.getData().getQueryParameter("targetId"));
        assertEquals("Bobby", chat.getData().getQueryParameter("title"));
        assertTrue(profile.isFinishing());
    }

    /** A friend who closed their account shows as closed. */
    @Test
    public void aClosedAccountShowsAsClosed() {
        Person gone = Person.signUp("13812000009", "Gone");
        Person alice = Person.signUp("13812000010", "Alma");
        befriend(gone, alice);
        // The account is deleted after the friendship is made, so the profile is reached as a
        // friend of a closed account.
        gone.call("DELETE", "/users/me", null);
        assertTrue(Screens.texts(profileOf(Screens.signedInMain(alice), gone)).contains("该用户已注销"));
    }

    /** Turned sideways, the profile screen still holds one profile. */
    @Test
    public void turningTheProfileScreenKeepsOneProfile() {
        Person bob = Person.signUp("13812000011", "Bert");
        Activity main = Screens.signedInMain(Person.signUp("13812000012", "Alba"));
        // Built with a controller rather than through profileOf, so that the configuration change
        // can be delivered to this same activity.
        ActivityController<UserProfileActivityNew> profile = Robolectric.buildActivity(UserProfileActivityNew.class,
                UserProfileActivityNew.buildIntent(main, bob.userId())).setup();
        // Delivers a landscape configuration change. Exactly one UserProfileFragmentNew must
        // remain afterwards, so a fragment added again beside the restored one would make the
        // count two.
        RuntimeEnvironment.setQualifiers("+land");
        profile.configurationChange();
        Screens.settle();
        assertEquals(1, profile.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserProfileFragmentNew).count());
    }

    /** Pulling my profile down reloads it without piling up receivers; closed, it leaves none. */
    @Test
    public void myProfileKeepsOneReceiverOfEachKindAndNoneOnceClosed() {
        Activity main = Screens.signedInMain(Person.signUp("13812000013", "Cora"));
        // The receiver count is read after a refresh, so a reload that registered its receivers
        // again would push it above two.
        pullToRefresh(Screens.profileTab(main).findViewById(R.id.refreshLayout));
        assertEquals(2, AppDriver.registeredBy(UserProfileFragmentNew.class)); // sign-in and visitor count
        // Closing every activity must unregister both of the fragment's receivers.
        AppDriver.closeActivities();
        assertEquals(0, AppDriver.registeredBy(UserProfileFragmentNew.class));
    }

    /** Once my last moment is deleted, pulling my profile down empties its list. */
    @Test
    public void refreshingAfterMyLastMomentIsDeletedEmptiesTheList() {
        Person me = Person.signUp("13812000014", "Dora");
        String image = AppDriver.BACKEND.url() + "/files/none.jpg";
        // The create response carries the new moment's id under data. It is kept so the same
        // moment can be deleted once the profile has loaded it.
        String id = me.call("POST", "/moments", Map.of("type", "image", "thumbnail_image", image,
                "content", Map.of("source_url", image, "text", "soon gone"))).getAsJsonObject()
                .getAsJsonObject("data").get("moment_id").getAsString();
        View profile = Screens.profileTab(Screens.signedInMain(me));
        assertEquals(2, moments(profile).size()); // a date title and the moment
        me.call("DELETE", "/moments/" + id, null);
        pullToRefresh(profile.findViewById(R.id.refreshLayout));
        // After the delete, the refresh must replace the list with an empty one. Keeping the old
        // rows when the server returns nothing would leave the count at two.
        assertEquals(0, moments(profile).size());
    }

    /** My avatar opens full screen, and a tap closes it. */
    @Test
    public void theAvatarOpensFullScreenAndATapClosesIt() {
        // Screens.open clicks inside the profile tab here, because the starting activity is
        // MainActivity.
        Activity preview = Screens.open(Screens.signedInMain(Person.signUp("13812000005", "Cleo")), R.id.user_profile_avatar);
        assertEquals(VelrorixImgPreviewActivity.class, preview.getClass());
        preview.findViewById(R.id.pic_preview).performClick();
        assertTrue(preview.isFinishing());
    }

    /** The visitor badge counts new visits; the list pages by 10, and reading it clears the badge. */
    @Test
    public void visitorsShowPagedAndTheBadgeClears() {
        Person alice = Person.signUp("13812000006", "Ada");
        Person bob = Person.signUp("13812000007", "Ben");
        Activity main = Screens.signedInMain(alice);
        AccountStateReceiver.sendLogin(main); // as the sign-in screens do: the IM connection carries the visit notices
        // Runs at most 50 settle rounds, stopping once the IM client reports CONNECTED. If it
        // never connects, the loop just ends and the badge assertion below fails.
        for (int i = 0; i < 50 && RongIMClient.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED; i++) {
            Screens.settle();
        }
        // Twelve visits from the same visitor give a badge of 12, so the badge counts visits, not
        // distinct visitors.
        for (int i = 0; i < 12; i++) {
            bob.call("POST", "/profiles/" + alice.userId() + "/visits", Map.of());
        }
        Screens.settle();
        TextView badge = Screens.profileTab(main).findViewById(R.id.msg_count);
        assertEquals("12", badge.getText().toString());

        Activity visitors = Screens.open(main, R.id.visitor_btn);
        assertEquals(ProfileVisitorListActivity.class, visitors.getClass());
        // The first page holds ten visits plus one date title row, 11 items out of the 12 visits
        // made.
        assertEquals(11, Screens.listData(visitors, R.id.recyclerview).size()); // a date title and 10 visits
        RecyclerView list = visitors.findViewById(R.id.recyclerview);
        // Scrolling to the last item loads the next page, and the two remaining visits join: 13
        // rows, one date title and all 12 visits.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.settle();
        assertEquals(13, Screens.listData(visitors, R.id.recyclerview).size());
        // Reading the list clears the count both locally and on the backend. One more settle lets
        // the badge react before it is checked as hidden.
        assertEquals(0, AccountManager.getVisitLogCount());
        assertEquals(0, alice.call("GET", "/notifications/counts", null).getAsJsonObject()
                .getAsJsonObject("data").get("visitor_log_counts").getAsInt());
        Screens.settle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** My background, right after signing in: album, crop, compress, upload; the backend and my account hold it. */
    @Test
    public void changingTheBackgroundUploadsIt() throws Exception {
        Person me = Person.signUp("13812000008", "Bea");
        AccountManager.logout(); // signed out: the tabs are made before the sign-in screen
        // Sets the same flag and permissions that Screens sets before launching, because this test
        // launches without Screens.signedInMainOrUpdate.
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.launch();
        AppDriver.settle();
        // The launch's next started intent is built into a MainActivity by hand. That gives tabs
        // that exist before sign-in, and main is the instance kept for the rest of the test.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Activity signIn = Screens.open(AppDriver.follow(main), R.id.sign_in_btn);
        ((EditText) signIn.findViewById(R.id.phone)).setText(me.phone);
        ((EditText) signIn.findViewById(R.id.pwd)).setText(me.password);
        signIn.findViewById(R.id.btn_login).performClick();
        Screens.settle(); // MainActivity is singleTask: the tabs made before come back
        // Sign-in asks for MainActivity again. The test checks only that the request was made and
        // keeps using main, whose tabs come back as the launch mode implies.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        File photo = new File(main.getFilesDir(), "beach.jpg");
        // Writes a blank 64 by 48 JPEG into the app's files directory to be picked from the album.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Screens.profileTab(main).findViewById(R.id.iv_img).performClick();
        Screens.settle();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Screens.settle();
        Screens.pickAndCrop(main, photo);
        String account = "";
        // Polls up to 20 times, 100 ms apart, until the account's JSON holds a backend file path.
        // The real sleep gives the upload thread time, while settle runs the main looper.
        for (int i = 0; i < 20 && !account.contains("/files/"); i++) {
            Thread.sleep(100);
            Screens.settle();
            account = new Gson().toJson(AccountManager.getAccount());
        }
        String url = me.call("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data").get("bg_image_url").getAsString();
        // The stored account must hold, as a JSON field, exactly the URL the backend reports.
        assertTrue(account, account.contains("\"bg_image_url\":\"" + url + "\""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the upload's loading
    }
}
