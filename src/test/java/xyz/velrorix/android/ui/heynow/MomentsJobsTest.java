package xyz.velrorix.android.ui.heynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.ui.VelrorixSendMomentEditActivity;
import xyz.velrorix.android.util2.MmkvStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    private static void befriend(Person a, Person b) {
        JsonObject req = new JsonObject();
        req.addProperty("to_user_id", b.userId());
        a.call("POST", "/friend-requests", req);
        JsonObject opinion = new JsonObject();
        opinion.addProperty("opinion", "approve");
        b.call("POST", "/friend-requests/" + a.userId() + "/decision", opinion);
    }

    private static MainActivity mainAs(Person p) {
        p.signIn();
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) AppDriver.follow(AppDriver.launch());
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(2);
        AppDriver.settle();
        return main;
    }

    private static String jpeg() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "m" + System.nanoTime() + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366aa);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getAbsolutePath();
    }

    private static void waitQueueEmpty() throws Exception {
        for (int i = 0; i < 300 && !VelrorixMomentSendManager.INSTANCE.getSendingMoments().isEmpty(); i++) {
            Thread.sleep(20);
            AppDriver.settle();
        }
    }

    @Test
    public void aPublishedPhotoMomentReachesAFriendsFeed() throws Exception {
        Person ann = Person.signUp("13811000001", "Ann");
        Person ben = Person.signUp("13811000002", "Ben");
        befriend(ann, ben);
        MainActivity main = mainAs(ann);
        VelrorixSendMomentEditActivity.start(main, jpeg(), null, "image");
        Activity edit = AppDriver.follow(main);
        ((EditText) edit.findViewById(R.id.moment_content)).setText("  sunny day ");
        edit.findViewById(R.id.next_btn).performClick();
        AppDriver.settle();
        waitQueueEmpty();
        JsonArray feed = ben.call("GET", "/feeds?type=followed&next_feed_id=-1&limit=10", null).getAsJsonObject().getAsJsonArray("data");
        assertEquals(1, feed.size());
        System.out.println(feed);
        System.out.println(AppDriver.visibleTexts(main));
    }
}
