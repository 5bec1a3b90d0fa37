/*
 * Runs the app's main screen: a four-page pager of friends, conversations, "heynow" and profile
 * fragments, linked to a bottom tab bar whose badges follow counts from MessageCountManager,
 * AccountManager and a notification-count receiver. onCreate must build the views and fragment
 * list before setupTabs, which reads both. On each resume the screen redirects to login or profile
 * completion when needed; otherwise it handles a pending invite code and initialises moment
 * sending. Listeners registered in setupTabs are removed in onDestroy, and a back press opens an
 * exit confirmation dialog instead of leaving directly.
 */
package xyz.velrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.VelrorixNotificationCountReceiver;
import xyz.velrorix.android.custom.VelrorixConversationListFragment;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.GlobalDataMananger;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.notify.MessageCountManager;
import xyz.velrorix.android.notify.NewFriendsListener;
import xyz.velrorix.android.notify.UnreadCountListener;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.ui.AddInviteCodeFriendsActivity;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.VelrorixFriendsNewFragment;
import xyz.velrorix.android.ui.HeynowFragment;
import xyz.velrorix.android.ui.UnLoginActivity;
import xyz.velrorix.android.ui.UserProfileFragmentNew;
import xyz.velrorix.android.ui.sign.CompleteUserInfoMainActivity;
import xyz.velrorix.android.ui.widget.IconTitleItemView;
import xyz.velrorix.android.ui.widget.NoScrollViewPager;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.util2.EventTracker;
import xyz.velrorix.android.util2.StringUtils;

public class MainActivity extends VelroRixBaseActivity {

    private NoScrollViewPager viewPager;
    private NavigationController navigationController;
    private Fragment heynowFragment;
    private Fragment conversationFragment;
    private Fragment profileFragment;
    private PageNavigationView pageNavigation;
    private Fragment friendsFragment;
    private NewFriendsListener newFriendsListener;
    private UnreadCountListener unreadMsgListener;
    private VelrorixNotificationCountReceiver heynotificationCountReceiver;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * List order fixes the page positions: 0 friends, 1 conversations, 2 heynow, 3 profile. Tab
     * items are added in the same order, so the badge index and page-number checks below depend on
     * this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * 初始大页面index
     */
    private int initialTab = 1;
    private BaseTabItem friendsTab;
    private BaseTabItem chatTab;
    /**
     * This tab item is kept so its dot can be set on the item directly, not through a navigation
     * index.
     */
    private BaseTabItem heynowTab;
    private BaseTabItem profileTab;
    private CardView bottomNaviContainer;

    /**
     * The tab index travels as the "key_main_page_tab" extra, which onNewIntent reads when an
     * existing instance receives the intent.
     */
    public static void start(Activity activity, int tabIndex) {
        activity.startActivity(createIntent(activity, tabIndex));
    }

    /**
     * Defaults to tab 1, the conversation page.
     */
    public static void start(Activity activity) {
        activity.startActivity(createIntent(activity, 1));
    }

    public static Intent createIntent(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("key_main_page_tab", tabIndex);
        return intent;
    }

    /**
     * initViews also creates the fragments, and setupTabs needs the pager, the navigation view and
     * the filled fragment list, so these two calls must stay in this order.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, null);
        setContentView(R.layout.activity_main);
        initViews();
        setupTabs();
    }

    /**
     * Checked in order: a logged-out user goes to UnLoginActivity, a logged-in user with
     * incomplete info goes to completion, and only a complete account reaches the invite-code and
     * moment steps. The update check runs in every case.
     */
    @Override protected void onResume() {
        super.onResume();
        if (!AccountManager.isLogin()) {
            UnLoginActivity.start(MainActivity.this);
        } else if (AccountManager.isUnCompleteInfo()) {
            CompleteUserInfoMainActivity.start(MainActivity.this);
        } else {
            checkInviteCode();
            VelrorixMomentSendManager.INSTANCE.init();
        }

        GlobalDataMananger.checkAppUpdate(MainActivity.this, true);
    }

