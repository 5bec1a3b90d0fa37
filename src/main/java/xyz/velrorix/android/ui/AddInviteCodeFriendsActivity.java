/*
 * Shows the account behind the stored invite code and lets the user add that account as a friend
 * directly. On creation the page fetches the invite code's master info. If the reply has an owner,
 * that owner's name and avatar fill the card and the owner is kept in accountBean; if not, the
 * page closes. The add button sends the direct-add call only once accountBean is set, then resyncs
 * friends and closes. Every exit in this class goes through quit, which clears the saved invite
 * code.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AccountBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.FriendDataSource;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.EmptyRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.InviteCodeMasterResponse;
import xyz.velrorix.android.util.ActivityUtils;

/**
 * 邀请码添加好友
 */

public class AddInviteCodeFriendsActivity extends VelroRixBaseActivity {

    private View rootContainer;

    private ImageView avatar;

    private TextView userName;

    private TextView dismissBtn;

    private TextView addBtn;

    /**
     * Owner account from the lookup; it stays null until the lookup succeeds, and the add button
     * ignores taps while it is null.
     */
    private AccountBean accountBean;


    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    private static Intent buildIntent(Activity activity) {
        return new Intent(activity, AddInviteCodeFriendsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_add_invite_code_friends);
        initViews();
    }


    private void initViews() {
        rootContainer = findViewById(R.id.root_container);
        dismissBtn = (TextView) findViewById(R.id.dismiss_btn);
        addBtn = (TextView) findViewById(R.id.add_btn);
        userName = (TextView) findViewById(R.id.user_name);
        // 拦截点击，避免点击内容区域时关闭页面
        findViewById(R.id.main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        avatar = (ImageView) findViewById(R.id.avatar);

        // Tapping the backdrop closes the page the same way the dismiss button does, which
        // includes clearing the invite code.
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers taps made before the lookup has returned an owner, so no request goes out
                // without a user id.
                if (accountBean == null) {
                    return;
                }
                showLoading();
                ServiceFactory.create(FriendsService.class).addFriendsDirectly(accountBean.getUserId(), new EmptyRequest())
                        .enqueue(AddInviteCodeFriendsActivity.this, new BizCallback<BaseResponse>() {
                            @Override
                            public void onBizSuccess(BaseResponse response) {
                                // Resyncs friends after the add succeeds, then leaves through quit
                                // so the invite code is cleared.
                                FriendDataSource.syncFriends();
                                quit();
                            }

                            @Override
                            public void onComplete(Call<BaseResponse> call) {
                                super.onComplete(call);
                                hideUncancelableLoading();
                            }
                        });
            }
        });

        // Looks up who owns the invite code saved in AccountManager. The lookup starts as soon as
        // the views are wired, and its result decides whether the page stays open.
        ServiceFactory.create(VelroRixUserService.class).getInviteCodeMasterInfo(AccountManager.getInviteCode())
                .enqueue(this, new BizCallback<InviteCodeMasterResponse>() {
                    @Override
                    public void onBizSuccess(InviteCodeMasterResponse response) {
                        // The reply can arrive after the page is gone, so the views are touched
                        // only while the activity is alive.
                        if (!ActivityUtils.isActivityAlive(AddInviteCodeFriendsActivity.this)) {
                            return;
                        }
                        // A missing owner leaves nobody to add, so the page closes at once.
                        if (response.getData().getOwner() != null) {
                            accountBean = response.getData().getOwner();
                            userName.setText(accountBean.getNickname());
                            ImageLoaderProxy.getInstance().loadImage(AddInviteCodeFriendsActivity.this,
                                    accountBean.getAvatar(),
                                    avatar);
                        } else {
                            quit();
                        }

                    }

                    // A failed lookup also closes the page, after the base error handling runs.
                    @Override
                    public void onError(Call<InviteCodeMasterResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        quit();
                    }
                });

    }


    /**
     * Single exit path: the saved invite code is overwritten before finishing, whether the page
     * closes after an add, a dismiss, a missing owner or an error.
     */
    private void quit() {
        AccountManager.saveInviteCode("");
        finish();
    }


    /**
     * Left empty, so back presses do nothing; the page closes only through quit, which clears the
     * invite code.
     */
    @Override
    public void onBackPressed() {

    }


}
