/*
 * Drives the app's moments features end to end under Robolectric. Each test signs people up
 * through Person against the backend that AppDriver reaches, launches MainActivity, taps real
 * views, and then checks both the screen and the backend's JSON replies. The helpers build the
 * shared steps: a friend pair made by request and approval, a moment posted straight to the
 * backend, the app opened on the HeyNow tab, a RecyclerView forced through layout so its rows
 * exist, and a polling wait. VelrorixMomentSendManager.INSTANCE and the RxJava hooks are global,
 * so tests that swap schedulers reset RxJavaPlugins in a finally block.
 */
package xyz.velrorix.android.ui.heynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.custom.msg.VelrorixMentionMessage;
import xyz.velrorix.android.db.entity.PendingMomentModel;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.ui.FeedsEventListActivity;
import xyz.velrorix.android.ui.FriendsHeyNowFragment;
import xyz.velrorix.android.ui.HeynowFragment;
import xyz.velrorix.android.ui.MentionFragment;
import xyz.velrorix.android.ui.MomentDetailActivity;
import xyz.velrorix.android.ui.MomentVisitorListActivity;
import xyz.velrorix.android.ui.VelrorixMediaPreviewActivity;
import xyz.velrorix.android.ui.VelrorixMomentMediaPreviewActivity;
import xyz.velrorix.android.ui.VelrorixSendMomentEditActivity;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.MmkvStoreFactory;

