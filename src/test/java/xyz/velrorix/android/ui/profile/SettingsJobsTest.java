/*
 * Robolectric tests for the settings screens reached from the gear on the profile tab. Each test
 * signs up its own user and checks both the screens and the backend afterwards. Screens opened for
 * a result are created with Screens.startedForResult, and their results go back through
 * Screens.returnResult, so each test follows the same request and result pairs the app uses. The
 * update tests publish builds on the backend and then read the dialog, the toasts and the
 * downloaded file, polling for that file in the shared download directory. After every test the
 * published build is reset, so an update one test publishes does not reach the next.
 */
package xyz.velrorix.android.ui.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.ChatMainActivity;
import xyz.velrorix.android.ui.MyInviteCodeActivity;
import xyz.velrorix.android.ui.VelrorixUpdateAppDialogActivity;
import xyz.velrorix.android.ui.about.AboutActivity;
import xyz.velrorix.android.ui.setting.EditEducationInfoActivity;
import xyz.velrorix.android.ui.setting.EditNickNameActivity;
import xyz.velrorix.android.ui.setting.EducationInfoActivity;
import xyz.velrorix.android.ui.setting.SettingMainActivity;
import xyz.velrorix.android.ui.setting.SettingUserProfileActivity;
import xyz.velrorix.android.ui.update.AppUpdateService;
import xyz.velrorix.android.util2.CurrentUserHelper;
import xyz.velrorix.android.util2.MmkvStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Calls AppDriver.BACKEND.url() once before the first test and drops the result, so only the
     * side effects of that first access matter.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    /**
     * Runs after every test, whether it passes or fails, and publishes version 1.0.0 code 1 again.
     * That matches the V1.0(1) that About shows, so the next test starts with nothing newer on
     * offer.
     */
    @After
    public void noUpdateLeftPublished() {
        AppDriver.BACKEND.publishAppUpdate("1.0.0", 1, "stand-in update package".getBytes(StandardCharsets.UTF_8));
    }

    /** The settings hub, reached from the gear on my profile tab. */
    private static Activity settings(Person me) {
        // Goes through signedInMain, which asserts that the tabs opened, then clicks the gear
        // inside the profile tab.
        Activity settings = Screens.open(Screens.signedInMain(me), R.id.setting_btn);
        assertEquals(SettingMainActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Polls up to 20 times, 100 ms apart, for the package file, then settles once more so work
     * that follows the download can finish. It stops as soon as the file exists, so a file left
     * from an earlier test ends the wait at once.
     */
    private static void waitForDownload() throws InterruptedException {
        for (int i = 0; i < 20 && !new File(CurrentUserHelper.DOWNLOAD_DIR, "velrorix_new.apk").exists(); i++) {
            Thread.sleep(100);
            Screens.settle();
        }
        Screens.settle();
    }

    /**
     * Reads the current text of a TextView by id. The cast fails if the view is of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The hub shows the cache size, and clearing empties the cache. */
    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // A 4096-byte zero-filled file in the app cache gives the hub a nonzero size to show.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[4096]);
        Activity settings = settings(Person.signUp("13812000101", "Hub"));
        assertNotEquals("0K", text(settings, R.id.total_mem_cache));
        // No settle is done after the click, so both the clearing and the label's change to 0K
        // must happen during the click itself.
        settings.findViewById(R.id.clean_cache_entrance).performClick();
        assertEquals("0K", text(settings, R.id.total_mem_cache));
        assertFalse(junk.exists());
    }

    /** A nickname edit is refused when empty; with a new city and an avatar from the album, once saved they show
     *  on the backend and on my profile. */
    @Test
    public void aProfileEditReachesTheBackendAndTheProfile() throws Exception {
        Person me = Person.signUp("13812000102", "Olga");
        Activity profile = Screens.open(settings(me), R.id.entrance_user_profile);
        assertEquals(SettingUserProfileActivity.class, profile.getClass());
        // Checked before any edit, against the value a new account gets.
        assertEquals("男", text(profile, R.id.tv_gender));

        profile.findViewById(R.id.nickname_entrance).performClick();
        Activity edit = Screens.startedForResult();
        assertEquals(EditNickNameActivity.class, edit.getClass());
        EditText name = edit.findViewById(R.id.nick_name_edit);
        // An empty nickname must keep the editor open and show the too-short hint instead of
        // returning.
        name.setText("");
        Screens.clickTitleButton(edit);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.hint_nickname_too_short), text(edit, R.id.hint));
        name.setText("Olivia");
        Screens.clickTitleButton(edit);
        // Once the editor finishes with a valid name, its result is handed back, and the profile
        // screen must show the name before anything is saved.
        Screens.returnResult(edit, profile);
        assertEquals("Olivia", text(profile, R.id.tv_user_nick_name));

        profile.findViewById(R.id.live_place_entrance).performClick();
        Screens.settle();
        // Confirms the city sheet, found by its fragment tag, without touching its choice. The new
        // city is then read off the row and only required to differ from Beijing.
        Screens.withText(sheet(profile, "city_choose_dialog_fragment"), "确定").performClick();
        Screens.settle();
        String city = text(profile, R.id.tv_city);
        assertNotEquals("Beijing", city);

        // A blank 64 by 48 JPEG in the files directory serves as the album pick for the avatar.
        File photo = new File(profile.getFilesDir(), "me.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        profile.findViewById(R.id.layout_avatar).performClick();
        Screens.settle();
        Screens.withText(sheet(profile, "pic_choose_dialog_fragment"), "从相册选择").performClick();
        Screens.settle();
        Screens.pickAndCrop(profile, photo);

        // Back with pending edits must show a dialog rather than finish. Cancelling it stays on
        // the screen, and the title button then saves and finishes.
        profile.onBackPressed();
        assertFalse(profile.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        Screens.clickTitleButton(profile);
        assertTrue(profile.isFinishing());
        // The backend must now hold the new nickname, the city read off the screen, and an avatar
        // stored under its own files path. The local account must carry that same avatar URL.
        JsonObject saved = me.call("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Olivia", saved.get("nickname").getAsString());
        assertEquals(city, saved.get("city").getAsString());
        String avatar = saved.get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith(AppDriver.BACKEND.url() + "/files/"));
        assertEquals(avatar, AccountManager.getAccount().getAvatar());
        // A fresh launch must show the new name and city on the tabs, and the full-screen avatar
        // must receive the saved URL as its key_img_url extra.
        Activity main = AppDriver.follow(AppDriver.launch());
        assertTrue(Screens.texts(main).containsAll(Arrays.asList("Olivia", city)));
        Activity preview = Screens.open(main, R.id.user_profile_avatar); // my avatar, full screen
        assertEquals(avatar, preview.getIntent().getStringExtra("key_img_url"));
    }

    /**
     * Returns the root view of a fragment added under tag. If no fragment has that tag, the lookup
     * gives null and the getView call throws.
     */
    private static View sheet(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The gender row asks me to contact the team, and "contact" opens that chat. */
    @Test
    public void theGenderRowOpensTheTeamChat() {
        Activity profile = Screens.open(settings(Person.signUp("13812000103", "Gus")), R.id.entrance_user_profile);
        // The gender row opens a hint dialog, and its contact button starts a chat intent whose
        // title travels as a query parameter.
        profile.findViewById(R.id.gender_entrance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("若性别信息有误，可以联系Lumo Team修改哦～", ((TextView) dialog.findViewById(R.id.dialog_hint)).getText().toString());
        dialog.findViewById(R.id.dialog_contact_btn).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Lumo团队", chat.getData().getQueryParameter("title"));
        // The class is set on the started intent before ChatMainActivity is built from it. The
        // chat screen must then show the same title.
        chat.setClass(profile, ChatMainActivity.class);
        assertTrue(Screens.texts(Robolectric.buildActivity(ChatMainActivity.class, chat).setup().get()).contains("Lumo团队"));
    }

    /** Education info walks its four steps; the last step's button closes it and hands back the entries. */
    @Test
    public void educationInfoWalksItsFourSteps() {
        Activity education = Screens.open(settings(Person.signUp("13812000104", "Edu")), R.id.entrance_user_education);
        assertEquals(EducationInfoActivity.class, education.getClass());
        education.findViewById(R.id.real_name_entrance).performClick();
        Activity steps = Screens.startedForResult();
        assertEquals(EditEducationInfoActivity.class, steps.getClass());
        ViewGroup pager = steps.findViewById(R.id.vp);
        // The title bar's confirm button, taken once at the start. It must stay hidden on steps 0
        // to 2 and become visible only on step 3, the last.
        View sure = ((ViewGroup) steps.findViewById(R.id.common_title_right_btns_ll)).getChildAt(0);
        String[] answers = {"Li Lei", "Peking University", "Physics", "2018"};
        for (int step = 0; step < 4; step++) {
            assertEquals(step == 3 ? View.VISIBLE : View.GONE, sure.getVisibility());
            View page = null;
            // Picks the first pager child whose edit field is still empty, so the choice does not
            // depend on which page the pager shows. If no page is empty, page stays null and the
            // next line throws.
            for (int i = 0; i < pager.getChildCount() && page == null; i++) {
                if (((EditText) pager.getChildAt(i).findViewById(R.id.edit)).getText().length() == 0) {
                    page = pager.getChildAt(i);
                }
            }
            ((EditText) page.findViewById(R.id.edit)).setText(answers[step]);
            // Next moves on to the following step; the settle lets the pager and the confirm
            // button update before the next visibility check.
            page.findViewById(R.id.next).performClick();
            Screens.settle();
        }
        sure.performClick();
        assertTrue(steps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
        // The result must carry each answer under the key of the same index in RESULT_KEYS, in
        // step order.
        for (int step = 0; step < 4; step++) {
            assertEquals(answers[step], shadowOf(steps).getResultIntent().getStringExtra(EditEducationInfoActivity.RESULT_KEYS[step]));
        }
    }

    /** My invite code and how many invites are left, as the backend has them. */
    @Test
    public void myInviteCodeShowsTheBackendsValues() {
        Person me = Person.signUp("13812000105", "Ivy");
        Activity invite = Screens.open(settings(me), R.id.entrance_user_invite_code);
        assertEquals(MyInviteCodeActivity.class, invite.getClass());
        Screens.settle();
        // Expected values come from the backend. The code must match the screen text once spaces
        // are removed, and the count left is capacity minus used: capacity 5 and used 2 would give
        // 3 in the sentence.
        JsonObject code = me.call("GET", "/users/me/invitation-code", null).getAsJsonObject().getAsJsonObject("data");
        String plain = code.get("invitation_code").getAsString();
        assertEquals(plain, text(invite, R.id.invite_code).replace(" ", ""));
        int left = code.get("capacity_amount").getAsInt() - code.get("used_amount").getAsInt();
        assertEquals("还可以邀请 " + left + " 个人呢", text(invite, R.id.invite_code_left));
    }

    /** About shows the version; the manual check says "latest", or offers a newer build to download. */
    @Test
    public void aboutChecksForANewVersion() throws Exception {
        Activity about = Screens.open(settings(Person.signUp("13812000106", "Abe")), R.id.about_velrorix_entrance);
        assertEquals(AboutActivity.class, about.getClass());
        // Shows the app's own version name and code. With nothing newer published, the first
        // manual check ends in the latest-version toast.
        assertEquals("版本：V1.0(1)", text(about, R.id.version_tv));
        about.findViewById(R.id.check_velrorix_new_version).performClick();
        Screens.settle();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        byte[] apk = "optional package".getBytes(StandardCharsets.UTF_8);
        // Version 1.0.1 with code 2 is newer than the app's code 1, so the next check opens the
        // offer dialog with that version in its title.
        AppDriver.BACKEND.publishAppUpdate("1.0.1", 2, apk);
        Activity offer = Screens.open(about, R.id.check_velrorix_new_version);
        assertEquals(VelrorixUpdateAppDialogActivity.class, offer.getClass());
        assertEquals("发现新版本 1.0.1", text(offer, R.id.update_description_title));
        // Agreeing closes the dialog, shows the background download toast and starts
        // AppUpdateService.
        offer.findViewById(R.id.btn_agree).performClick();
        assertTrue(offer.isFinishing());
        assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is created and
        // given the intent with flags 0 and start id 1. The downloaded file must then equal the
        // published bytes exactly.
        Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
        waitForDownload();
        assertArrayEquals(apk, Files.readAllBytes(new File(CurrentUserHelper.DOWNLOAD_DIR, "velrorix_new.apk").toPath()));
    }

    /** An optional update can be put off, and then stays quiet. */
    @Test
    public void anOptionalUpdateCanBeDismissed() {
        Person me = Person.signUp("13812000107", "Opal");
        MmkvStoreFactory.getGlobalStore().putLong("last_update_dialog", 0); // never put an update off on this phone
        // Code 5 is newer than the app's build, so launching opens the update dialog instead of
        // the tabs. signedInMainOrUpdate is used because signedInMain would fail its MainActivity
        // check.
        AppDriver.BACKEND.publishAppUpdate("1.1.0", 5, new byte[]{1});
        Activity dialog = Screens.signedInMainOrUpdate(me);
        assertEquals(VelrorixUpdateAppDialogActivity.class, dialog.getClass());
        // Putting the update off finishes the dialog, and a later launch must go straight to the
        // tabs, so the dismissal is remembered.
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(MainActivity.class, AppDriver.follow(AppDriver.launch()).getClass());
    }

    /** A forced update can't be dismissed; its button downloads the package and asks to install it. */
    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        Person me = Person.signUp("13812000108", "Fern");
        byte[] apk = "forced package".getBytes(StandardCharsets.UTF_8);
        // A forced update hides the dismiss button and ignores back. Its own button must download
        // the package and then start an install intent typed as an Android package archive, with
        // no service built by hand here.
        AppDriver.BACKEND.publishForcedAppUpdate("2.0.0", 9, apk);
        Activity dialog = Screens.signedInMainOrUpdate(me);
        assertEquals(VelrorixUpdateAppDialogActivity.class, dialog.getClass());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_disagree).getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.btn_force_agree).performClick();
        waitForDownload();
        assertArrayEquals(apk, Files.readAllBytes(new File(CurrentUserHelper.DOWNLOAD_DIR, "velrorix_new.apk").toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** When a forced update's download fails, its button comes back, and a second try downloads the package. */
    @Test
    public void aFailedForcedDownloadCanBeTriedAgain() throws Exception {
        Person me = Person.signUp("13812000109", "Gus");
        // Deleted first because waitForDownload stops as soon as the file exists, and a file left
        // by an earlier test would end the wait at once.
        new File(CurrentUserHelper.DOWNLOAD_DIR, "velrorix_new.apk").delete();
        AppDriver.BACKEND.publishForcedAppUpdate("2.0.1", 10, null); // the package isn't on the server yet
        Activity dialog = Screens.signedInMainOrUpdate(me);
        View button = dialog.findViewById(R.id.btn_force_agree);
        button.performClick();
        // Polls up to 20 rounds, 100 ms apart, for the button to be visible again after the
        // download fails.
        for (int i = 0; i < 20 && button.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            Screens.settle();
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        byte[] apk = "forced package, second try".getBytes(StandardCharsets.UTF_8);
        // Republishing the same version and code, this time with bytes, lets the second click
        // download them.
        AppDriver.BACKEND.publishForcedAppUpdate("2.0.1", 10, apk);
        button.performClick();
        waitForDownload();
        assertArrayEquals(apk, Files.readAllBytes(new File(CurrentUserHelper.DOWNLOAD_DIR, "velrorix_new.apk").toPath()));
    }

    /** An update put off a moment ago stays quiet on the tabs, but the manual check in About still offers it. */
    @Test
    public void anUpdatePutOffIsStillOfferedByTheManualCheck() {
        // Code 6 is newer than the app, but the dismissal time is now. Reaching the tabs through
        // settings, which asserts MainActivity, shows that no dialog came up on launch.
        AppDriver.BACKEND.publishAppUpdate("1.1.1", 6, new byte[]{1});
        MmkvStoreFactory.getGlobalStore().putLong("last_update_dialog", System.currentTimeMillis());
        Activity about = Screens.open(settings(Person.signUp("13812000110", "Ugo")), R.id.about_velrorix_entrance);
        // The manual check ignores the recent dismissal and still opens the offer, with 1.1.1 in
        // its title.
        Activity offer = Screens.open(about, R.id.check_velrorix_new_version);
        assertEquals(VelrorixUpdateAppDialogActivity.class, offer.getClass());
        assertEquals("发现新版本 1.1.1", text(offer, R.id.update_description_title));
    }
}
