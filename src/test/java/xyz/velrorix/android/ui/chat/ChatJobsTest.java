/*
 * Robolectric tests that drive the app's chat screens end to end. Each test signs up fresh
 * accounts, befriends them, starts the app as A and acts on its views, while B's ImPhone sends
 * messages by wire type or polls for what A sent. startAsFriends (or befriend followed by start)
 * fills the me, friend and third fields that the later helpers read, so it must run before
 * openChat, before pollFor on friend, and before any send to me. The view helpers lay
 * RecyclerViews out at a fixed size before reading rows, collect visible texts depth-first, and
 * turn started intents into running activities. Waits are bounded loops that settle the app
 * between checks and fail with an assertion once their budget runs out.
 */
package xyz.velrorix.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.reactivex.disposables.Disposable;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.PicturePagerActivity;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.ImPhone;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.custom.VelrorixConversationListFragment;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.UserInfoCache;
import xyz.velrorix.android.ui.CameraRecordActivity;
import xyz.velrorix.android.ui.CameraRecordFragment;
import xyz.velrorix.android.ui.ChatMainActivity;
import xyz.velrorix.android.ui.MomentDetailActivity;
import xyz.velrorix.android.ui.VelrorixFriendsInfoCardActivity;
import xyz.velrorix.android.ui.VelrorixMediaPreviewActivity;
import xyz.velrorix.android.ui.VelrorixVideoFullScreenActivity;
import xyz.velrorix.android.ui.VelrorixVideoAudioBottomSheetFragment;
import xyz.velrorix.android.ui.adapter.MsgCardAdapter;
import xyz.velrorix.android.ui.tools.VelroRixAudioRecordManager;
import xyz.velrorix.android.ui.widget.SampleGLView;
import xyz.velrorix.android.ui.widget.VelrorixNewExtension;
import xyz.velrorix.android.util2.VoicePlayManager;
import xyz.velrorix.android.util2.Base64FileUtils;
import xyz.velrorix.android.util2.GifConverter;
import xyz.velrorix.android.util2.MmkvStoreFactory;

