/*
 * Drives the app's account flows end to end under Robolectric: invite code, SMS sign-up, password
 * and SMS-code sign-in, profile completion, logout, account deletion and the legal links. Each
 * test launches the app through laterRun, taps views through the click helpers and moves from
 * screen to screen with AppDriver.follow. It then checks both what the user sees (toasts, the
 * pager's page, enabled buttons) and what is stored (AccountManager, the MMKV stores, the DBFlow
 * friend table, the Rong IM connection), and in some tests the backend's own answer through
 * Person.call. Backend users come from Person.signUp, each test with its own phone number. Tests
 * that fake the SMS countdown swap the Rx computation scheduler before the tap that starts it and
 * reset RxJavaPlugins before settling.
 */
package xyz.velrorix.android.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.rong.imlib.RongIMClient;
import xyz.velrorix.android.AppDriver;
import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.Person;
import xyz.velrorix.android.R;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.ui.UnLoginActivity;
import xyz.velrorix.android.ui.setting.DelUserAccountActivity;
import xyz.velrorix.android.ui.setting.SettingMainActivity;
import xyz.velrorix.android.ui.web.VelrorixWebActivity;
import xyz.velrorix.android.util2.MmkvStoreFactory;

/** Account jobs, each from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once for the whole class, ahead of freshInstall and the first test, asking
     * AppDriver.BACKEND for its url.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.BACKEND.url();
    }

    /** A fresh install: no session, no invite code (the app's stores outlive a test in this JVM). */
    @Before
    public void freshInstall() {
        AccountManager.logout();
        AccountManager.saveInviteCode("");
    }

    @Test
    public void inviteCodeIsCheckedByTheBackendAndStored() {
        Activity unLogin = laterRun();
        unLogin.findViewById(R.id.sign_up_btn).performClick();
        AppDriver.settle();
        View sheet = sheet(unLogin, "velrorix_code_fragment");
        assertFalse(sheet.findViewById(R.id.btn_next).isEnabled());
        typeCode(sheet, "ZZZZZZ");
        int toasts = ShadowToast.shownToastCount();
        click(sheet, R.id.btn_next);
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // once
        // A refused code leaves the stored invite code at the empty value freshInstall set.
        assertEquals("", AccountManager.getInviteCode());

        // The same sheet takes a second try: the backend's bootstrap code is accepted, stored in
        // AccountManager and leads on to SignUpMainActivity.
        typeCode(sheet, AppDriver.BACKEND.bootstrapInviteCode());
        click(sheet, R.id.btn_next);
        assertEquals(AppDriver.BACKEND.bootstrapInviteCode(), AccountManager.getInviteCode());
        assertEquals(SignUpMainActivity.class, AppDriver.follow(unLogin).getClass());
    }

    @Test
    public void signUpWithTheLoggedSmsCodeReachesProfileCompletion() {
        String phone = "13880000001";
        Activity unLogin = laterRun();
        unLogin.findViewById(R.id.sign_up_btn).performClick();
        AppDriver.settle();
        View sheet = sheet(unLogin, "velrorix_code_fragment");
        typeCode(sheet, AppDriver.BACKEND.bootstrapInviteCode());
        click(sheet, R.id.btn_next);
        Activity signUp = AppDriver.follow(unLogin);

        // Each pager step is found by a view it holds, not by its index among the pager's
        // children.
        View phonePage = page(signUp, R.id.phone);
        ((EditText) phonePage.findViewById(R.id.phone)).setText(phone);
        // The handler must be in place before the tap that sends the code, because the countdown
        // takes the computation scheduler when it starts; a later swap would leave it on real
        // time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock); // the 60-second countdown runs on this clock
        click(phonePage, R.id.btn_next);
        View codePage = page(signUp, R.id.verify_code_view);
        String code = AppDriver.BACKEND.lastSmsCode(phone);
        // Picks a code that cannot match the logged one: if the backend logged 000000 the test
        // types 111111, otherwise 000000, so the refusal toast is certain.
        typeCode(codePage, code.equals("000000") ? "111111" : "000000");
        click(codePage, R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Page index 1 is the code page, so a wrong code keeps the user there.
        assertEquals(1, pager(signUp).getCurrentItem());

        // Moving the fake clock 60 seconds ends the countdown, which lets click() find
        // get_verify_btn enabled below; reset then hands later Rx work back to the normal
        // schedulers before settling.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        RxJavaPlugins.reset();
        AppDriver.settle();
        click(codePage, R.id.get_verify_btn);
        assertEquals("验证码发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager(signUp).getCurrentItem());
        // Read again after the resend, so the typed code is the latest one logged for this phone.
        code = AppDriver.BACKEND.lastSmsCode(phone);
        typeCode(codePage, code);
        click(codePage, R.id.btn_next);
        View pwdPage = page(signUp, R.id.pwd);
        ((EditText) pwdPage.findViewById(R.id.pwd)).setText("12345");
        // Five characters are expected to leave next disabled, and the seven of secret1 to enable
        // it.
        assertFalse(pwdPage.findViewById(R.id.btn_next).isEnabled());
        ((EditText) pwdPage.findViewById(R.id.pwd)).setText("secret1");
        click(pwdPage, R.id.btn_next);
        // Index 3 is the fourth page; its next button is reached through the pager's last child
        // view.
        assertEquals(3, pager(signUp).getCurrentItem());
        click(pager(signUp).getChildAt(pager(signUp).getChildCount() - 1), R.id.btn_next);

        assertEquals(CompleteUserInfoMainActivity.class, AppDriver.follow(signUp).getClass());
        assertTrue(AccountManager.isLogin());
        assertEquals(phone, AccountManager.getAccount().getPhone());
    }

    @Test
    public void passwordSignInRefusesAWrongPasswordAndOpensMainWithTheRightOne() {
        // Person.signUp creates the account on the backend; every test in this class uses a
        // different phone number.
        Person bob = Person.signUp("13880000002", "Bob");
        Activity signIn = openSignIn();
        assertFalse(signIn.findViewById(R.id.btn_login).isEnabled());
        // With a wrong password the app stays on SignInMainActivity: follow gives back that same
        // screen, a toast is shown and no session is stored.
        assertEquals(SignInMainActivity.class, passwordSignIn(signIn, bob.phone, "wrong-password").getClass());
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(AccountManager.isLogin());

        // The right password on the same screen opens MainActivity and stores bob's user id as the
        // account id.
        assertEquals(MainActivity.class, passwordSignIn(signIn, bob.phone, bob.password).getClass());
        assertEquals(bob.userId(), AccountManager.getAccountId());
    }

    @Test
    public void smsCodeSignInFromTheSignInLinkOpensMain() {
        Person carol = Person.signUp("13880000003", "Carol");
        Activity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.phone)).setText(carol.phone);
        signIn.findViewById(R.id.btn_login_with_verify_code).performClick();
        Activity signUp = AppDriver.follow(signIn);

        click(page(signUp, R.id.phone), R.id.btn_next);
        View codePage = page(signUp, R.id.verify_code_view);
        typeCode(codePage, AppDriver.BACKEND.lastSmsCode(carol.phone));
        click(codePage, R.id.btn_next);
        // MainActivity is checked through the recorded start intent rather than followed;
        // nextStarted settles first so the start has happened.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(carol.userId(), AccountManager.getAccountId());
    }

    @Test
    public void standaloneSmsCodeSignInOpensMain() {
        Person dan = Person.signUp("13880000004", "Dan");
        Activity unLogin = laterRun();
        // Opened directly with the phone number, so the phone page comes prefilled and its next
        // button can be tapped at once.
        SignInWithCodeMainActivity.start(unLogin, SignInWithCodeMainActivity.SCENARIO_COMMON, dan.phone);
        Activity withCode = AppDriver.follow(unLogin);

        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock); // the 60-second countdown runs on this clock
        click(page(withCode, R.id.phone), R.id.btn_next);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        RxJavaPlugins.reset();
        AppDriver.settle();
        int toasts = ShadowToast.shownToastCount();
        click(page(withCode, R.id.verify_code_view), R.id.get_verify_btn); // the code didn't come: ask again
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("验证码发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
        typeCode(page(withCode, R.id.verify_code_view), AppDriver.BACKEND.lastSmsCode(dan.phone));
        // No tap on next: the test expects a complete code typed into the box to sign in and start
        // MainActivity by itself.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(dan.userId(), AccountManager.getAccountId());
    }

    @Test
    public void profileCompletionRefusesAShortNicknameAndSavesAllFiveFields() throws Exception {
        // A null nickname leaves eve's profile incomplete, so after signIn the launch is expected
        // to land on CompleteUserInfoMainActivity instead of MainActivity.
        Person eve = Person.signUp("13880000005", null);
        eve.signIn();
        // Adds read permission to the camera and write permissions that laterRun grants, ahead of
        // picking the avatar from a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity complete = laterRun();
        assertEquals(CompleteUserInfoMainActivity.class, complete.getClass());

        View namePage = page(complete, R.id.user_name);
        EditText name = namePage.findViewById(R.id.user_name);
        // 26 letters typed, 22 kept: the name field caps its length.
        name.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals(22, name.length());
        // One letter is too short for next; three letters enable it.
        name.setText("E");
        assertFalse(namePage.findViewById(R.id.btn_next).isEnabled());
        name.setText("Eve");
        click(namePage, R.id.btn_next);

        View infoPage = page(complete, R.id.gender_radio_group);
        assertFalse(infoPage.findViewById(R.id.btn_next).isEnabled());
        infoPage.findViewById(R.id.gender_female).performClick();
        click(infoPage, R.id.birthday_container);
        // The birthday dialog is confirmed as it opens, so the saved birthday is its starting
        // value, which the backend check below expects to be 2000-01-01.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        click(infoPage, R.id.city_container);
        // The city picker is a DialogFragment tagged city_choose_dialog_fragment; confirming it at
        // once takes its initial choice.
        View cities = sheet(complete, "city_choose_dialog_fragment");
        clickText(cities, "确定");
        String city = ((TextView) infoPage.findViewById(R.id.city_tv)).getText().toString();
        // The shown city text is kept and compared unchanged with the backend's city at the end.
        assertTrue(city.contains(" "));
        click(infoPage, R.id.btn_next);
        // Next on the info page raises a confirm dialog whose sure button must be tapped before
        // the avatar page comes.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_sure_btn);

        View avatarPage = page(complete, R.id.layout_avatar);
        assertFalse(avatarPage.findViewById(R.id.btn_next).isEnabled());
        click(avatarPage, R.id.layout_avatar);
        // Choosing from the album starts a GET_CONTENT picker for a result; Robolectric only
        // records it, so the test answers with a file it wrote itself.
        clickText(sheet(complete, "pic_choose_dialog_fragment"), "从相册选择");
        AppDriver.settle();
        Intent pick = shadowOf(complete).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The picked image leads to a crop screen started for a result; Robolectric does not run
        // it, so it is built by hand and its result code and intent are handed back to the profile
        // screen.
        Intent cropIntent = shadowOf(complete).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(activityClass(cropIntent), cropIntent).setup().get();
        click(crop.getWindow().getDecorView(), R.id.select_crop_btn);
        assertTrue(crop.isFinishing());
        shadowOf(complete).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppDriver.settle();
        // Empties the recorded activity starts so that nextStarted below returns the MainActivity
        // start and not an older intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker and the crop screen, already handled
        }
        click(avatarPage, R.id.btn_next);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The saved profile is read back from the backend with eve's own session, under the data
        // member of the reply.
        JsonObject me = eve.call("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Eve", me.get("nickname").getAsString());
        assertEquals("female", me.get("gender").getAsString());
        assertEquals("2000-01-01", me.get("birthday").getAsString());
        assertEquals(city, me.get("city").getAsString());
        assertTrue(me.get("avatar").getAsString().length() > 0);
        assertFalse(AccountManager.isUnCompleteInfo());
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndReturnsToSignIn() {
        Person frank = Person.signUp("13880000006", "Frank");
        Person henry = Person.signUp("13880000008", "Henry");
        JsonObject request = new JsonObject();
        request.addProperty("to_user_id", frank.userId());
        // henry asks frank to be friends and frank accepts, so frank has exactly one friend when
        // he signs in.
        henry.call("POST", "/friend-requests", request);
        frank.call("POST", "/friends/" + henry.userId(), null);
        Activity signIn = openSignIn();
        Activity main = passwordSignIn(signIn, frank.phone, frank.password);
        // After sign-in the friend is stored in the local FriendModel table and the Rong IM client
        // is connected; both are checked again after logout.
        assertEquals(1, SQLite.select().from(FriendModel.class).queryList().size());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());

        SettingMainActivity.start(main);
        Activity settings = AppDriver.follow(main);
        settings.findViewById(R.id.btn_exit).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_sure_btn);

        assertEquals(UnLoginActivity.class, AppDriver.follow(settings).getClass());
        assertFalse(AccountManager.isLogin());
        // Logout is expected to empty the account_token entry of the account store, not only the
        // session flag.
        assertEquals("", MmkvStoreFactory.getAccountStore().getString("account_token", ""));
        assertEquals(0, SQLite.select().from(FriendModel.class).queryList().size());
        assertNotEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void deletingTheAccountMakesTheBackendRefuseTheOldToken() {
        Person grace = Person.signUp("13880000007", "Grace");
        Activity settings = openSettingsAs(grace);
        settings.findViewById(R.id.user_account_safety).performClick();
        Activity safety = AppDriver.follow(settings);
        safety.findViewById(R.id.account_safty_entrane).performClick();
        Activity del = AppDriver.follow(safety);
        assertEquals(DelUserAccountActivity.class, del.getClass());
        assertTrue(AppDriver.visibleTexts(del).contains(grace.phone));

        click(del.getWindow().getDecorView(), R.id.next);
        // Next only asks for confirmation; the account goes once the dialog's sure button is
        // tapped.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_sure_btn);
        assertEquals(del.getString(R.string.del_account_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UnLoginActivity.class, AppDriver.follow(del).getClass());
        assertFalse(AccountManager.isLogin());
        // The token grace still holds is now refused by the backend with code unauthorized.
        assertEquals("unauthorized", grace.call("GET", "/users/me", null).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPagesInAWebView() {
        Activity unLogin = laterRun();
        unLogin.findViewById(R.id.user_aggrement).performClick();
        Activity web = AppDriver.follow(unLogin);
        assertEquals(VelrorixWebActivity.class, web.getClass());
        // The agreement link loads a fixed URL into the new screen's WebView, read back through
        // Robolectric's shadow.
        assertEquals("http://static.example/agreement.html", shadowOf(webView(web)).getLastLoadedUrl());

        unLogin.findViewById(R.id.privacy_velrorix_entrance).performClick();
        web = AppDriver.follow(unLogin);
        assertEquals("http://static.example/privacy-guide.html", shadowOf(webView(web)).getLastLoadedUrl());
    }

    /**
     * Sets the splash_guide_v1 flag and grants camera and write-storage permissions before
     * launching, then returns the screen the launch leads to: the unlogged screen without a
     * session, or MainActivity or profile completion with one, as the tests expect.
     */
    private Activity laterRun() {
        MmkvStoreFactory.getFlagsStore().encode("splash_guide_v1", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.follow(AppDriver.launch());
    }

    private Activity openSignIn() {
        Activity unLogin = laterRun();
        unLogin.findViewById(R.id.sign_in_btn).performClick();
        return AppDriver.follow(unLogin);
    }

    /** Types the phone and password on the sign-in screen, taps login and follows where the app goes. */
    private static Activity passwordSignIn(Activity signIn, String phone, String password) {
        ((EditText) signIn.findViewById(R.id.phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.pwd)).setText(password);
        click(signIn.getWindow().getDecorView(), R.id.btn_login);
        return AppDriver.follow(signIn);
    }

    /**
     * Signs in through Person, not the UI, before launching, so the launch is expected to go
     * straight to MainActivity.
     */
    private Activity openSettingsAs(Person person) {
        person.signIn();
        Activity main = laterRun();
        assertEquals(MainActivity.class, main.getClass());
        SettingMainActivity.start(main);
        return AppDriver.follow(main);
    }

    /**
     * Settles pending work first, then takes the next activity start Robolectric recorded, or null
     * if there is none.
     */
    private static Intent nextStarted() {
        AppDriver.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view, which a person can only do while it is enabled. */
    private static void click(View root, int id) {
        View view = root.findViewById(id);
        // The failure message names the view by its resource entry name, such as "btn_next is
        // enabled", so a disabled button fails the test instead of being tapped.
        assertTrue(view.getResources().getResourceEntryName(id) + " is enabled", view.isEnabled());
        view.performClick();
        // Settles after each tap so the work the tap posted has run before the next check.
        AppDriver.settle();
    }

    private static void clickText(View root, final String text) {
        // Finds a TextView under root whose text equals the given text exactly; none found fails
        // with the text in the message.
        View view = AppDriver.find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull("\"" + text + "\" on screen", view);
        view.performClick();
        AppDriver.settle();
    }

    private static WebView webView(Activity activity) {
        return (WebView) AppDriver.find(activity.getWindow().getDecorView(), v -> v instanceof WebView);
    }

    /** Types into a VerifyCodeView: its boxes take the text of the EditText that lies over them. */
    private static void typeCode(View root, String code) {
        ((EditText) AppDriver.find(root.findViewById(R.id.verify_code_view), v -> v instanceof EditText)).setText(code);
        AppDriver.settle();
    }

    private static View sheet(Activity activity, String tag) {
        // The activity must be a FragmentActivity; a tag with no fragment gives null here and so a
        // NullPointerException.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return sheet.getView();
    }

    private static ViewPager pager(Activity activity) {
        // Sign-up, SMS sign-in and profile completion each keep their steps in a ViewPager with id
        // vp.
        return activity.findViewById(R.id.vp);
    }

    /** The pager's page that holds the given view. */
    private static View page(Activity activity, int id) {
        ViewPager pager = pager(activity);
        // Children are scanned in child order and the first holding the id is returned; with none,
        // the error names the missing id.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + activity.getResources().getResourceEntryName(id));
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
        // A 400 x 300 bitmap filled with one opaque color and written as a JPEG at quality 90 into
        // the app's cache dir gives the picker a real image file.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Turns the class name in the intent's component into a Class so Robolectric can build
        // that activity; the cast is unchecked.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
