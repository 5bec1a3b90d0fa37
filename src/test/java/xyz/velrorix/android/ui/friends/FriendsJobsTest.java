/*
 * Robolectric tests that drive the app's friends features end to end. Each test signs up people on
 * the shared backend, links them through REST calls, launches the app signed in as one of them,
 * and then taps views found by their text. It then checks what the screens show, the DBFlow rows,
 * the IM client's conversations and what the backend recorded. The helpers `frames` and `until`
 * move the app forward by calling `AppDriver.settle` and idling the main looper, and `find` and
 * `click` walk the view tree. State carries between tests through the application, so screens are
 * closed before each test, and after each one the user is signed out and everything is closed.
 */
package xyz.velrorix.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.calllib.RongCallClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.ImPhone;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.custom.VelrorixConversationListFragment;
import xyz.velrorix.android.db.Database;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.FriendModelAdapter;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.db.entity.UserModelAdapter;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.VelrorixFriendsInfoCardActivity;
import xyz.velrorix.android.ui.VelrorixFriendsListActivity;
import xyz.velrorix.android.ui.AddInviteCodeFriendsActivity;
import xyz.velrorix.android.ui.VelrorixAddFriendByIdDialogActivity;
import xyz.velrorix.android.ui.VelrorixAddFriendsActivity;
import xyz.velrorix.android.ui.VelrorixCardDialogActivity;
import xyz.velrorix.android.ui.VelrorixFriendsNewFragment;
import xyz.velrorix.android.ui.adapter.MyFriendListSection;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.util2.MmkvStoreFactory;