/** Chat and call jobs between the app's user A and a friend B on another phone, through the IM relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    @BeforeClass
    public static void backend() {
        // Evaluated once before any test of the class, only for the effect of the call; the
        // returned URL is discarded here, and the mention and video tests call url() again when
        // they need it.
        AppDriver.BACKEND.url();
    }

    /** A (the app's user, signed in and connected) and B (another phone), friends. */
    private Person me;
    /**
     * B's phone, which talks to the IM relay directly: tests call send on it to deliver messages
     * to A and poll (through pollFor) to see what A's app sent.
     */
    private ImPhone friend;

    /**
     * C's phone. It is set only when befriend gets a third name; JUnit makes a new instance for
     * each test, so in every other test it stays null.
     */
    private ImPhone third;

    /** Signs A in and connects after befriending B (and, when a third name is given, C as well). */
    private MainActivity startAsFriends(String tag, String... thirdName) {
        // The order matters: befriend fills me and friend, and start then signs me in, so the
        // friendship already exists when the app launches and syncs.
        befriend(tag, thirdName);
        return start();
    }

    private void befriend(String tag, String... thirdName) {
        // Each test passes its own four-digit tag so its phone numbers are never reused across
        // tests: tag "0002" gives A "13810000020", B "13810000021" and C "13810000022".
        me = Person.signUp("138100" + tag + "0", "Alice");
        Person b = Person.signUp("138100" + tag + "1", "Bob");
        ImPhone.befriend(me, b);
        friend = new ImPhone(b);
        // Only the first extra name is used; any further varargs are ignored.
        if (thirdName.length > 0) {
            Person c = Person.signUp("138100" + tag + "2", thirdName[0]);
            ImPhone.befriend(me, c);
            third = new ImPhone(c);
        }
    }

    /** A's app starts signed in and connects. */
    private MainActivity start() {
        // Signing in, sending the login broadcast, setting the flag and granting permissions all
        // come before the launch, so the app reads them as it starts.
        me.signIn();
        AccountStateReceiver.sendLogin(RuntimeEnvironment.getApplication());
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppDriver.follow is handed the launched activity, and the cast in the return below needs
        // the result to be a MainActivity.
        Activity main = AppDriver.follow(AppDriver.launch());
        // start returns only after the IM client reports CONNECTED, so every test begins with a
        // live connection.
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        return (MainActivity) main;
    }

    /**
     * Checks the condition, settles, and checks again, up to 100 settles. The final assert
     * evaluates the condition once more, so a condition that holds only for a moment can still
     * fail here.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppDriver.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first message of the given wire type that reaches the phone (presence signals and the like skipped). */
    private static JsonObject pollFor(ImPhone phone, String objectName) {
        // At most 30 rounds, each of which settles the app once and then reads every message the
        // phone has received since the last poll.
        for (int i = 0; i < 30; i++) {
            AppDriver.settle();
            for (JsonElement m : phone.poll()) {
                // Matching is on the objectName field, the IM wire type such as "RC:TxtMsg". The
                // method returns at the first match and does not look at the entries after it in
                // the same batch.
                if (objectName.equals(m.getAsJsonObject().get("objectName").getAsString())) {
                    return m.getAsJsonObject();
                }
            }
        }
        // Thrown after all 30 rounds pass with no match, which is how a test states that A's app
        // failed to send that kind of message.
        throw new AssertionError("no " + objectName);
    }

    private static VelrorixConversationListFragment conversationList(MainActivity main) {
        // Looks only at the fragments MainActivity's support fragment manager holds directly and
        // returns the first instance of the conversation list fragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VelrorixConversationListFragment) {
                return (VelrorixConversationListFragment) f;
            }
        }
        throw new AssertionError("no conversation list");
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // A RecyclerView creates its row views only during layout, so without this exact 1080×1920
        // measure and layout getChildCount would be 0 and no row could be read or clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Depth-first, in child order. A view that is not VISIBLE hides its whole subtree, and
     * TextViews with empty text add nothing, so the order of the returned strings follows the view
     * tree and tests can compare it, as with menu entries.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE views are both skipped, so hidden labels never show up in the
        // assertions.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Starts the screen the app asked for with an implicit intent (resolved as the system does). */
    private static Activity followImplicit() {
        // Settling first lets the app get to its startActivity call. The next started intent must
        // exist and must resolve, or the lines after this one fail.
        AppDriver.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        // Makes the implicit intent explicit with the class the package manager chose, so the
        // activity gets the same intent the system would have delivered to it.
        next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The activity class to build is fixed as ChatMainActivity, so this helper only fits
        // intents that resolve to the chat screen.
        return Robolectric.buildActivity(ChatMainActivity.class, next).setup().get();
    }

    /** Opens the chat with B the way the friend card does (RongIM.startConversation). */
    private ChatMainActivity openChat(Activity from) {
        // B's display name is passed as the title; this is the same public call the friend card
        // makes to open the chat.
        RongIM.getInstance().startConversation(from, Conversation.ConversationType.PRIVATE, friend.person.userId(), "Bob");
        ChatMainActivity chat = (ChatMainActivity) followImplicit();
        AppDriver.settle();
        return chat;
    }

    private static List<String> bubbles(ChatMainActivity chat) {
        AppDriver.settle();
        // Reads every visible text in the message list rows that have been laid out, after a
        // settle, so messages that have just arrived are included.
        return texts(list(chat.getWindow().getDecorView(), R.id.msg_list));
    }

    private static View bubble(ChatMainActivity chat, String text) {
        RecyclerView rv = list(chat.getWindow().getDecorView(), R.id.msg_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Returns the first row whose visible texts include the given text exactly. The
            // returned view is the row's content container, whose parent is the row, which is why
            // callers use getParent() to reach the markers next to the bubble.
            if (texts(row).contains(text)) {
                return row.findViewById(R.id.content_container_ll);
            }
        }
        // The failure message lists every visible text of the list, to show what was there in
        // place of the wanted bubble.
        throw new AssertionError("no bubble " + text + " in " + texts(rv));
    }

    private static void type(ChatMainActivity chat, String text) {
        EditText edit = chat.findViewById(R.id.velrorix_edit_text);
        // The text is put into the input field and sent with the send button, in the way a user
        // types and taps; the settle lets the send reach the relay.
        edit.setText(text);
        chat.findViewById(R.id.emoji_send_btn).performClick();
        AppDriver.settle();
    }

    /** Long-presses a bubble and picks an entry of the menu shown; returns the entries. */
    private static List<String> menu(ChatMainActivity chat, String text, String pick) {
        // The long press goes to the bubble's content container, because that is the view the menu
        // is attached to.
        bubble(chat, text).performLongClick();
        AppDriver.settle();
        // Takes the newest popup the application has shown, so the long press must be what opened
        // it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entries are read before any click, so the list returned is the menu as it was shown,
        // whatever the click changes afterwards.
        List<String> entries = texts(popup.getContentView());
        if (pick != null) {
            ViewGroup items = popup.getContentView().findViewById(R.id.menu_container);
            for (int i = 0; i < items.getChildCount(); i++) {
                // Every item that contains the picked text is clicked, and the loop has no break,
                // so one press can reach more than one item.
                if (texts(items.getChildAt(i)).contains(pick)) {
                    items.getChildAt(i).performClick();
                }
            }
            AppDriver.settle();
        } else {
            // A null pick only reads the menu and closes it, so the chat is left as it was.
            popup.dismiss();
        }
        return entries;
    }

    @Test
    public void aFriendsTextShowsUnreadInTheListAndOpeningTheChatReadsIt() {
        MainActivity main = startAsFriends("0002");
        friend.sendText(me.userId(), "hey there");
        VelrorixConversationListFragment fragment = conversationList(main);
        // The unread label is in the conversation list's row once B's text has reached A.
        waitFor(() -> texts(list(fragment.getView(), R.id.recyclerview)).contains("1条新消息"));
        assertTrue(texts(list(fragment.getView(), R.id.recyclerview)).contains("Bob"));
        AccountStateReceiver.sendLogin(RuntimeEnvironment.getApplication()); // a reconnect goes on from what was received
        AppDriver.settle();
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        AppDriver.settle();
        // Checked again after the reconnect: the count is still one, so the reconnect did not
        // count the same message twice.
        assertTrue(texts(list(fragment.getView(), R.id.recyclerview)).contains("1条新消息"));

        // The first row of the list is B's conversation, the only one this account has.
        list(fragment.getView(), R.id.recyclerview).getChildAt(0).performClick();
        ChatMainActivity chat = (ChatMainActivity) followImplicit();
        assertTrue(bubbles(chat).contains("hey there"));
        friend.sendText(me.userId(), "are you there?");
        // Waits until A's app sends B a read receipt; with the chat open, the new message counts
        // as read when it arrives.
        pollFor(friend, "RC:ReadNtf");
        assertTrue(bubbles(chat).contains("are you there?"));
        chat.onBackPressed();
        MainActivity back = (MainActivity) AppDriver.follow(chat);
        // After going back, the list row shows the received-status label in place of the unread
        // count.
        assertTrue(texts(list(conversationList(back).getView(), R.id.recyclerview)).contains("已接收"));
    }

    @Test
    public void textAndEmojiTypedInTheChatReachTheFriend() {
        ChatMainActivity chat = openChat(startAsFriends("0003"));
        EditText edit = chat.findViewById(R.id.velrorix_edit_text);
        edit.setText("hi ");
        edit.setSelection(3);
        // The emoji grid is the first child of the first child of the emoji container; it is laid
        // out by hand, like list does, because otherwise it has no rows to click.
        RecyclerView emojis = (RecyclerView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emoji_container)).getChildAt(0)).getChildAt(0);
        emojis.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        emojis.layout(0, 0, 1080, 800);
        // The cursor was placed after "hi " at index 3, so the emoji picked is inserted there and
        // the field holds "hi " followed by the emoji's surrogate pair.
        emojis.getChildAt(0).performClick();
        assertEquals("hi \uD83D\uDE00", edit.getText().toString());
        chat.findViewById(R.id.emoji_send_btn).performClick();
        // The relay's content field holds the message body as a string, so the check only asks
        // that the sent text appear inside it.
        assertTrue(pollFor(friend, "RC:TxtMsg").get("content").getAsString().contains("hi \uD83D\uDE00"));
        assertTrue(bubbles(chat).contains("hi \uD83D\uDE00"));
    }

    @Test
    public void aBubbleCanBeCopiedRecalledOrDeletedButNotRecalledAfterTwoMinutes() {
        ChatMainActivity chat = openChat(startAsFriends("0004"));
        type(chat, "first");
        type(chat, "second");
        // A wait only: it returns once a text message reaches B, so the bubbles have been sent
        // before they are pressed.
        pollFor(friend, "RC:TxtMsg");

        // A fresh message of one's own offers three entries in this order, and copy is picked from
        // them.
        assertEquals(Arrays.asList("复制", "删除", "撤回"), menu(chat, "first", "复制"));
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Recalling sends a command message to B, and the bubble leaves A's list.
        menu(chat, "first", "撤回");
        pollFor(friend, "RC:RcCmd");
        assertFalse(bubbles(chat).contains("first"));

        // Deleting only removes the bubble on A's side, so the test waits for no message to B.
        menu(chat, "second", "删除");
        assertFalse(bubbles(chat).contains("second"));

        type(chat, "old one");
        RecyclerView rv = list(chat.getWindow().getDecorView(), R.id.msg_list);
        UIMessage old = ((MsgCardAdapter) rv.getAdapter()).getItem(0).getMsg();
        // Moves the sent time of adapter item 0 back by 3 × 60 × 1000 = 180000 ms, which is more
        // than the two minutes the test name allows for a recall.
        old.setSentTime(System.currentTimeMillis() - 3 * 60 * 1000);
        // With the old time the menu lacks the recall entry, and a null pick closes it again.
        assertEquals(Arrays.asList("复制", "删除"), menu(chat, "old one", null));
    }

    @Test
    public void aSendToSomeoneNotAFriendGetsTheLocalNoticeAndReachesNobody() {
        ChatMainActivity chat = openChat(startAsFriends("0005"));
        // Eve is signed up but never befriended; the number keeps the tag's prefix so it clashes
        // with no other test.
        Person stranger = Person.signUp("13810000059", "Eve");
        ImPhone strangerPhone = new ImPhone(stranger);
        RongIM.getInstance().startConversation(chat, Conversation.ConversationType.PRIVATE, stranger.userId(), "Eve");
        ChatMainActivity strangerChat = (ChatMainActivity) followImplicit();
        type(strangerChat, "let me in");
        // The notice is a local bubble added in A's chat, and it is read with the same helper as
        // real messages.
        assertTrue(bubbles(strangerChat).contains("你不是对方好友"));
        AppDriver.settle();
        // A settle and one poll of the stranger's phone: no text message reached it.
        assertFalse(strangerPhone.poll().toString().contains("RC:TxtMsg"));
    }

    @Test
    public void aCallHungUpLeavesTheCallBubble() {
        ChatMainActivity chat = openChat(startAsFriends("0006"));
        // The microphone permission is granted before the call button is tapped, since an audio
        // call needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.rtc_container).performClick();
        AppDriver.settle();
        // The call button opens a bottom sheet that is found by its fragment tag, and the sheet's
        // audio button places the call.
        VelrorixVideoAudioBottomSheetFragment sheet = (VelrorixVideoAudioBottomSheetFragment)
                chat.getSupportFragmentManager().findFragmentByTag("video_audio_menu");
        sheet.getDialog().findViewById(R.id.audio_menu_btn).performClick();
        AppDriver.settle();
        RongCallSession call = RongCallClient.getInstance().getCallSession();
        assertEquals(RongCallCommon.CallMediaType.AUDIO, call.getMediaType());
        // The call goes to B's user id, the partner of the chat it was started from.
        assertEquals(friend.person.userId(), call.getTargetId());
        Activity screen = AppDriver.follow(chat);
        // The call screen names its target by user id after the calling label, and marks the call
        // as a voice call.
        assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("呼叫：" + friend.person.userId(), "语音通话")));

        chat.findViewById(R.id.rtc_container).performClick();
        // A second tap while the call lasts only shows this toast; it starts no sheet and no
        // second call.
        assertEquals("正在通话中，功能暂不可用。", ShadowToast.getTextOfLatestToast());

        hangUp(screen);
        // Hanging up before B answers sends B a call summary, and A's chat shows the call as
        // cancelled.
        pollFor(friend, "RC:VCSummary");
        assertTrue(bubbles(chat).contains("通话已取消"));

        chat.findViewById(R.id.rtc_container).performClick();
        AppDriver.settle();
        ((VelrorixVideoAudioBottomSheetFragment) chat.getSupportFragmentManager().findFragmentByTag("video_audio_menu"))
                .getDialog().findViewById(R.id.audio_menu_btn).performClick();
        // The second call placed from the same chat has a call id of its own, so the session was
        // not reused.
        assertFalse(call.getCallId().equals(RongCallClient.getInstance().getCallSession().getCallId()));
        hangUp(AppDriver.follow(chat));
        // After this second hang-up no call session is left.
        assertEquals(null, RongCallClient.getInstance().getCallSession());
    }

    /** Taps the hang-up button of the call screen. */
    private static void hangUp(Activity screen) {
        ArrayList<View> button = new ArrayList<>();
        // findViewsWithText matches the hang-up text as a substring of each view's text, and the
        // first match is tapped. If the screen shows no such view, get(0) throws and the test
        // fails.
        screen.getWindow().getDecorView().findViewsWithText(button, "挂断", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
    }

    @Test
    public void aFailedSendIsResentByTappingItsMarker() {
        ChatMainActivity chat = openChat(startAsFriends("0007"));
        // Logging out of the IM client before typing makes this send fail while the chat screen
        // stays open.
        RongIMClient.getInstance().logout();
        type(chat, "lost");
        View row = bubble(chat, "lost");
        // The failed-send marker sits in the row next to the bubble, which is why the lookup
        // starts from the bubble's parent.
        assertEquals(View.VISIBLE, ((View) row.getParent()).findViewById(R.id.send_failed_container).getVisibility());

        // Reconnects with the token the account manager holds, and then waits for CONNECTED again.
        RongIM.connect(AccountManager.getRongToken(), null);
        // Tapping the marker's button resends the failed message, and B receives its text.
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        ((View) bubble(chat, "lost").getParent()).findViewById(R.id.send_failed_after).performClick();
        assertTrue(pollFor(friend, "RC:TxtMsg").get("content").getAsString().contains("lost"));
    }

    @Test
    public void thePartnersPresenceAndTypingShowInTheHeaderAndMineReachThem() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0008"));
        // Opening the chat sends B a command message whose content holds "in_im".
        assertTrue(pollFor(friend, "RC:CmdMsg").get("content").getAsString().contains("in_im"));
        View avatar = chat.findViewById(R.id.user_icon_container);
        // The partner's avatar stays hidden until the partner says it is in the chat too.
        assertEquals(View.GONE, avatar.getVisibility());
        JsonObject enter = new JsonObject();
        enter.addProperty("name", "in_im");
        enter.addProperty("data", "in_im");
        // B answers with the same command, name and data both "in_im", and the avatar then shows.
        friend.send(me.userId(), "RC:CmdMsg", enter);
        waitFor(() -> avatar.getVisibility() == View.VISIBLE);

        ((EditText) chat.findViewById(R.id.velrorix_edit_text)).setText("h");
        // Setting text in the input field, with no send, makes A's app send B a typing status.
        pollFor(friend, "RC:TypSts");
        JsonObject typing = new JsonObject();
        typing.addProperty("typingContentType", "typing");
        friend.send(me.userId(), "RC:TypSts", typing);
        // B's typing status, with content type "typing", shows the typing widget in A's header.
        waitFor(() -> chat.findViewById(R.id.inputing_status_widget).getVisibility() == View.VISIBLE);

        // leaving the chat ends the check that hides the partner's avatar again
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The chat is paused, stopped and destroyed through Instrumentation in the same order the
        // system uses, so its lifecycle callbacks run.
        host.callActivityOnPause(chat);
        host.callActivityOnStop(chat);
        host.callActivityOnDestroy(chat);
        // The private field must hold a Disposable, or the cast below throws; the test asserts the
        // check was disposed with the chat.
        Field check = ChatMainActivity.class.getDeclaredField("checkUserStatusInterval");
        check.setAccessible(true);
        assertTrue(((Disposable) check.get(chat)).isDisposed());
    }

    @Test
    public void aMentionCardOpensTheMoment() {
        ChatMainActivity chat = openChat(startAsFriends("0009"));
        JsonObject body = new JsonObject();
        JsonObject content = new JsonObject();
        // The moment's content points at a file on the test backend, with "sunset" as its text.
        content.addProperty("source_url", AppDriver.BACKEND.url() + "/files/x.jpg");
        content.addProperty("text", "sunset");
        body.add("content", content);
        // B makes the moment through the backend as B, and the created moment is read from the
        // "data" of the reply.
        JsonObject moment = friend.person.call("POST", "/moments", body).getAsJsonObject().getAsJsonObject("data");
        JsonObject mention = new JsonObject();
        // The mention carries the whole moment as a JSON string, not as a nested object.
        mention.addProperty("moment", moment.toString());
        friend.send(me.userId(), "HIM:Mentioned", mention);
        waitFor(() -> bubbles(chat).contains("sunset"));

        RecyclerView rv = list(chat.getWindow().getDecorView(), R.id.msg_list);
        // Every row that holds a mention card has its card clicked; this chat has only the one.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i).findViewById(R.id.mention_container);
            if (card != null) {
                card.performClick();
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), next.getComponent().getClassName());
        // The moment detail screen is started with the id the backend gave the moment.
        assertEquals(moment.get("moment_id").getAsString(), next.getStringExtra("moment_id"));
    }

    private static File photo(int w, int h) throws Exception {
        // The file is named from its size, so photo(800, 600) writes DCIM_800x600.png in the app's
        // cache dir, and a second call with the same size overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM_" + w + "x" + h + ".png");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Fills every pixel with opaque red (0xFF alpha) so the PNG has real content to compress.
        bmp.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks the file in the gallery that the picture button opens. */
    private static void pick(ChatMainActivity chat, File file) {
        // Reading the gallery needs this permission; it is granted before the picture button is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.pic_menu_layout).performClick();
        AppDriver.settle();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picture button must start a GET_CONTENT pick for a result; any other action fails
        // here.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The content of the first message of the given wire type that reaches the phone. */
    private static JsonObject contentOf(ImPhone phone, String objectName) {
        // The relay's content field is a JSON string, so it is parsed a second time to reach the
        // message's own fields.
        return new JsonParser().parse(pollFor(phone, objectName).get("content").getAsString()).getAsJsonObject();
    }

    @Test
    public void aPhotoPickedFromTheGalleryReachesTheFriendAndAReceivedPhotoOpensTheViewer() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0011"));
        pick(chat, photo(800, 600));
        JsonObject content = contentOf(friend, "RC:ImgMsg");
        // An image URI under /im/files/ shows that the photo was uploaded to the backend and not
        // sent as a local path.
        assertTrue(content.get("imageUri").getAsString().contains("/im/files/"));

        // B sends A the same content back, so the received photo points at the file that was just
        // uploaded.
        friend.send(me.userId(), "RC:ImgMsg", content);
        received(chat, R.id.iv_msgitem_photo).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo viewer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The tapped photo's intent resolves to the kit's picture pager screen.
        assertEquals(PicturePagerActivity.class.getName(), viewer.activityInfo.name);
        // The pager gets the message as a parcelable extra, and that message is the received one.
        assertEquals(Message.MessageDirection.RECEIVE, ((Message) view.getParcelableExtra("message")).getMessageDirection());
    }

    /** A video file as the phone keeps it: its bytes, and what the phone's decoder reads from them. */
    private static File video(File file) throws Exception {
        // The bytes are only a placeholder; everything the app learns about the clip comes from
        // the metadata set up for this path.
        Files.write(file.toPath(), "not really a video, but the bytes of one".getBytes("UTF-8"));
        // The metadata is keyed by file path: a 2000 ms clip of 32×24 pixels.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        // The frame is given at time 1000000 µs, which is 1 s into the 2 s clip.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        return file;
    }

    @Test
    public void aVideoPickedFromTheGalleryReachesTheFriendAndAReceivedVideoOpensFullScreen() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0015"));
        pick(chat, video(new File(chat.getCacheDir(), "DCIM_clip.mp4")));
        JsonObject sight = contentOf(friend, "RC:FileMsg");
        // A video from the gallery goes out as a file message of type "sight", and its file URL is
        // under /im/files/.
        assertEquals("sight", sight.get("type").getAsString());
        assertTrue(sight.get("fileUrl").getAsString().contains("/im/files/"));

        friend.send(me.userId(), "RC:FileMsg", sight);
        received(chat, R.id.video_img_container).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the received video starts the full-screen player explicitly, with the video's
        // file URL as the path extra.
        assertEquals(new ComponentName(chat, VelrorixVideoFullScreenActivity.class), open.getComponent());
        assertEquals(sight.get("fileUrl").getAsString(), open.getStringExtra(VelrorixVideoFullScreenActivity.KEY_VIDEO_PATH));
    }

    @Test
    public void aReceivedVideoWithoutAThumbnailOpensFullScreenWhenTapped() {
        ChatMainActivity chat = openChat(startAsFriends("0018"));
        // The message has no thumbnail field, only a name, a type and a file URL.
        JsonObject sight = new JsonObject(); // sent by a phone that made no thumbnail
        sight.addProperty("name", "clip.mp4");
        sight.addProperty("type", "sight");
        sight.addProperty("fileUrl", AppDriver.BACKEND.url() + "/im/files/clip");
        friend.send(me.userId(), "RC:FileMsg", sight);
        received(chat, R.id.video_img_container).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Even with no thumbnail, the tap hands the full-screen player the message's file URL.
        assertEquals(sight.get("fileUrl").getAsString(), open.getStringExtra(VelrorixVideoFullScreenActivity.KEY_VIDEO_PATH));
    }

    @Test
    public void aRoundVideoRecordedByHoldingTheVideoButtonReachesTheFriend() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0016"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Adds camera id 0 as a front camera, so the app has a front camera to open.
        ShadowCamera.addCameraInfo(0, front); // the phone's front camera
        View button = chat.findViewById(R.id.video_menu_layout);
        // While the Choreographer is paused, frame callbacks do not run on their own, so the hold
        // only advances through the looper steps below.
        ShadowChoreographer.setPaused(true);
        long t = SystemClock.uptimeMillis();
        // Pressing the video button and holding it starts the round recording; the press lands at
        // x 10, y 500 of the button.
        touch(button, MotionEvent.ACTION_DOWN, t, t, 500);
        SampleGLView preview = null;
        // Waits up to 50 rounds of 100 ms, about 5 s, for the GL preview to appear in the window,
        // running the main looper between tries.
        for (int i = 0; i < 50 && (preview = (SampleGLView) AppDriver.find(chat.getWindow().getDecorView(), v -> v instanceof SampleGLView)) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the window gives the preview its GL surface and the GL thread has the renderer make the camera's texture;
        // Robolectric has no EGL for that thread, so the renderer is called here
        Field renderer = SampleGLView.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        ((GLSurfaceView.Renderer) renderer.get(preview)).onSurfaceCreated(null, null);
        // Only a live thread named CameraRecorder has its looper run, so a looper of a recorder
        // that already stopped is left alone.
        for (Looper camera : ShadowLooper.getAllLoopers()) {
            if (camera.getThread().getName().equals("CameraRecorder") && camera.getThread().isAlive()) {
                shadowOf(camera).idle(); // the camera starts its preview and the recording
            }
        }
        // the phone's recorder writes the clip to the file the app gave it (Robolectric's MediaRecorder writes none)
        Field extension = ChatMainActivity.class.getDeclaredField("extension");
        // Reaches the chat's private extension and then its private videoFilePath, so the clip is
        // written to the exact path the recording uses.
        extension.setAccessible(true);
        Field path = VelrorixNewExtension.class.getDeclaredField("videoFilePath");
        path.setAccessible(true);
        video(new File((String) path.get(extension.get(chat))));
        // Letting go 2000 ms after the press ends the recording with the 2 s clip that video()
        // described.
        touch(button, MotionEvent.ACTION_UP, t, t + 2000, 500);
        ShadowChoreographer.setPaused(false);
        // Resumes frames and moves the main looper on by 100 ms, so the frame asked for while
        // paused and the send both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JsonObject sight = contentOf(friend, "RC:FileMsg");
        // A held recording goes out as "circle_sight", where a gallery video goes out as "sight".
        assertEquals("circle_sight", sight.get("type").getAsString());
        assertTrue(sight.get("fileUrl").getAsString().contains("/im/files/"));
    }

    @Test
    public void aSendToAFriendWhoClosedTheAccountGetsTheClosedNoticeAndFails() {
        befriend("0017");
        // B's account is deleted through the backend before A's app starts, so A's start-up sync
        // is the first time A can learn of it.
        friend.person.call("DELETE", "/users/me", null); // B closes the account before A's app starts
        ChatMainActivity chat = openChat(start());
        // The check loads B's UserModel again on each try until the sync has marked B as a zombie.
        waitFor(() -> { // the start's friend sync
            UserModel bob = new UserModel();
            bob.setUserId(friend.person.userId());
            bob.load();
            return bob.isZombie();
        });
        type(chat, "still there?");
        assertTrue(bubbles(chat).contains("对方已注销账号"));
        // The closed-account notice shows, and the sent bubble carries the failed marker too.
        assertEquals(View.VISIBLE, ((View) bubble(chat, "still there?").getParent()).findViewById(R.id.send_failed_container).getVisibility());
    }

    /** The view with the given id in the newest bubble received, once one shows. */
    private static View received(ChatMainActivity chat, int id) {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView rv = list(chat.getWindow().getDecorView(), R.id.msg_list);
            // Every laid-out row is checked, and a later match replaces an earlier one, so the row
            // furthest down wins.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View v = rv.getChildAt(i).findViewById(id);
                // Only a view in a received message counts, so a bubble A sent with the same view
                // id is skipped.
                if (v != null && messageOf(chat, v).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the bubble the view is in. */
    private static UIMessage messageOf(ChatMainActivity chat, View view) {
        RecyclerView rv = list(chat.getWindow().getDecorView(), R.id.msg_list);
        View row = view;
        // Climbs from the view to the row that is a direct child of the list; the view must lie
        // inside the list, or this climbs past it.
        while (row.getParent() != rv) {
            row = (View) row.getParent();
        }
        // Adapter positions are one ahead of getItem's index, so the row at adapter position 3
        // maps to item 2.
        return ((MsgCardAdapter) rv.getAdapter()).getItem(rv.getChildAdapterPosition(row) - 1).getMsg();
    }

    private static void touch(View view, int action, long downTime, long time, int y) {
        // Builds an event at x 10 and the given y, with no meta state; downTime stays the same for
        // a whole gesture while time moves on.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 10, y, 0));
    }

    /** Holds the voice button for {@code holdMs} of the clock, then lets go. */
    private static void holdVoice(ChatMainActivity chat, long holdMs) throws Exception {
        View voice = chat.findViewById(R.id.voice_menu_layout);
        ShadowChoreographer.setPaused(true); // the recording wave runs with the clock, not to its end at once
        Field path = VelroRixAudioRecordManager.class.getDeclaredField("filePath");
        path.setAccessible(true);
        // The path before the press is kept so the loop below can tell when the recording has set
        // a new one; the check compares references.
        Object before = path.get(VelroRixAudioRecordManager.getInstance());
        long t = SystemClock.uptimeMillis();
        // Waits up to 50 rounds of 100 ms for filePath to change, running the main looper between
        // tries.
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 500);
        for (int i = 0; i < 50 && path.get(VelroRixAudioRecordManager.getInstance()) == before; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the phone's recorder writes the sound to the file the app gave it (Robolectric's MediaRecorder writes none)
        Files.write(Paths.get((String) path.get(VelroRixAudioRecordManager.getInstance())), new byte[]{'#', '!', 'A', 'M', 'R'});
        // The main looper's clock moves by holdMs before the release, so the recorded length is
        // about holdMs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Both events share the press time t, and the release is stamped t + holdMs, so the
        // gesture reads as one hold of that length.
        touch(voice, MotionEvent.ACTION_UP, t, t + holdMs, 500);
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame asked for while paused
        AppDriver.settle();
    }

    @Test
    public void aVoiceNoteShorterThanTheMinimumIsNotSent() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0010"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = chat.findViewById(R.id.voice_menu_layout);
        long t = SystemClock.uptimeMillis();
        // A press and release at the same moment is a tap, not a hold, and it only shows the toast
        // hint.
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 500);
        touch(voice, MotionEvent.ACTION_UP, t, t, 500);
        assertEquals("长按说话，录制语音", ShadowToast.getTextOfLatestToast());

        // A 100 ms hold records but sends nothing, and the recording overlay is gone after it.
        holdVoice(chat, 100);
        assertFalse(friend.poll().toString().contains("RC:VcMsg"));
        assertEquals(View.GONE, chat.findViewById(R.id.real_time_layout_voice).getVisibility());
    }

    @Test
    public void aHoldTheSystemCancelsEndsTheVoiceRecordingAndReleasesTheCamera() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0019"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is set up so that the video button's recording can start in the second
        // round of the loop.
        ShadowCamera.addCameraInfo(0, front);
        View recording = chat.findViewById(R.id.real_time_layout_voice);
        View decor = chat.getWindow().getDecorView();
        // The same steps run for the voice button and then for the video button.
        for (int button : new int[]{R.id.voice_menu_layout, R.id.video_menu_layout}) {
            ShadowChoreographer.setPaused(true); // the recording wave runs with the clock, not to its end at once
            long t = SystemClock.uptimeMillis();
            touch(chat.findViewById(button), MotionEvent.ACTION_DOWN, t, t, 500);
            // Waits until either the voice overlay shows or a GL preview appears, whichever the
            // button brings up.
            for (int i = 0; i < 50 && recording.getVisibility() != View.VISIBLE && AppDriver.find(decor, v -> v instanceof SampleGLView) == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(recording.getVisibility() == View.VISIBLE || AppDriver.find(decor, v -> v instanceof SampleGLView) != null);
            // ACTION_CANCEL in place of ACTION_UP, one second into the hold.
            touch(chat.findViewById(button), MotionEvent.ACTION_CANCEL, t, t + 1000, 500); // the system takes the gesture away
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, recording.getVisibility());
            // After the cancel, the voice overlay is hidden and no GL preview is left in the
            // window.
            assertEquals(null, AppDriver.find(decor, v -> v instanceof SampleGLView));
            ShadowChoreographer.setPaused(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame asked for while paused
        }
    }

    @Test
    public void aVoiceNoteHeldOnTheButtonReachesTheFriendAndOneReceivedPlaysWhenTapped() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0014"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        holdVoice(chat, 1500);
        JsonObject voice = contentOf(friend, "RC:VcMsg");
        // A 1500 ms hold is sent with a duration of 1.
        assertEquals(1, voice.get("duration").getAsInt());
        // The content is the Base64 of the recorded file, so decoding it gives back the five bytes
        // written to the path.
        assertEquals("#!AMR", new String(Base64.getDecoder().decode(voice.get("content").getAsString()), "UTF-8"));

        friend.send(me.userId(), "RC:VcMsg", voice);
        // The media info provider gives every source a 1000 ms length, so the player can prepare
        // and play the note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the phone plays the sound
        View note = received(chat, R.id.voice);
        note.performClick();
        // Tapping the received note shows its playing hint and marks the message as listened.
        assertEquals(View.VISIBLE, ((View) note.getParent()).findViewById(R.id.playing_hint).getVisibility());
        assertTrue(messageOf(chat, note).getReceivedStatus().isListened());
    }

    @Test
    public void aPlayAudioEventPlaysItsUnheardVoiceNoteAndOneFromAnotherChatIsLeftAlone() throws Exception {
        ChatMainActivity chat = openChat(startAsFriends("0020"));
        JsonObject voice = new JsonObject();
        // Built by hand: the same five bytes as a recording, Base64-encoded, with duration 1.
        voice.addProperty("content", Base64.getEncoder().encodeToString(new byte[]{'#', '!', 'A', 'M', 'R'}));
        voice.addProperty("duration", 1);
        friend.send(me.userId(), "RC:VcMsg", voice);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the phone plays the sound
        UIMessage note = messageOf(chat, received(chat, R.id.voice));
        // the kit's bus hands the events to the chat on its background thread
        for (long id : new long[]{note.getMessageId() + 1000, note.getMessageId()}) { // a note of another chat, then this one
            Event.PlayAudioEvent event = Event.PlayAudioEvent.obtain();
            // The event holds the id as an int, so the long id is cast down.
            event.messageId = (int) id;
            EventBus.getDefault().post(event);
        }
        // Only the real id marks the note listened; the test waits for that on the shared message
        // object.
        waitFor(() -> note.getReceivedStatus().isListened());
    }

    @Test
    public void theCameraOpensForTheChatAndACapturedPhotoIsSentFromItsPreviewToTheFriendsTicked() throws Exception {
        // This test is the only one that gives a third name, so third is C's phone.
        ChatMainActivity chat = openChat(startAsFriends("0012", "Carol"));
        // The microphone permission is granted here too; the short tap below only opens the camera
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View video = chat.findViewById(R.id.video_menu_layout);
        long t = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, t, t, 500);
        // Released 50 ms after the press, a tap and not a hold, which opens the camera screen.
        touch(video, MotionEvent.ACTION_UP, t, t + 50, 500);
        FragmentActivity camera = (FragmentActivity) AppDriver.follow(chat);
        assertEquals(CameraRecordActivity.class, camera.getClass());
        // The camera screen's first fragment is the recording fragment.
        assertTrue(camera.getSupportFragmentManager().getFragments().get(0) instanceof CameraRecordFragment);

        // the camera screen hands a taken photo to the preview, as CameraRecordFragment.openPreview does
        Intent preview = VelrorixMediaPreviewActivity.buildIntent(camera, friend.person.userId(), 1,
                VelrorixMediaPreviewActivity.PREVIEW_MODE_PIC, photo(640, 480).getAbsolutePath());
        // The args are B's user id, a count of 1, photo mode and the path of a 640×480 picture,
        // and the preview screen is built straight from that intent.
        VelrorixMediaPreviewActivity screen = Robolectric.buildActivity(VelrorixMediaPreviewActivity.class, preview).setup().get();
        // The send button names B, the chat's partner, as the receiver before anyone else is
        // chosen.
        assertTrue(texts(screen.findViewById(R.id.send_btn_container)).contains("Bob"));
        screen.findViewById(R.id.choose_more_friends).performClick();
        AppDriver.settle();
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("choose_receivers_fragment");
        // Each click toggles one friend's tick, so after Carol then Bob only Carol stays ticked.
        for (String name : new String[]{"Carol", "Bob"}) { // ticks Carol, unticks Bob
            // The sheet's list is laid out again in each round, since each toggle changes what it
            // shows.
            RecyclerView friends = list(sheet.getView(), R.id.friends_list);
            for (int i = 0; i < friends.getChildCount(); i++) {
                if (texts(friends.getChildAt(i)).contains(name)) {
                    friends.getChildAt(i).performClick();
                    break;
                }
            }
            AppDriver.settle();
        }
        screen.findViewById(R.id.send_btn_container).performClick();
        // The photo goes to C and is uploaded under /im/files/.
        JsonObject image = pollFor(third, "RC:ImgMsg");
        assertTrue(new JsonParser().parse(image.get("content").getAsString()).getAsJsonObject().get("imageUri").getAsString().contains("/im/files/"));
        AppDriver.settle();
        // B was unticked, so no image reaches B's phone.
        assertFalse(friend.poll().toString().contains("RC:ImgMsg"));
        assertTrue(screen.isFinishing());
        // The preview finishes itself with RESULT_OK after sending.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anAnsweredVideoCallFromTheFriendCardShowsInTheConversationList() {
        MainActivity main = startAsFriends("0013");
        // Opens B's friend card straight from an intent built with the friends source type.
        Activity card = Robolectric.buildActivity(VelrorixFriendsInfoCardActivity.class,
                VelrorixFriendsInfoCardActivity.buildIntent(main, friend.person.userId(),
                        VelrorixFriendsInfoCardActivity.FROM_TYPE_FRIENDS)).setup().get();
        card.findViewById(R.id.go_video_container).performClick();
        Activity screen = AppDriver.follow(card);
        assertTrue(AppDriver.visibleTexts(screen).contains("视频通话"));
        RongCallSession call = RongCallClient.getInstance().getCallSession();
        assertEquals(RongCallCommon.CallMediaType.VIDEO, call.getMediaType());
        // The call is accepted on A's own session by its call id, standing in for B's answer.
        RongCallClient.getInstance().acceptCall(call.getCallId());
        hangUp(screen);
        pollFor(friend, "RC:VCSummary");
        // The app is launched again and followed to a new MainActivity, whose list is read fresh.
        MainActivity again = (MainActivity) AppDriver.follow(AppDriver.launch());
        // After a call that was answered, the conversation list names it as a video call.
        assertTrue(texts(list(conversationList(again).getView(), R.id.recyclerview)).contains("视频通话"));
    }

    /** The chat list and the chat's header name users through UserInfoCache: one the backend can't find is answered with none. */
    @Test
    public void aUserTheBackendCannotFindIsAnsweredWithNone() {
        // Any signed-in account does, so a new one is signed up and signed in, with no app launch.
        Person.signUp("13810001700", "Alice").signIn();
        List<UserModel> answers = new ArrayList<>();
        // The callback collects each answer it gets; the test waits for exactly one.
        UserInfoCache.INSTANCE.getUserModelByUserId("no-such-user", answers::add);
        waitFor(() -> answers.size() == 1);
        assertEquals(null, answers.get(0));
    }

    /** A photo's thumbnail for the message is turned upright by the photo's EXIF orientation. */
    @Test
    public void aPhotosThumbnailIsTurnedUprightByItsExifOrientation() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM_portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Written 40 wide and 20 tall, so a 90° turn must swap the two sizes.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath()); // taken with the phone held upright
        // Sets the EXIF orientation to ROTATE_90 and saves it back into the JPEG.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The helper returns Base64, which is decoded to the image bytes.
        byte[] thumbnail = Base64.getDecoder().decode(Base64FileUtils.compressToBase64(photo, 20));
        Bitmap upright = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        // The decoded thumbnail is 20 wide and 40 tall, so the 40×20 photo was turned by 90°.
        assertEquals(Arrays.asList(20, 40), Arrays.asList(upright.getWidth(), upright.getHeight()));
    }

    /** A round video's bubble shows it as a GIF: a clip the decoder refuses is reported, and each later conversion runs. */
    @Test
    public void aRoundVideosGifFailureIsReportedAndEachLaterConversionRuns() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The bad clip is never written; reading metadata for its path throws
        // IllegalArgumentException.
        File bad = new File(cache, "round_bad.mp4");
        File good = video(new File(cache, "round_good.mp4"));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException());
        // A CopyOnWriteArrayList lets the listener append from whichever thread GifConverter calls
        // it on while waitFor reads the size.
        List<String> calls = new CopyOnWriteArrayList<>();
        GifConverter.GifConvertListener listener = new GifConverter.GifConvertListener() {
            @Override
            public void onGifConvertComplete(String sourceFileKey, String targetFileKey) {
                // Only the source file's name is recorded, so the expected list stays free of
                // cache paths.
                calls.add("done " + new File(sourceFileKey).getName());
            }

            @Override
            public void onFail(String sourceFileKey, String targetFileKey) {
                calls.add("failed " + new File(sourceFileKey).getName());
            }
        };
        // The bad clip goes first and the good one twice; each conversion must answer before the
        // next is queued, which keeps the order of the calls fixed.
        for (File clip : new File[]{bad, good, good}) {
            int before = calls.size();
            // The target is the source path with ".gif" added, so both runs of the good clip write
            // the same file.
            GifConverter.INSTANCE.enqueueConvert(clip.getPath(), clip.getPath() + ".gif", listener);
            waitFor(() -> calls.size() > before);
        }
        // One failure, then two completions: the failure stopped no later conversion, and
        // converting the same clip again is not skipped.
        assertEquals(Arrays.asList("failed round_bad.mp4", "done round_good.mp4", "done round_good.mp4"), calls);
    }

    /** A voice note started while another plays gives back the audio focus the first one took. */
    @Test
    public void aVoiceNoteStartedOverAnotherGivesBackTheFirstOnesAudioFocus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives every source a 1000 ms length, so both notes can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        File first = new File(app.getCacheDir(), "first.amr");
        File second = new File(app.getCacheDir(), "second.amr");
        Files.write(first.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        Files.write(second.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Starting the first note asks for audio focus, and the listener of that request is kept.
        VoicePlayManager.getInstance().startPlay(app, Uri.fromFile(first), null);
        AudioManager.OnAudioFocusChangeListener firstFocus = audio.getLastAudioFocusRequest().listener;
        VoicePlayManager.getInstance().startPlay(app, Uri.fromFile(second), null);
        // Starting the second note abandons the focus listener the first one registered.
        assertEquals(firstFocus, audio.getLastAbandonedAudioFocusListener());
        // Stops the second note so no playback is left running.
        VoicePlayManager.getInstance().stopPlay();
    }
}
