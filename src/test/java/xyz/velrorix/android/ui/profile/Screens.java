package xyz.velrorix.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.UserProfileFragmentNew;
import xyz.velrorix.android.util2.MmkvStoreFactory;

/** Steps the profile and settings tests share: reaching the main tabs, letting delayed work and layout run. */
final class Screens {
    private Screens() {
    }

    static Activity signedInMain(Person me) {
        Activity main = signedInMainOrUpdate(me);
        assertEquals(MainActivity.class, main.getClass());
        settle();
        return main;
    }

    /** From the app's start as a signed-in user: the main tabs, or whatever they open on resume. */
    static Activity signedInMainOrUpdate(Person me) {
        me.signIn();
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return AppDriver.follow(AppDriver.launch());
    }

    /** Background work, delayed posts and layout passes. */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            AppDriver.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    static List<String> texts(Activity activity) {
        settle();
        return AppDriver.visibleTexts(activity);
    }

    /** Clicks a view of the activity, then starts what the app asked for. */
    static Activity open(Activity from, int viewId) {
        (from instanceof MainActivity ? profileTab(from) : from.getWindow().getDecorView()).findViewById(viewId).performClick();
        return AppDriver.follow(from);
    }

    /** The activity the app started for a result, created. */
    static Activity startedForResult() {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished activity's result back to the one that asked for it. */
    static void returnResult(Activity child, Activity parent) {
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Picks the photo in the album that the host opened, then crops it and hands the crop back to the host. */
    static void pickAndCrop(Activity host, File photo) {
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = startedForResult();
        settle();
        crop.findViewById(R.id.select_crop_btn).performClick();
        settle();
        returnResult(crop, host);
    }

    /** The title bar's right-hand text button. */
    static void clickTitleButton(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.common_title_right_btns_ll)).getChildAt(0).performClick();
        settle();
    }

    static View withText(View root, String text) {
        return AppDriver.find(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
    }

    /** My profile tab inside the main tabs (other tabs reuse some of its view ids). */
    static View profileTab(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserProfileFragmentNew) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    static List<?> listData(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }
}