/**
 * Runs on the JVM under Robolectric, with the device screen fixed by the qualifiers at 411 by 891
 * dp, so every test lays out the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FriendsJobsTest {

    @BeforeClass
    public static void backend() {
        // Calls the shared backend's `url()` once, before any test of this class runs.
        AppDriver.BACKEND.url();
    }

    /** Screens an earlier test class left open get no more frames. */
    @Before
    public void closeLeftovers() {
        AppDriver.closeActivities();
    }

    /** Ends this test's screens and signs out as the settings screen does, so the next test starts clean. */
    @After
    public void signOut() {
        // The logout broadcast goes out first and `settle` lets its work run, so the receivers
        // finish signing out before `closeAll` tears the screens down.
        AccountStateReceiver.sendLogout(RuntimeEnvironment.getApplication());
        AppDriver.settle();
        AppDriver.closeAll();
    }

    /** Signs me in as the sign-in screen does and starts the app as on a later run; returns the screen it ends on. */
    static Activity launch(Person me) {
        // The person signs in on the backend first, then the login broadcast is sent so the app
        // picks up the session as if the sign-in screen had just finished.
        me.signIn();
        AccountStateReceiver.sendLogin(RuntimeEnvironment.getApplication());
        // Setting the guide flag in the flags store lets the launch go past the first-run guide,
        // as on a later run.
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        // Granting camera and storage up front means no permission prompt stands between the
        // launch and the screen the test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // `follow` returns whichever activity the launch ends on. That is usually `MainActivity`,
        // but it can be another screen, such as the invite offer.
        return follow(AppDriver.launch());
    }

    /**
     * Moves from one activity to the one it last asked to start, then runs `frames` so the new
     * screen has loaded its data before the caller asserts on it.
     */
    static Activity follow(Activity from) {
        // `AppDriver.follow` picks the started activity, and `frames` afterwards gives its first
        // loads time to land.
        Activity to = AppDriver.follow(from);
        frames();
        return to;
    }

    /** As launch(me), then the friends tab. */
    static MainActivity start(Person me) {
        MainActivity main = (MainActivity) launch(me);
        // Taps the bottom tab with the given label; `click` walks up to the nearest view with a
        // listener.
        click(main.getWindow().getDecorView(), "朋友");
        return main;
    }

    /**
     * The decor view is the top of the window, so text searches cover the whole screen, including
     * toolbars.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Lets the app's work finish, frames included. */
    static void frames() {
        // Each of the five rounds settles pending work and then idles the main looper for 100 ms,
        // so one call moves the app 500 ms forward in simulated time.
        for (int i = 0; i < 5; i++) {
            AppDriver.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the app work, frame by frame, until done (or some seconds pass). */
    static void until(BooleanSupplier done) {
        // Stops as soon as `done` is true, or after 40 rounds of 100 ms (4 s simulated). It never
        // fails by itself, so callers check the outcome afterwards.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            AppDriver.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static VelrorixFriendsNewFragment friendsTab(MainActivity main) {
        // Picks the first attached fragment of that class; `get()` throws if the friends tab has
        // not been created.
        return (VelrorixFriendsNewFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VelrorixFriendsNewFragment).findFirst().get();
    }

    static View chatsTab(MainActivity main) {
        // Returns the conversation list fragment's view. The stream's `get()` throws if the chats
        // tab fragment is not attached.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VelrorixConversationListFragment).findFirst().get().getView();
    }

    static View dialogOf(Fragment parent, String tag) {
        // Runs frames first so a sheet that was just requested is attached to the child fragment
        // manager before it is looked up by tag.
        frames();
        DialogFragment sheet = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
        return sheet.getDialog().getWindow().getDecorView();
    }

    /** The friends list as shown: section letters and nicknames, top to bottom. */
    static List<String> rows(View screen) {
        // Reads every visible text under the list, so a letter header and the nicknames in its
        // section all appear in order, e.g. A, Anna, Z, Zed.
        return texts(screen.findViewById(R.id.recyclerview));
    }

    /** The activity the app asked for last, without starting it. */
    static Intent next() {
        // Robolectric keeps started intents in a queue; this pops the next one and returns null
        // when the app started nothing since the last pop.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The private conversation with p as the IM client holds it (null once removed). */
    static Conversation conversationWith(Person p) {
        // The one-element array lets the anonymous callback hand back its result. An error leaves
        // it null, so a failed lookup reads the same as a removed conversation.
        final Conversation[] found = new Conversation[1];
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, p.userId(), new RongIMClient.ResultCallback<Conversation>() {
            @Override public void onSuccess(Conversation c) { found[0] = c; }
            @Override public void onError(RongIMClient.ErrorCode e) { }
        });
        // The callback may run on a later frame, so frames are run before the result is read.
        frames();
        return found[0];
    }

    /** Opens the friend card as the friends tab (FROM_TYPE_FRIENDS) does. */
    static Activity card(Activity from, Person friend, int fromType) {
        // Builds the card intent the app itself uses, starts it from `from`, and follows into the
        // card screen.
        from.startActivity(VelrorixFriendsInfoCardActivity.buildIntent(from, friend.userId(), fromType));
        return follow(from);
    }

    static View dialog() {
        // Lets a dialog that was just opened show before Robolectric's latest dialog is taken.
        frames();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static List<String> texts(View v) {
        // Delegates to `AppDriver.visibleTexts`, the same source that `rows` and every text
        // assertion use.
        return AppDriver.visibleTexts(v);
    }

    /**
     * A depth-first search in child order that returns the first visible `TextView` whose whole
     * text equals `text`. An invisible view hides its entire subtree, so text on hidden rows or
     * panels is never matched.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition checks `instanceof ViewGroup` first, so a leaf view ends the loop
        // before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest clickable view around it). */
    static void click(View root, String text) {
        View v = find(root, text);
        // The failure message lists the visible texts under `root`, which shows what the screen
        // held instead.
        assertNotNull(text + " not in " + texts(root), v);
        // Labels are often plain `TextView`s inside a clickable row, so the walk climbs to the
        // first ancestor with a click listener. If none has one, it clicks the topmost view it
        // reaches, which may do nothing.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Frames after the tap let the navigation, network calls or dialogs it starts settle
        // before the next assertion.
        frames();
    }

    /** a asks b to be friends (POST /friend-requests) and b approves, each on their own phone. */
    static void befriend(Person a, Person b) {
        request(a, b);
        // Approval is sent by `b` against the request from `a`, so `request` must have created it
        // first. Both calls go straight to the backend, not through the app.
        b.call("POST", "/friend-requests/" + a.userId() + "/decision", json("opinion", "approve"));
    }

    static void request(Person from, Person to) {
        JsonObject req = json("to_user_id", to.userId());
        req.addProperty("message", "hi");
        from.call("POST", "/friend-requests", req);
    }

    /**
     * Builds a one-field Gson object, e.g. `json("opinion", "approve")` gives
     * `{"opinion":"approve"}`.
     */
    static JsonObject json(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static FriendModel friendRow(Person p) {
        // Queries the local DBFlow friend table by user id and returns null when no row is stored,
        // which the tests use to check that a friend is absent.
        return SQLite.select().from(FriendModel.class).where(FriendModelAdapter.USER_ID.is(p.userId())).querySingle();
    }

    /**
     * The friends are made before `start`, so the tab's first load already includes all three.
     */
    @Test
    public void friendsTabListsFriendsInLetterSectionsAndSearches() {
        Person me = Person.signUp("1389000001", "Mia");
        befriend(Person.signUp("1389000002", "Zed"), me);
        befriend(Person.signUp("1389000003", "张三"), me);
        befriend(Person.signUp("1389000004", "Anna"), me);
        MainActivity main = start(me);
        View tab = friendsTab(main).getView();
        List<String> shown = rows(tab);
        // The list holds the headers "A" and "Z" along with the friends' names.
        assertTrue(shown.toString(), shown.containsAll(List.of("A", "Anna", "Z", "Zed", "张三")));
        // Checks the order: header A, then Anna, then header Z.
        assertTrue(shown.indexOf("A") < shown.indexOf("Anna") && shown.indexOf("Anna") < shown.indexOf("Z"));
        // A section header has no friend to open, so tapping it must start no activity.
        click(tab, "A"); // a letter header is not a friend
        assertEquals(null, next());

        ((EditText) tab.findViewById(R.id.edit_search)).setText("zhang");
        // Frames let the search filter apply. The query "zhang" must still find 张三, so matching
        // covers more than the literal characters shown.
        frames();
        shown = rows(tab);
        assertTrue(shown.contains("张三"));
        assertFalse(shown.contains("Anna"));
    }

    /**
     * The requests arrive after the app is running, so the badge and sheet update live rather than
     * from a first load.
     */
    @Test
    public void anIncomingRequestCanBeAcceptedAndTheFriendIsStored() {
        Person me = Person.signUp("1389000011", "Mia");
        MainActivity main = start(me);
        Person bob = Person.signUp("1389000012", "Bob");
        Person eve = Person.signUp("1389000013", "Eve");
        request(bob, me);
        frames();
        View tab = friendsTab(main).getView();
        // The badge on the new friends button shows the count of pending requests: one, from Bob.
        assertEquals("1", ((TextView) tab.findViewById(R.id.new_friends_btn_container).findViewById(R.id.msg_count)).getText().toString());

        request(eve, me); // in the second before the sheet asks for the list
        click(tab, "新朋友");
        // The sheet opens as a child dialog fragment of the friends tab under this tag.
        View sheet = dialogOf(friendsTab(main), "add_new_friends_bottom_sheet_fragment");
        // Two levels above the name text is Bob's row, so later clicks and reads stay within that
        // row.
        View bobRow = (View) find(sheet, "Bob").getParent().getParent();
        click(bobRow, "接受");
        // After accepting, Bob's row offers the label 打招呼 in place of the accept button.
        assertTrue(texts(bobRow).contains("打招呼"));
        View eveRow = (View) find(sheet, "Eve").getParent().getParent();
        click(eveRow, "忽略");
        // Ignoring Eve stores no friend row for her, while Bob's acceptance is stored and he
        // appears on the tab.
        frames();

        assertNotNull(friendRow(bob));
        assertEquals(null, friendRow(eve));
        assertTrue(rows(tab).contains("Bob"));
    }

    @Test
    public void aUserIsFoundByIdAndAskedToBeFriends() {
        Person me = Person.signUp("1389000021", "Mia");
        Person bob = Person.signUp("1389000022", "Bob");
        MainActivity main = start(me);
        click(friendsTab(main).getView(), "ID添加");
        View sheet = dialogOf(friendsTab(main), "add_friend_by_id");
        // Before anything is typed, the sheet shows its empty container.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.empty_container).getVisibility()); // the prompt
        // The code editor is the second child of the `velrorix_id` group.
        EditText code = (EditText) ((ViewGroup) sheet.findViewById(R.id.velrorix_id)).getChildAt(1);

        // Whatever Bob's code is, the other nine-letter string differs from it, so the search is
        // sure to miss.
        code.setText(bob.heyCode().equals("AAAAAAAAA") ? "BBBBBBBBB" : "AAAAAAAAA");
        frames();
        assertTrue(texts(sheet).contains("未找到该用户"));

        code.setText(""); // after a search, the first edit wipes the boxes
        // A full code triggers the lookup without a submit tap.
        code.setText(bob.heyCode());
        frames();
        List<String> shown = texts(sheet);
        assertTrue(shown.toString(), shown.containsAll(List.of("Bob", "ID：" + bob.heyCode())));
        assertFalse(shown.contains("未找到该用户"));
        click(sheet, "添加好友");
        // After the add tap the button reads 等待答复, and Bob's own pending list on the backend
        // starts with a request from me.
        assertTrue(texts(sheet).contains("等待答复"));
        assertEquals(me.userId(), bob.call("GET", "/friend-requests", null).getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("from_user_id").getAsString());

        code.setText("");
        // Searching my own code shows the card marked 我 rather than offering to add myself.
        code.setText(me.heyCode());
        frames();
        assertTrue(texts(sheet).contains("我"));

        // the older screens over the same layout
        VelrorixAddFriendsActivity.start(main);
        // The older add friends screen is started from main and followed, and it must open as that
        // class.
        Activity older = follow(main);
        assertEquals(VelrorixAddFriendsActivity.class, older.getClass());
        VelrorixAddFriendByIdDialogActivity.start(older);
        // From it, the add-by-id dialog activity must open too.
        assertEquals(VelrorixAddFriendByIdDialogActivity.class, follow(older).getClass());
    }

    @Test
    public void theInviterIsOfferedOnceAndAddedAsAFriend() {
        Person inviter = Person.signUp("1389000031", "Ivy");
        // The inviter's code comes from the backend, and signing up `me` with it links the two
        // accounts there.
        String code = inviter.call("GET", "/users/me/invitation-code", null).getAsJsonObject()
                .getAsJsonObject("data").get("invitation_code").getAsString();
        Person me = Person.signUp("1389000032", "Mia", code);
        // The code is also saved locally, which is what makes the launch stop on the offer screen.
        AccountManager.saveInviteCode(code);
        Activity offer = launch(me);
        // The launch ends on the invite offer, not on `MainActivity`.
        assertEquals(AddInviteCodeFriendsActivity.class, offer.getClass());
        assertTrue(texts(root(offer)).contains("Ivy"));
        // The button's label is read from the view, so the tap does not depend on its wording.
        click(root(offer), ((TextView) offer.findViewById(R.id.add_btn)).getText().toString());
        frames();
        assertTrue(offer.isFinishing());
        // An empty invite code afterwards means the offer is not shown again, and the inviter is
        // stored as a friend.
        assertEquals("", AccountManager.getInviteCode());
        assertNotNull(friendRow(inviter));
    }

    @Test
    public void myIdCardShowsMyIdAndInviteCodeAndSaves() {
        Person me = Person.signUp("1389000041", "Mia");
        String code = me.call("GET", "/users/me/invitation-code", null).getAsJsonObject()
                .getAsJsonObject("data").get("invitation_code").getAsString();
        MainActivity main = start(me);
        click(friendsTab(main).getView(), "邀请朋友");
        Activity card = follow(main);
        assertEquals(VelrorixCardDialogActivity.class, card.getClass());
        List<String> shown = texts(root(card));
        // The card shows my nickname, my ID after "ID:" and the invite code as
        // `StringUtils.formatInviteCode(code, 3)` formats it.
        assertTrue(shown.toString(), shown.containsAll(List.of("Mia", "ID:" + me.heyCode(), StringUtils.formatInviteCode(code, 3))));
        // Robolectric's external storage starts empty, so the DCIM folder is created for the save
        // to write into.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs(); // as on a phone
        card.findViewById(R.id.save_btn).performClick();
        frames();
        // A successful save ends with this toast.
        assertEquals("已经保存到相册目录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFriendCardShowsTheFriendAndLeadsToChatCallAndProfile() {
        Person me = Person.signUp("1389000051", "Mia");
        Person bob = Person.signUp("1389000052", "Bob");
        // Bob's gender is set on the backend before the friendship, so the card loads it; the age
        // view's first compound drawable must come from `female_little`.
        bob.call("PUT", "/users/me", json("gender", "female"));
        befriend(bob, me);
        MainActivity main = start(me);
        View tab = friendsTab(main).getView();
        ((View) find(tab, "Bob").getParent()).findViewById(R.id.avatar).performClick();
        // Tapping Bob's avatar in his row opens his friend card.
        Activity card = follow(main);
        assertEquals(VelrorixFriendsInfoCardActivity.class, card.getClass());
        List<String> shown = texts(root(card));
        assertTrue(shown.toString(), shown.containsAll(List.of("Bob", "ID：" + bob.heyCode())));
        // A line starting with 相识于 must be present, whatever date it holds.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("相识于")));
        assertEquals(R.mipmap.female_little, shadowOf(((TextView) card.findViewById(R.id.age)).getCompoundDrawables()[0]).getCreatedFromResId());

        click(root(card), "聊天");
        // The chat is opened through an intent whose data carries Bob's id as `targetId`, and the
        // card finishes.
        assertTrue(next().getData().toString().contains("targetId=" + bob.userId()));
        assertTrue(card.isFinishing());

        click(root(card(main, bob, VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS)), "语音");
        // The voice button places a call, so the IM call client holds a session aimed at Bob.
        assertEquals(bob.userId(), RongCallClient.getInstance().getCallSession().getTargetId());
        // The call screen is followed into and hung up, after which no session is left.
        click(root(follow(main)), "挂断");
        assertEquals(null, RongCallClient.getInstance().getCallSession());

        click(root(card(main, bob, VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS)), "查看主页");
        // The profile link starts `UserProfileActivityNew`, checked by the started intent's class
        // name.
        assertEquals(UserProfileActivityNew.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void removingAFriendDropsTheFriendshipTheRowAndTheConversation() {
        Person me = Person.signUp("1389000061", "Mia");
        Person bob = Person.signUp("1389000062", "Bob");
        befriend(bob, me);
        MainActivity main = start(me);
        // Bob's own IM phone sends the text, which gives me a private conversation with him to
        // remove.
        new ImPhone(bob).sendText(me.userId(), "hello");
        frames();
        assertNotNull(conversationWith(bob));

        Activity card = card(main, bob, VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS);
        // The settings icon opens the menu that holds the remove action.
        card.findViewById(R.id.setting_icon).performClick();
        click(root(card), "解除朋友关系");
        // The confirmation dialog must be accepted before anything is removed.
        click(dialog(), "解除");
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isFinishing());
        // Removal clears the local friend row, the IM conversation, the tab's row and the
        // backend's friend list alike.
        assertEquals(null, friendRow(bob));
        assertEquals(null, conversationWith(bob));
        assertFalse(rows(friendsTab(main).getView()).contains("Bob"));
        assertEquals(0, me.call("GET", "/friends", null).getAsJsonObject().getAsJsonArray("data").size());
    }

    @Test
    public void deletingAConversationKeepsTheFriend() {
        Person me = Person.signUp("1389000071", "Mia");
        Person bob = Person.signUp("1389000072", "Bob");
        befriend(bob, me);
        MainActivity main = start(me);
        new ImPhone(bob).sendText(me.userId(), "hello");
        frames();

        // the chat list's avatar tap opens the card from the conversation
        View chats = chatsTab(main);
        ((View) find(chats, "Bob").getParent().getParent().getParent()).findViewById(R.id.avatar).performClick();
        // Opened this way, from the conversation, the card's menu offers to delete the
        // conversation.
        Activity card = follow(main);
        card.findViewById(R.id.setting_icon).performClick();
        click(root(card), "删除会话");
        click(dialog(), "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the conversation leaves the friendship stored.
        assertEquals(null, conversationWith(bob));
        assertNotNull(friendRow(bob));

        // opened from the friends list, the card offers no conversation to delete
        card = card(main, bob, VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS);
        // The same card opened with `FROM_TYPE_FRIENDS` must not offer 删除会话 once its menu is open.
        card.findViewById(R.id.setting_icon).performClick();
        frames();
        assertFalse(texts(root(card)).contains("删除会话"));
    }

    @Test
    public void aReportReachesTheBackendWithItsReasonAndDetails() {
        Person me = Person.signUp("1389000081", "Mia");
        Person bob = Person.signUp("1389000082", "Bob");
        befriend(bob, me);
        MainActivity main = start(me);
        Activity card = card(main, bob, VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS);
        card.findViewById(R.id.setting_icon).performClick();
        click(root(card), "举报");
        View reasons = dialog();
        // The reasons dialog names the accused friend in its title.
        assertTrue(texts(reasons).contains("举报Bob的原因是?"));
        click(reasons, "性别作假");
        View details = dialog();
        ((EditText) details.findViewById(R.id.more_reason_edit)).setText("says she is a he");
        // The details dialog follows the chosen reason, and submitting sends both.
        click(details, "提交");

        // The backend keeps reports in arrival order, so the last one is the one just sent.
        JsonObject report = AppDriver.BACKEND.reports().get(AppDriver.BACKEND.reports().size() - 1);
        assertEquals(bob.userId(), report.get("accused_id").getAsString());
        assertEquals("性别作假", report.get("title").getAsString());
        assertEquals("says she is a he", report.get("content").getAsString());
        assertEquals(me.userId(), report.get("reporter").getAsString());
        // Submitting also closes the details dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void friendSyncStoresNewFriendsMarksZombiesAndDropsDeletedOnes() {
        Person me = Person.signUp("1389000101", "Mia");
        Person bob = Person.signUp("1389000102", "Bob");
        Person cat = Person.signUp("1389000103", "Cat");
        befriend(bob, me);
        befriend(cat, me);
        MainActivity main = (MainActivity) launch(me);
        assertNotNull(friendRow(bob));
        // The first launch has stored the friends and recorded when the friend list was last
        // updated.
        assertNotNull(AccountManager.getLastFriendsUpdateTime());

        // a long write holds the database, so the writes of the syncs below land some seconds after they are queued
        FlowManager.getDatabase(Database.class).beginTransactionAsync(db -> LockSupport.parkNanos(3_000_000_000L)).build().execute();
        // The async transaction parks its thread for 3 s, so the sync writes queued behind it land
        // later. The tests then check that they arrive once the hold ends.
        bob.call("DELETE", "/friends/" + me.userId(), null);
        // Cat deletes her own account instead of the friendship, which the sync marks on her user
        // row as a zombie rather than dropping it.
        cat.call("DELETE", "/users/me", null);
        Person dan = Person.signUp("1389000104", "Dan");
        befriend(dan, me); // each change reaches the app as a REFRESH_FRIEND_LIST notice, then an update sync
        frames();
        // Two rounds of frames give one simulated second; the stored results and the tab reload
        // are checked afterwards.
        frames();

        assertEquals(null, friendRow(bob));
        assertNotNull(friendRow(dan));
        assertTrue(rows(friendsTab(main).getView()).contains("Dan")); // the tab reloaded once the sync was stored
        assertFalse(rows(friendsTab(main).getView()).contains("Bob"));
        UserModel zombie = SQLite.select().from(UserModel.class).where(UserModelAdapter.ID.is(cat.userId())).querySingle();
        // `isZombie` must be true on Cat's stored user row.
        assertTrue(zombie.isZombie());
    }

    /** The chat list names a friend by the stored name, and someone not stored by the server's, then stores them. */
    @Test
    public void theChatListNamesAStoredFriendFromTheDatabaseAndAStrangerFromTheServer() {
        Person me = Person.signUp("1389000111", "Mia");
        Person bob = Person.signUp("1389000112", "Bob");
        Person stranger = Person.signUp("1389000113", "Sam");
        befriend(bob, me);
        MainActivity main = (MainActivity) launch(me);
        // Bob renames himself on the backend after launch, but the chat list must still show the
        // stored name Bob.
        bob.call("PUT", "/users/me", json("nickname", "Bobby"));
        new ImPhone(bob).sendText(me.userId(), "hello");
        // Sam is not a friend and not stored, so his name has to come from the server.
        new ImPhone(stranger).sendText(me.userId(), "hi");
        frames();

        View chats = chatsTab(main);
        List<String> shown = texts(chats.findViewById(R.id.recyclerview));
        assertTrue(shown.toString(), shown.containsAll(List.of("Bob", "Sam")) && !shown.contains("Bobby"));
        UserModel stored = SQLite.select().from(UserModel.class).where(UserModelAdapter.ID.is(stranger.userId())).querySingle();
        // The server lookup stores Sam with his hey code.
        assertEquals(stranger.heyCode(), stored.getHeycode());
    }

    /** A chat-list row that shows another chat before the lookup of its last one answers keeps the new name. */
    @Test
    public void aChatListRowShowingAnotherChatBeforeItsLookupAnswersKeepsTheNewName() {
        Person me = Person.signUp("1389000151", "Mia");
        ImPhone sam = new ImPhone(Person.signUp("1389000152", "Sam"));
        MainActivity main = (MainActivity) launch(me);
        sam.sendText(me.userId(), "hi");
        frames(); // Sam is looked up from the server, then kept in memory
        ViewGroup list = chatsTab(main).findViewById(R.id.recyclerview);
        // a long write holds the database, so the lookup of Ned (not stored yet) answers some seconds later
        FlowManager.getDatabase(Database.class).beginTransactionAsync(db -> LockSupport.parkNanos(5_000_000_000L)).build().execute();
        // The 5 s hold delays the lookup for Ned, who is not yet stored, while his message pushes
        // his chat to the top row.
        new ImPhone(Person.signUp("1389000153", "Ned")).sendText(me.userId(), "hello"); // the top row turns to Ned
        // Waits until the list has both chats.
        until(() -> list.getChildCount() == 2);
        sam.sendText(me.userId(), "again"); // and back to Sam
        // Sam's second message moves his chat back to the top, seen when the top row shows two new
        // messages.
        until(() -> texts(list.getChildAt(0)).contains("2条新消息"));
        // Once the hold ends and Ned's lookups answer, Ned shows on the second row.
        until(() -> texts(list.getChildAt(1)).contains("Ned")); // the hold ends, Ned's lookups answer
        frames();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.rc_conversation_title)).getText().toString());
        }
        // The top row must still read Sam, so Ned's late answer did not overwrite a row that now
        // shows another chat.
        assertEquals(List.of("Sam", "Ned"), titles);
    }

    @Test
    public void theFriendsListScreenShowsSectionsAndOpensAChat() {
        Person me = Person.signUp("1389000121", "Mia");
        Person bob = Person.signUp("1389000122", "Bob");
        befriend(bob, me);
        befriend(Person.signUp("1389000123", "李四"), me);
        MainActivity main = start(me);
        VelrorixFriendsListActivity.start(main);
        Activity list = follow(main);
        // The list screen holds exactly the headers and names in order, with 李四 in the section
        // under header L.
        assertEquals(List.of("B", "Bob", "L", "李四"), rows(root(list)));
        click(root(list), "B"); // a letter header is not a friend
        assertEquals(null, next());
        click(root(list), "Bob");
        // Tapping a friend opens the chat with that friend and finishes the list.
        assertTrue(next().getData().toString().contains("targetId=" + bob.userId()));
        assertTrue(list.isFinishing());
    }

    /** Friends named without a first letter go under "#" after the letters, however many there are, on the tab and the list screen. */
    @Test
    public void manyFriendsNamedWithoutALetterAreListedLast() {
        Person me = Person.signUp("1389000131", "Mia");
        List<Person> friends = new ArrayList<>();
        // Thirty-two friends named Bo0 to Bo31 all start under the letter B.
        for (int i = 0; i < 32; i++) {
            friends.add(Person.signUp(String.valueOf(1389000200L + i), "Bo" + i));
            befriend(friends.get(i), me);
        }
        // in the order the app stores them, every other friend takes a name with no first letter
        JsonArray stored = me.call("GET", "/friends", null).getAsJsonObject().getAsJsonArray("data");
        // Friends at even positions in the backend's order (0, 2, …, 30) are renamed, so 16 of
        // them get a name such as "4号" that starts with a digit.
        for (int i = 0; i < stored.size(); i += 2) {
            String id = stored.get(i).getAsJsonObject().get("user_id").getAsString();
            // The backend lists friends by user id, so the matching `Person` is found to rename
            // themselves.
            friends.stream().filter(p -> p.userId().equals(id)).findFirst().get().call("PUT", "/users/me", json("nickname", i + "号"));
        }
        MainActivity main = start(me);
        VelrorixFriendsListActivity.start(main);
        for (View screen : List.of(friendsTab(main).getView(), root(follow(main)))) {
            List<?> shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter()).getData();
            // 32 friends and 2 headers make 34 items. B heads the 16 Bo names at 0 to 16, so "#"
            // falls at 17, with the 16 renamed friends after it.
            assertEquals(34, shown.size());
            assertEquals("B", ((MyFriendListSection) shown.get(0)).header);
            // Both the tab and the list screen must build the same sections.
            assertEquals("#", ((MyFriendListSection) shown.get(17)).header);
        }
    }

    /** Closed, the friends tab and the friends list screen hear no more friend events. */
    @Test
    public void closedFriendsScreensStopListening() {
        MainActivity main = start(Person.signUp("1389000141", "Mia"));
        VelrorixFriendsListActivity.start(main);
        follow(main);
        AppDriver.closeActivities();
        // After all screens close, `AppDriver` must count no listeners still registered by the
        // friends tab or the friends list screen.
        assertEquals(0, AppDriver.registeredBy(VelrorixFriendsNewFragment.class));
        assertEquals(0, AppDriver.registeredBy(VelrorixFriendsListActivity.class));
    }
}