    private void checkInviteCode() {
        // A non-empty stored invite code opens AddInviteCodeFriendsActivity and also fires the
        // welcome-message request.
        String icode = AccountManager.getInviteCode();

        // 检查邀请码
        if (!StringUtils.isEmpty(icode)) {
            AddInviteCodeFriendsActivity.start(MainActivity.this);

            VelroRixUserService userService =
                ServiceFactory.create(VelroRixUserService.class);
            // The empty SilentBizCallback subclass means the response is not used here.
            userService.sendWelcomeMsg().enqueue(this, new SilentBizCallback<BaseResponse>() {});
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the extra is absent this yields 0, the friends page, unlike the field default of 1.
        // For example, start(activity) yields 1, while an intent without the extra yields 0.
        this.initialTab = intent.getIntExtra("key_main_page_tab", 0);
        if (viewPager != null) {
            viewPager.setCurrentItem(initialTab);
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp);
        // With swiping disabled, pages change only through the tab bar or setCurrentItem.
        viewPager.setScroll(false);
        pageNavigation = findViewById(R.id.tab);
        bottomNaviContainer = findViewById(R.id.bottom_navi_container);
        initFragments();
    }

    private void initFragments() {
        conversationFragment = new VelrorixConversationListFragment();

        // The id is fixed when the fragment is built; when no one is logged in it is "-1". A later
        // login does not change it here.
        profileFragment = UserProfileFragmentNew.newInstance(
            AccountManager.isLogin() ? AccountManager.getAccountId() : "-1", 1);
        friendsFragment = new VelrorixFriendsNewFragment();
        heynowFragment = new HeynowFragment();

        fragments.add(friendsFragment);
        fragments.add(conversationFragment);
        fragments.add(heynowFragment);
        fragments.add(profileFragment);

        StatusBarUtil.setLightMode(this);
    }

    private void setupTabs() {

        // The adapter hands out the already-built instances from the list rather than creating new
        // fragments, so getCount is the list size, 4.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override public int getCount() {
                return fragments.size();
            }
        };
        // A limit of 3 keeps the other three pages alive while any one is shown, so none of the
        // four is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        friendsTab = createTabItem(R.mipmap.velrorix_tab_icon_contact_unselected,
            R.mipmap.velrorix_tab_icon_contact_selected, R.string.velrorix_main_tab_title_friends);

        chatTab = createTabItem(R.mipmap.velrorix_tab_icon_chat_unselected_normal,
            R.mipmap.velrorix_tab_icon_chat_selected_normal, R.string.velrorix_main_tab_title_chat);

        heynowTab = createTabItem(R.mipmap.velrorix_tab_icon_heynow_unselected_normal,
            R.mipmap.velrorix_tab_icon_heynow_selected, R.string.velrorix_main_tab_title_heynow);

        profileTab = createTabItem(R.mipmap.velrorix_tab_icon_userprofile_unselected_normal,
            R.mipmap.velrorix_tab_icon_userprofile_selected_normal,
            R.string.velrorix_main_tab_title_profile);

        // Items are added in fragment-list order, so tab i controls page i.
        navigationController = pageNavigation.custom()
            .addItem(friendsTab)
            .addItem(chatTab)
            .addItem(heynowTab)
            .addItem(profileTab)
            .build();

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager ties tab selection to the pager. The following setCurrentItem then
        // shows initialTab, which is 1 on a fresh creation.
        navigationController.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(initialTab);
        // The listener is added after the initial setCurrentItem, so that first selection is not
        // reported to it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            @Override public void onPageSelected(int i) {
                // Selecting page 2 (heynow) re-initialises moment sending; every selection,
                // including this one, is tracked.
                if (i == 2) {
                    VelrorixMomentSendManager.INSTANCE.init();
                }
                EventTracker.trackPageSelected();
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
        });
        //tab 上面 badge 显示

        updateFriendsBadge(MessageCountManager.INSTANCE.getNewFriendsRqCount());

        // The friends badge is first set from the current request count, and this listener then
        // keeps it up to date.
        this.newFriendsListener = new NewFriendsListener() {
            @Override public void onNewFriends(int newFriendsRequestCount) {
                updateFriendsBadge(newFriendsRequestCount);
            }
        };
        MessageCountManager.INSTANCE.registerNewFriendsRqUpdateListener(
            newFriendsListener);

        // The chat badge starts from the current total unread count; the listener below updates it
        // afterwards.
        updateChatBadge(MessageCountManager.INSTANCE.getTotalUnreadCount());
        //注册展示消息数量变化
        unreadMsgListener = new UnreadCountListener() {
            /** 未读数量变化回调 */
            @Override public void onUnreadCountChanged(int count) {
                updateChatBadge(count);
            }
        };

        //注册Moment小红点变化
        updateMomentBadge();

        // Each broadcast from this receiver re-reads the stored moment count through
        // updateMomentBadge.
        heynotificationCountReceiver = new VelrorixNotificationCountReceiver() {
            @Override public void onNotificationCountUpdate() {
                updateMomentBadge();
            }
        };
        heynotificationCountReceiver.register(this);
        // This listener is registered after the receiver; onDestroy undoes all three
        // registrations.
        MessageCountManager.INSTANCE.registerUnreadMsgListener(unreadMsgListener);
    }

    private void updateChatBadge(int messageCount) {
        // Shows a number on tab 1, the conversation page.
        navigationController.setMessageNumber(1, messageCount);
    }

    private void updateFriendsBadge(int newFriendCount) {
        // Only a dot is shown, not a number: 3 requests show a dot, and 0 clears it.
        navigationController.setHasMessage(0,
            newFriendCount > 0);
    }

    private void updateMomentBadge() {
        // Reads the count stored in AccountManager rather than taking it from the caller.
        int momentEventCount = AccountManager.getMomentEventCount();
        heynowTab.setHasMessage(momentEventCount > 0);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners and receiver registered in setupTabs, so the callbacks stop
        // touching this activity's views after it is destroyed.
        MessageCountManager.INSTANCE.unRegisterMsgCountUpdateListener(this.newFriendsListener);
        MessageCountManager.INSTANCE.unRegisterUnreadMsgUpdateListener(this.unreadMsgListener);
        heynotificationCountReceiver.unregister();
    }

    private BaseTabItem createTabItem(int unselectedRes, int selectedRes, int titleRes) {
        // Each tab is an IconTitleItemView holding unselected and selected icons plus a title.
        IconTitleItemView tabItemView =
            new IconTitleItemView(this);
        tabItemView.initialize(unselectedRes, selectedRes, titleRes);
        return tabItemView;
    }

    /**
     * super.onBackPressed is not called, so the activity finishes only through the dialog's
     * confirm button.
     */
    @Override public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        VelroRixBaseDialog baseDialog = new VelroRixBaseDialog(MainActivity.this);
        // Touching outside does not close the dialog; only the cancel and confirm buttons do.
        baseDialog.setCanceledOnTouchOutside(false);
        TextView tvExist;
        TextView tvCancel;
        View exitView = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_exist_app, null);
        tvCancel = exitView.findViewById(R.id.dialog_cancel_btn);
        tvExist = exitView.findViewById(R.id.dialog_sure_btn);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        tvExist.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                baseDialog.dismiss();
                // The dialog is dismissed before finish() so it is not left attached to the
                // finishing activity.
                finish();
            }
        });
        baseDialog.setContentView(exitView);
        baseDialog.show();
    }
}