/** HeyNow moments jobs from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    /**
     * Touches AppDriver.BACKEND once before any test runs; the returned URL is not used here.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    /**
     * n is a three-digit tag spliced into both phone numbers, e.g. "001" gives 13811000011 and
     * 13811000012, so each test needs its own tag; the single-person tests use 13811000091 to
     * 13811000094, which is why tag "009" is never passed here.
     */
    private static Person[] friends(String n, String nameA, String nameB) {
        Person a = Person.signUp("1381100" + n + "1", nameA);
        Person b = Person.signUp("1381100" + n + "2", nameB);
        // a asks and b approves using a's id, so the request must exist before the decision; the
        // pair comes back as {requester, approver}.
        a.call("POST", "/friend-requests", new JsonParser().parse("{\"to_user_id\":\"" + b.userId() + "\"}"));
        b.call("POST", "/friend-requests/" + a.userId() + "/decision", new JsonParser().parse("{\"opinion\":\"approve\"}"));
        return new Person[]{a, b};
    }

    /** A moment published by p on their own phone; returns its id. */
    private static String publish(Person p, String text) {
        // Builds {"type":"image","content":{"source_url":".../files/x","text":...}} and reads back
        // data.moment_id from the reply.
        JsonObject content = new JsonObject();
        content.addProperty("source_url", AppDriver.BACKEND.url() + "/files/x");
        content.addProperty("text", text);
        JsonObject m = new JsonObject();
        m.addProperty("type", "image");
        m.add("content", content);
        return p.call("POST", "/moments", m).getAsJsonObject().getAsJsonObject("data").get("moment_id").getAsString();
    }

    /**
     * GET with no body; the caller gets the top-level "data" array of the reply.
     */
    private static JsonArray data(Person p, String path) {
        return p.call("GET", path, null).getAsJsonObject().getAsJsonArray("data");
    }

    /** The app from its start as p, on the HeyNow tab. */
    private static MainActivity heyNowAs(Person p) {
        // Sign-in, the flag and the permissions are all set before launch, so the start flow finds
        // them already in place.
        p.signIn();
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.launch());
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2);
        // Lets the page switch to tab 2 finish before the caller looks at HeyNow's child
        // fragments.
        AppDriver.settle();
        return main;
    }

    /**
     * Index 0 is the feed page in these tests and index 1 the page holding the mentions list; a
     * missing HeynowFragment fails with an AssertionError, and a too-small index fails on get.
     */
    private static Fragment heyNowPage(MainActivity main, int index) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HeynowFragment) {
                return f.getChildFragmentManager().getFragments().get(index);
            }
        }
        throw new AssertionError("no HeyNow tab");
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, int adapterPosition) {
        // An exact 1080 by 20000 pixel pass gives the list room to bind far more rows than a
        // screen would, e.g. all twelve moments in the paging test; a position that is still not
        // bound makes findViewHolderForAdapterPosition return null and the call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    private static boolean shows(View v, String text) {
        // Depth-first match on exact text; the loop guard re-checks instanceof, so a non-group
        // view simply skips the loop.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // The condition is checked before each sleep, giving at most 150 rounds of 50 ms, about
        // 7.5 s; on timeout it returns quietly, so callers assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppDriver.settle();
        }
    }

    private static String jpeg() throws Exception {
        // nanoTime keeps each file name unique within the cache dir; the image is a 32x24 solid
        // bitmap saved as JPEG at quality 80.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "m" + System.nanoTime() + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getAbsolutePath();
    }

    /** Types into the latest popup comment box and presses the IME send key. */
    private static void sendComment(String text) {
        // The comment box is a popup window, so it is found through the application shadow's
        // latest popup rather than the activity's views.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText input = box.findViewById(R.id.et_discuss);
        input.setText(text);
        // Sending goes through the editor action, as the IME send key would, not through any
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle();
    }

    /** Taps an item of the latest long-press menu (its titles are blank). */
    private static void clickLatestMenuItem(int index) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.findViewById(R.id.menu_container)).getChildAt(index).performClick();
        AppDriver.settle();
    }

    private static void clickInLatestDialog(int id) {
        // Looks the id up in the most recently shown dialog, so the dialog must already be open.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppDriver.settle();
    }


    @Test
    public void aPublishedPhotoMomentReachesAFriendsFeedAfterTheQueueUploadsIt() throws Exception {
        Person[] p = friends("001", "Ann", "Ben");
        MainActivity main = heyNowAs(p[0]);
        VelrorixSendMomentEditActivity.start(main, jpeg(), null, "image");
        Activity edit = AppDriver.follow(main);
        ((EditText) edit.findViewById(R.id.moment_content)).setText("  sunny day ");
        edit.findViewById(R.id.next_btn).performClick();
        // Tapping next hands control back to MainActivity while the upload continues in the queue.
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // An empty sending list means the queue has finished with the moment.
        waitFor(() -> VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty());

        JsonArray feed = data(p[1], "/feeds?type=followed&next_feed_id=-1&limit=10");
        assertEquals(1, feed.size());
        JsonObject moment = feed.get(0).getAsJsonObject().getAsJsonObject("moment");
        assertEquals("sunny day", moment.getAsJsonObject("content").get("text").getAsString());
        // The thumbnail URL must begin with the uploaded source URL, i.e. it is derived from the
        // same file.
        assertTrue(moment.get("thumbnail_image").getAsString().startsWith(moment.getAsJsonObject("content").get("source_url").getAsString()));
        // the queue emptied, so the author's own feed refreshed with the moment
        assertTrue(AppDriver.visibleTexts(main).contains("sunny day"));
    }

    @Test
    public void aVideoMomentFromTheMediaPreviewQueuesTheVideoItself() throws Exception {
        Person qin = Person.signUp("13811000091", "Qin");
        MainActivity main = heyNowAs(qin);
        File video = new File(main.getCacheDir(), "clip.mp4");
        // These exact bytes are compared later with what the backend serves, showing the file was
        // uploaded unchanged.
        byte[] bytes = "not really a video, but the bytes of one".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        // The shadow retriever reports 2000 ms, 32x24 and a frame at 1,000,000 µs (1 s) for this
        // path, so the app can read the clip as a video.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // The moments preview leads to the edit screen, whose next button queues the clip.
        VelrorixMomentMediaPreviewActivity.start(main, VelrorixMomentMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, video.getPath());
        Activity preview = AppDriver.follow(main);
        preview.findViewById(R.id.next_btn).performClick();
        Activity edit = AppDriver.follow(preview);
        edit.findViewById(R.id.next_btn).performClick();
        waitFor(() -> VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty());

        // the chat camera's preview, with HeyNow ticked in its sheet, queues the video as well
        FragmentActivity chatPreview = Robolectric.buildActivity(VelrorixMediaPreviewActivity.class, VelrorixMediaPreviewActivity.buildIntent(
                main, null, 1, VelrorixMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, video.getPath())).setup().get();
        // Opens the receivers sheet; its row 0 is taken to be the HeyNow entry, which the tap
        // ticks before sending.
        chatPreview.findViewById(R.id.choose_more_friends).performClick();
        AppDriver.settle();
        Fragment sheet = chatPreview.getSupportFragmentManager().findFragmentByTag("choose_receivers_fragment");
        row(sheet.getView().findViewById(R.id.friends_list), 0).performClick();
        chatPreview.findViewById(R.id.send_btn_container).performClick();
        // Waits until both the first clip and the chat-camera clip appear among Qin's own moments.
        waitFor(() -> data(qin, "/moments/mine?next_moment_id=-1&limit=10").size() == 2);
        for (JsonElement m : data(qin, "/moments/mine?next_moment_id=-1&limit=10")) {
            JsonObject moment = m.getAsJsonObject();
            // Both moments must be of type "sight" and serve back the original file's bytes.
            assertEquals("sight", moment.get("type").getAsString());
            try (InputStream in = new URL(moment.getAsJsonObject("content").get("source_url").getAsString()).openStream()) {
                assertEquals(new String(bytes, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
            }
        }
    }

    @Test
    public void aVideoTheDecoderTakesNoFrameFromStillOpensInBothPreviews() throws Exception {
        MainActivity main = heyNowAs(Person.signUp("13811000092", "Rae"));
        File video = new File(main.getCacheDir(), "damaged.mp4");
        // No metadata or frame is registered with the shadow retriever for this file.
        Files.write(video.toPath(), "not really a video".getBytes("UTF-8")); // no frame for the phone's decoder
        VelrorixMomentMediaPreviewActivity.start(main, VelrorixMomentMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, video.getPath());
        // The moments preview must open and stay as the started activity.
        assertEquals(VelrorixMomentMediaPreviewActivity.class, AppDriver.follow(main).getClass());
        Activity chatPreview = Robolectric.buildActivity(VelrorixMediaPreviewActivity.class, VelrorixMediaPreviewActivity.buildIntent(
                main, null, 1, VelrorixMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, video.getPath())).setup().get();
        // The chat preview must likewise open without finishing itself.
        assertFalse(chatPreview.isFinishing());
    }

    @Test
    public void eachMomentWaitingToUploadHasItsOwnRowAboveTheFeed() throws Exception {
        MainActivity main = heyNowAs(Person.signUp("13811000093", "Sid"));
        for (String type : new String[]{"image", "circle_sight"}) {
            // the files are gone when the queue uploads them, so both moments stay waiting
            VelrorixSendMomentEditActivity.start(main, new File(main.getCacheDir(), "gone_" + type).getPath(), null, type);
            Activity edit = AppDriver.follow(main);
            edit.findViewById(R.id.next_btn).performClick();
            // Consumes the started MainActivity intent so the loop stays on the existing main
            // screen.
            shadowOf(edit).getNextStartedActivity(); // back to the main screen
            AppDriver.settle();
        }
        // Row 0 of the feed holds one child per waiting moment in moment_list_container.
        ViewGroup rows = row(list(heyNowPage(main, 0).getView()), 0).findViewById(R.id.moment_list_container);
        assertEquals(2, rows.getChildCount());
        // The second child, from the circle_sight moment, must have a 22 dp corner radius,
        // allowing half a pixel of rounding.
        assertEquals(DensityUtils.dp2px(main, 22f), ((CardView) rows.getChildAt(1)).getRadius(), 0.5f); // the round video's row
    }

    @Test
    public void theHeyNowTabsReceiversEndWithTheMainScreen() throws Exception {
        heyNowAs(Person.signUp("13811000094", "Tia"));
        // Once the activities are closed, none of the three HeyNow fragment classes may still have
        // receivers registered.
        AppDriver.closeActivities(); // the system ends the main screen
        for (Class<?> owner : Arrays.asList(HeynowFragment.class, FriendsHeyNowFragment.class, MentionFragment.class)) {
            assertEquals(0, AppDriver.registeredBy(owner));
        }
    }

    @Test
    public void aFailedUploadStaysQueuedAndIsPostedOnceWhenTheQueueIsReloaded() throws Exception {
        // the queue's 5 s re-queue runs on the clock below; each task the app hands a scheduler is counted while it runs
        TestScheduler clock = new TestScheduler();
        // Counts tasks that have been handed to a scheduler and have not finished.
        AtomicInteger running = new AtomicInteger();
        // Every computation scheduler becomes the test clock, so delayed work fires only on
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Each scheduled runnable is wrapped so the counter goes up when it is scheduled and down
        // when it ends, even if it throws.
        RxJavaPlugins.setScheduleHandler(task -> {
            running.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            };
        });
        try {
            Person[] p = friends("002", "Cat", "Dan");
            MainActivity main = heyNowAs(p[0]);
            String path = jpeg();
            VelrorixSendMomentEditActivity.start(main, path, null, "image");
            Activity edit = AppDriver.follow(main);
            ((EditText) edit.findViewById(R.id.moment_content)).setText("later");
            // The photo is moved away after the edit screen has it but before next is tapped, so
            // the queued upload fails.
            new File(path).renameTo(new File(path + ".away")); // the photo is gone when the queue uploads it
            edit.findViewById(R.id.next_btn).performClick();
            // A status of -1 on the first queued moment marks the failed upload; the friend's feed
            // must then still be empty.
            waitFor(() -> VelrorixMomentSendManager.INSTANCE.getSendingMoments().get(0).getStatus() == -1);
            assertEquals(-1, VelrorixMomentSendManager.INSTANCE.getSendingMoments().get(0).getStatus());
            assertEquals(0, data(p[1], "/feeds?type=followed&next_feed_id=-1&limit=10").size());

            // Puts the photo back so that a later retry can succeed.
            new File(path + ".away").renameTo(new File(path));
            // the start and each return to the HeyNow tab re-queue the stored rows 5 s later: several copies, posted once
            for (int i = 0; i < 2; i++) {
                ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(0);
                ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2);
            }
            // One step of 5 s fires every pending re-queue at once.
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            // Waiting for both an empty queue and zero running tasks gives any duplicate posts
            // time to land before the count is checked.
            waitFor(() -> VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty() && running.get() == 0);
            assertTrue(VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty());
            // Despite several re-queues, the friend sees exactly one moment.
            assertEquals(1, data(p[1], "/feeds?type=followed&next_feed_id=-1&limit=10").size());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theFriendsFeedPagesTenAtATimeWithoutRepeats() throws Exception {
        Person[] p = friends("003", "Eve", "Fay");
        for (int i = 1; i <= 12; i++) {
            // Moments m1 to m12 are posted in order, so m12 is the newest.
            publish(p[1], "m" + i);
        }
        MainActivity main = heyNowAs(p[0]);
        Fragment feed = heyNowPage(main, 0);
        RecyclerView rv = list(feed.getView());
        // The first page shows ten moments and one load-more row, 11 items in all.
        assertEquals(11, rv.getAdapter().getItemCount()); // ten moments and the load-more row
        rv.scrollToPosition(10); // the user scrolls to the end of the feed
        for (int i = 0; i < 5; i++) {
            // Five rounds of 100 ms idling and settling let the next page load after the scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppDriver.settle();
        }
        List<String> texts = new ArrayList<>();
        // Reads positions 0 to 11, which needs the second page's two moments to have been added.
        for (int i = 0; i < 12; i++) {
            texts.add(((TextView) row(rv, i).findViewById(R.id.hey_now_content)).getText().toString());
        }
        // m1, the oldest, is last, so the feed runs newest first; twelve distinct texts show that
        // no moment repeats across pages.
        assertEquals("m1", texts.get(11));
        assertEquals(12, new HashSet<>(texts).size());
    }


    @Test
    public void momentsIAmMentionedInShowOnTheMentionsPage() throws Exception {
        Person[] p = friends("004", "Gus", "Hal");
        String id = publish(p[1], "look here");
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(p[0].userId());
        body.add("mentioned_user_ids", ids);
        // Hal mentions Gus on Hal's own moment.
        p[1].call("POST", "/moments/" + id + "/mentions", body);
        MainActivity main = heyNowAs(p[0]);
        ((ViewPager) heyNowPage(main, 1).getView().getRootView().findViewById(R.id.viewPager)).setCurrentItem(1);
        AppDriver.settle();
        assertTrue(shows(heyNowPage(main, 1).getView(), "Hal"));
        RecyclerView mentions = list(heyNowPage(main, 1).getView());
        // Row 0 is the date title; only row 1, the moment, should start the next activity, which
        // is the one checked below.
        row(mentions, 0).performClick(); // the date title above the moment
        row(mentions, 1).performClick();
        assertEquals(MomentDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void aFriendLikesCommentsAndMentionsFromTheFeedCard() throws Exception {
        Person[] p = friends("005", "Ida", "Jon");
        String id = publish(p[0], "party");
        MainActivity main = heyNowAs(p[1]);
        RecyclerView rv = list(heyNowPage(main, 0).getView());
        View card = row(rv, 0);

        card.findViewById(R.id.icon_like).performClick();
        // The pauses give the like time to reach the backend before it is read back.
        Thread.sleep(700);
        AppDriver.settle();
        Thread.sleep(300);
        JsonObject moment = p[1].call("GET", "/moments/" + id, null).getAsJsonObject().getAsJsonObject("data");
        // The viewer's first reaction must be "laugh".
        assertEquals("laugh", moment.getAsJsonArray("viewer_reactions").get(0).getAsString());

        card.findViewById(R.id.icon_comment).performClick();
        AppDriver.settle();
        sendComment("nice one");
        JsonArray events = data(p[0], "/moments/" + id + "/events?next_event_id=-1&limit=10");
        assertEquals("nice one", events.get(0).getAsJsonObject().getAsJsonObject("comment").get("content").getAsString());

        card.findViewById(R.id.icon_mention).performClick();
        AppDriver.settle();
        // The mentions sheet is a child of the feed page, found by its tag.
        Fragment sheet = heyNowPage(main, 0).getChildFragmentManager().findFragmentByTag("choose_mentions_fragment");
        RecyclerView friendsList = sheet.getView().findViewById(R.id.friends_list);
        // Row 1 of the friends list must be Ida.
        assertTrue(shows(row(friendsList, 1), "Ida"));
        row(friendsList, 1).performClick();
        AppDriver.settle();
        sheet.getView().findViewById(R.id.send_btn_container).performClick();
        AppDriver.settle();
        // Ida's mentioned feed must now hold one entry.
        assertEquals(1, data(p[0], "/feeds?type=mentioned&next_feed_id=-1&limit=10").size());
        final List<Message> sent = new ArrayList<>();
        // Reads up to 10 recent messages in Jon's private conversation with Ida; the callback
        // fills sent, and settling lets it run.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, p[0].userId(), -1, 10,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        sent.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        AppDriver.settle();
        // The first message must be a mention message.
        assertTrue(sent.get(0).getContent() instanceof VelrorixMentionMessage);
    }


    @Test
    public void aCommentAndRepliesShowInOrderAndTheLongPressMenuCopiesAndDeletes() throws Exception {
        Person[] p = friends("006", "Kim", "Lou");
        String id = publish(p[0], "my cat");
        JsonObject c = new JsonObject();
        c.addProperty("content", "so cute");
        p[1].call("POST", "/moments/" + id + "/comments", c);
        // Lou's view is what makes view_counts equal 1 below.
        p[1].call("POST", "/moments/" + id + "/views", null);
        MainActivity main = heyNowAs(p[0]);
        row(list(heyNowPage(main, 0).getView()), 0).performClick();
        Activity detail = AppDriver.follow(main);
        assertEquals(MomentDetailActivity.class, detail.getClass());
        RecyclerView rv = list(detail.getWindow().getDecorView());
        // Position 2 in the detail list is Lou's comment, below the two rows that come before it.
        View comment = row(rv, 2);
        assertEquals("so cute", ((TextView) comment.findViewById(R.id.comment_content)).getText().toString());

        for (String reply : new String[]{"thanks", "really"}) {
            // Tapping the comment's top opens the reply box; the row is fetched again each round
            // because replies rebind it.
            row(rv, 2).findViewById(R.id.comment_top_container).performClick();
            AppDriver.settle();
            sendComment(reply);
        }
        comment = row(rv, 2);
        ViewGroup replies = comment.findViewById(R.id.reply_list_container);
        assertEquals("so cute", ((TextView) comment.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("thanks", ((TextView) replies.getChildAt(0).findViewById(R.id.reply_content)).getText().toString());
        // The first reply is shown as addressed to Lou, the commenter.
        assertEquals("Lou", ((TextView) replies.getChildAt(0).findViewById(R.id.reply_to)).getText().toString());
        assertEquals(1, p[0].call("GET", "/moments/" + id, null).getAsJsonObject().getAsJsonObject("data").get("view_counts").getAsInt());

        // a long-press on Lou's comment offers copy; on my own reply, delete, done at once
        comment.findViewById(R.id.comment_top_container).performLongClick();
        // Item 0 of the comment's long-press menu copies its text to the clipboard.
        clickLatestMenuItem(0);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("so cute", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        replies.getChildAt(1).performLongClick();
        // Item 1 of the long-press menu on the second reply, "really", deletes it without asking.
        clickLatestMenuItem(1);
        replies = row(rv, 2).findViewById(R.id.reply_list_container);
        assertEquals(1, replies.getChildCount());
        // a tap on my own reply asks first, then deletes
        replies.getChildAt(0).performClick();
        AppDriver.settle();
        clickInLatestDialog(R.id.del_menu);
        assertEquals(0, ((ViewGroup) row(rv, 2).findViewById(R.id.reply_list_container)).getChildCount());
        JsonObject ev = data(p[0], "/moments/" + id + "/events?next_event_id=-1&limit=10").get(0).getAsJsonObject();
        // The backend must also show no replies left on the comment.
        assertEquals(0, ev.getAsJsonObject("comment").getAsJsonArray("replies").size());

        // The views count opens the visitor list, which must show Lou.
        detail.findViewById(R.id.views_count).performClick();
        Activity viewers = AppDriver.follow(detail);
        assertEquals(MomentVisitorListActivity.class, viewers.getClass());
        assertTrue(AppDriver.visibleTexts(viewers).contains("Lou"));
    }

    @Test
    public void theAuthorDeletesTheirMomentFromTheDetailScreen() throws Exception {
        Person[] p = friends("007", "Max", "Ned");
        String id = publish(p[0], "oops");
        MainActivity main = heyNowAs(p[0]);
        row(list(heyNowPage(main, 0).getView()), 0).performClick();
        Activity detail = AppDriver.follow(main);
        // Deleting takes the menu entry and then a confirming button in a second dialog.
        detail.findViewById(R.id.del_moment_btn).performClick();
        AppDriver.settle();
        clickInLatestDialog(R.id.del_menu);
        clickInLatestDialog(R.id.dialog_sure_btn);
        // The detail screen closes itself and the friend's feed no longer holds the moment.
        assertTrue(detail.isFinishing());
        assertEquals(0, data(p[1], "/feeds?type=followed&next_feed_id=-1&limit=10").size());
    }


    @Test
    public void theEventBadgeMatchesTheBackendAndClearsOnceTheListIsRead() throws Exception {
        Person[] p = friends("008", "Oda", "Pia");
        String id = publish(p[0], "hello");
        MainActivity main = heyNowAs(p[0]);
        // The badge lives in the HeyNow parent fragment's view, not in the feed page.
        TextView badge = heyNowPage(main, 0).getParentFragment().getView().findViewById(R.id.msg_count);
        AccountStateReceiver.sendLogin(main); // as the sign-in screens do: the IM connection carries the notices
        // a friend's comment and like reach the phone as NEW_EVENTS notices, on which the app fetches its counts
        JsonObject c = new JsonObject();
        c.addProperty("content", "hi");
        p[1].call("POST", "/moments/" + id + "/comments", c);
        p[1].call("POST", "/moments/" + id + "/reactions", new JsonObject());
        // One comment and one reaction should bring the badge to "2", matching the backend's
        // count.
        waitFor(() -> "2".contentEquals(badge.getText()));
        int backendCount = p[0].call("GET", "/notifications/counts", null).getAsJsonObject().getAsJsonObject("data").get("moment_event_counts").getAsInt();
        assertEquals(2, backendCount);
        assertEquals("2", badge.getText().toString());

        // Opening the event list must hide the badge and bring the backend count to 0.
        main.findViewById(R.id.btn_notify).performClick();
        Activity events = AppDriver.follow(main);
        assertEquals(FeedsEventListActivity.class, events.getClass());
        assertTrue(AppDriver.visibleTexts(events).contains("hi"));
        // Some event line must end with the fixed text the app gives a comment event.
        assertTrue(AppDriver.visibleTexts(events).stream().anyMatch(t -> t.endsWith("评论了你的时刻")));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, p[0].call("GET", "/notifications/counts", null).getAsJsonObject().getAsJsonObject("data").get("moment_event_counts").getAsInt());
    }

    /** A moment still queued when the app was closed is posted once the app starts again and its tabs show. */
    @Test
    public void aMomentLeftQueuedIsPostedAfterTheNextStart() throws Exception {
        TestScheduler clock = new TestScheduler(); // the queue reloads the stored rows 5 s after its start
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            Person[] p = friends("010", "Quy", "Ray");
            // The pending row is stored before the app starts, as if left from an earlier run.
            new PendingMomentModel("image", jpeg(), "left over").save();
            // a new process: the queue's sender is not started yet (the enum outlives each test's application)
            ReflectionHelpers.setField(VelrorixMomentSendManager.INSTANCE, "isInited", false);
            // MomentSender is an inner class, so its constructor takes the enum instance as its
            // outer object.
            ReflectionHelpers.setField(VelrorixMomentSendManager.INSTANCE, "sender", ReflectionHelpers.callConstructor(
                    Class.forName(VelrorixMomentSendManager.class.getName() + "$MomentSender"),
                    ReflectionHelpers.ClassParameter.from(VelrorixMomentSendManager.class, VelrorixMomentSendManager.INSTANCE)));
            // Same start steps as heyNowAs, but without switching tabs.
            p[0].signIn();
            MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertEquals(MainActivity.class, AppDriver.follow(AppDriver.launch()).getClass());
            // Advancing 5 s fires the queue's reload of the stored rows.
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            waitFor(() -> VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty());
            JsonArray feed = data(p[1], "/feeds?type=followed&next_feed_id=-1&limit=10");
            // The friend's newest feed entry must be the left-over moment.
            assertEquals("left over", feed.get(0).getAsJsonObject().getAsJsonObject("moment").getAsJsonObject("content").get("text").getAsString());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
