/*
 * Shows a profile card for the user whose ID arrives in the launching Intent, fills it from local
 * UserModel and FriendModel records, and routes taps to chat, voice or video calls, the full
 * profile page, an avatar preview, or a collapsible settings panel. The panel offers three
 * actions: deleting the private conversation, removing the friend, and a two-step report flow.
 * Removing the friend calls the server first, then removes the RongIM conversation, deletes the
 * local record and sends a broadcast. The two report dialogs are built once and reused. fromType
 * is read in onCreate before bindDatas runs; opening from the friends list hides the
 * delete-conversation row and shortens the panel. Most actions finish the card once they have been
 * started.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.broadcast.FriendsEventReceiver;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.GlobalDataService;
import xyz.velrorix.android.service.request.AccusationRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.ui.widget.dialog.VelroRixBaseDialog;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.UserInfo;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ExpandCollapseHelper;
import xyz.velrorix.android.util2.StringUtils;
import com.common.lifecycle.LifecycleHelper;
import com.velrorix.lib.toast.ToastUtils;

/**
 * 用户资料卡
 */
public class VelrorixFriendsInfoCardActivity extends VelroRixBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys, written by buildIntent and read back in onCreate and bindDatas, so
     * renaming one means changing both sides.
     */
    public static String KEY_USER_ID            = "USER_ID";
    public static String KEY_FROM               = "OPEN_FROM_TYPE";
    /**
     * FROM_TYPE_CONVERSATION doubles as the default when the Intent carries no KEY_FROM extra, so
     * any other value is treated like opening from a conversation.
     */
    public static int    FROM_TYPE_CONVERSATION = 1;
    public static int    FROM_TYPE_FRIENDS      = 2;
    private String         userId;
    private UserModel      userInfo;
    private FriendModel    friendInfo;
    private ImageView      avatar;
    private TextView       nickNameTv;
    private TextView       ageTv;
    private TextView       cityTv;
    private TextView       velrorixCodeTv;
    private TextView       friendsTimeTv;
    private ImageView      settingImg;
    private LinearLayout   moreSettingLl;
    private VelroRixBaseDialog accusationListDialog;
    private VelroRixBaseDialog accusationCompleteDialog;
    /**
     * Holds the reason last picked in the report list; the submit listener reads this field
     * instead of a captured parameter because that listener is created only once, with the first
     * reason.
     */
    private String accusationReason;
    private int fromType = FROM_TYPE_CONVERSATION;

    /**
     * Callers should build the launch Intent here so the extras use the same keys that onCreate
     * and bindDatas look up.
     */
    public static Intent buildIntent(Activity activity, String userId, int fromType) {
        Intent i = new Intent(activity, VelrorixFriendsInfoCardActivity.class);
        i.putExtra(KEY_USER_ID, userId);
        i.putExtra(KEY_FROM, fromType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_activity_layout_friends_info_card);
        LifecycleHelper.bind(this);
        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.setting_icon).setOnClickListener(this);
        moreSettingLl = (LinearLayout) findViewById(R.id.more_settings);
        // Must be read before the panel rows are configured and before any settings tap, because
        // both the row hiding below and the panel height in onClick depend on it.
        fromType = getIntent().getIntExtra(KEY_FROM, FROM_TYPE_CONVERSATION);
        if (fromType == FROM_TYPE_FRIENDS) {
            // The row and its divider are set to GONE rather than left unbound; the click listener
            // attached next stays, but a GONE view cannot be tapped.
            findViewById(R.id.del_conversation_container).setVisibility(View.GONE);
            findViewById(R.id.del_conversation_bottom_line).setVisibility(View.GONE);
        }
        findViewById(R.id.del_conversation_container).setOnClickListener(this);
        findViewById(R.id.remove_friends_container).setOnClickListener(this);
        findViewById(R.id.warning_container).setOnClickListener(this);

        findViewById(R.id.go_chat_container).setOnClickListener(this);
        findViewById(R.id.go_voice_container).setOnClickListener(this);
        findViewById(R.id.go_video_container).setOnClickListener(this);
        findViewById(R.id.visit_firends_main_page).setOnClickListener(this);
        findViewById(R.id.user_info_container).setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar);
        nickNameTv = (TextView) findViewById(R.id.nick_name);
        settingImg = (ImageView) findViewById(R.id.setting_icon);
        ageTv = (TextView) findViewById(R.id.age);
        cityTv = (TextView) findViewById(R.id.city);
        velrorixCodeTv = (TextView) findViewById(R.id.profile_id);
        friendsTimeTv = (TextView) findViewById(R.id.friends_time);
        // Runs last because it writes into the views found above, and it may finish the activity
        // when the user ID is blank.
        bindDatas();
    }

    private void bindDatas() {
        userId = getIntent().getStringExtra(KEY_USER_ID);
        // A blank or missing ID leaves nothing to look up, so the card shows an error toast and
        // closes instead of rendering empty fields.
        if (StringUtils.isBlank(userId)) {
            ToastUtils.makeText(this, "用户信息获取异常").show();
            finish();
            return;
        }
        userInfo = new UserModel();
        userInfo.setUserId(userId);
        // Only the ID is set before load(), so every other field shown below depends on what
        // load() fills in for that ID.
        userInfo.load();
        friendInfo = new FriendModel();
        friendInfo.setUserId(userId);
        friendInfo.load();
        if (userInfo == null && friendInfo == null) {
            ToastUtils.makeText(this, "用户信息获取异常").show();
            finish();
            return;
        }

        // When the viewed ID equals UserInfo.INSTANCE.getUserId(), the settings icon is hidden,
        // which also makes the delete, remove-friend and report rows unreachable.
        if (UserInfo.INSTANCE.getUserId().equals(userId)) {
            settingImg.setVisibility(View.GONE);
        }
        avatar.setOnClickListener(this);
        // The 36dp value is converted to pixels for the current screen density, and avatar_default
        // is passed as the placeholder image.
        ImageLoaderProxy.getInstance().loadRoundedImage(this, userInfo.getAvatar(), avatar, R.mipmap.avatar_default, DensityUtils.dp2px(this, 36.0F));
        nickNameTv.setText(userInfo.getNickname());
        ageTv.setText(userInfo.getAge());
        cityTv.setText(userInfo.getCity());
        velrorixCodeTv.setText("ID：" + userInfo.getHeycode());
        Drawable drawable = getResources().getDrawable("male".equalsIgnoreCase(userInfo.getGender()) ? R.mipmap.male_little : R.mipmap.female_little);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ageTv.setCompoundDrawables(drawable, null, null, null);

        // The "相识于" line appears only when a friendship time is stored; otherwise the view is
        // removed from the layout so it leaves no blank gap.
        if (friendInfo != null && friendInfo.getFriendshipTime() != null) {
            friendsTimeTv.setVisibility(View.VISIBLE);
            friendsTimeTv.setText("相识于" + DateUtils.formatDotDate(friendInfo.getFriendshipTime()));
        } else {
            friendsTimeTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in the layout shares this one listener and is told apart by its
        // view ID.
        int id = v.getId();
        if (id == R.id.root) {
            // The root view covers the area outside the card, so tapping there closes the card.
            finish();
        } else if (id == R.id.setting_icon) {
            // 172dp is the expanded height of the full panel; from the friends list it drops to
            // 115dp, and that 57dp difference is the space of the hidden delete-conversation row.
            int targetHeight = DensityUtils.dp2px(this, 172.0F);
            // 从好友列表进入时没有删除会话一项,面板更矮
            if (fromType == FROM_TYPE_FRIENDS) {
                targetHeight = DensityUtils.dp2px(this, 115.0F);
            }
            ExpandCollapseHelper.create(this, moreSettingLl, settingImg, targetHeight).toggle();
        } else if (id == R.id.del_conversation_container) {
            showDelConversationConfirmDialog();
        } else if (id == R.id.remove_friends_container) {
            showDelFriendsConfirmDialog();
        } else if (id == R.id.warning_container) {
            showAccusationDialog();
        } else if (id == R.id.go_chat_container) {
            // Looks up an existing private conversation first. If one exists, it is opened with
            // that conversation's own type and target ID; otherwise a new private conversation is
            // started with userId. In both cases the nickname is used as the title.
            RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        RongIM.getInstance().startConversation(VelrorixFriendsInfoCardActivity.this, conversation.getConversationType(), conversation.getTargetId(), userInfo.getNickname());
                    } else {
                        RongIM.getInstance().startConversation(VelrorixFriendsInfoCardActivity.this, Conversation.ConversationType.PRIVATE, userId, userInfo.getNickname());
                    }
                    // The card closes only in onSuccess, after the chat screen has been started.
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

        } else if (id == R.id.go_voice_container) {
            // Starts a one-to-one audio call with userId and closes the card; the video branch
            // below differs only in the media type.
            RongCallKit.startSingleCall(this, userId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
            finish();
        } else if (id == R.id.go_video_container) {
            RongCallKit.startSingleCall(this, userId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
            finish();
        } else if (id == R.id.visit_firends_main_page) {
            UserProfileActivityNew.start(this, userInfo.getUserId());
            finish();
        } else if (id == R.id.avatar) {
            // Unlike the other navigation actions, the preview leaves the card open, so going back
            // returns to it.
            VelrorixImgPreviewActivity.start(this, userInfo.getAvatar());
        }
    }

    /**
     * A new dialog is built on every tap, so the confirm title always shows the current nickname.
     */
    private void showDelFriendsConfirmDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_del_friends, null);
        TextView cancelBtn = (TextView) root.findViewById(R.id.dialog_cancel_btn);
        TextView title = (TextView) root.findViewById(R.id.dialog_hint);
        TextView sureBtn = (TextView) root.findViewById(R.id.dialog_sure_btn);
        // The title string resource is a format pattern, and the nickname fills its placeholder.
        title.setText(String.format(getResources().getString(R.string.del_friends_confirm_dialog_title), userInfo.getNickname()));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loading indicator before the request; the onComplete handler below hides
                // it again.
                showLoading(false);
                // The order matters: the server deletion comes first, then the RongIM conversation
                // removal, and the local record, messages and broadcast follow only after that
                // removal succeeds.
                ServiceFactory.create(FriendsService.class).delFriend(userId).enqueue(new SilentBizCallback<BaseResponse>() {
                    @Override
                    public void onBizSuccess(BaseResponse baseResponse) {
                        // The request can finish after the card is gone, so the remaining steps
                        // are skipped when the activity is no longer alive.
                        if (!ActivityUtils.isActivityAlive(VelrorixFriendsInfoCardActivity.this)) {
                            return;
                        }
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                friendInfo.delete();
                                RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userId);
                                // Sends the friend-deleted event through FriendsEventReceiver only
                                // after the local FriendModel is deleted, so any screen reacting
                                // to it sees the updated data.
                                FriendsEventReceiver.sendDelFriends(VelrorixFriendsInfoCardActivity.this);
                                ToastUtils.makeText(VelrorixFriendsInfoCardActivity.this, "解除成功").show();
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }

                    @Override
                    public void onComplete(Call<BaseResponse> call) {
                        // Calls the parent handler first, then hides the loading only while the
                        // activity is still alive.
                        super.onComplete(call);
                        if (!ActivityUtils.isActivityAlive(VelrorixFriendsInfoCardActivity.this)) {
                            return;
                        }
                        hideUncancelableLoading();
                    }
                });
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Removes only the private conversation and its messages; the friendship itself is kept.
     */
    private void showDelConversationConfirmDialog() {
        final VelroRixBaseDialog dialog = new VelroRixBaseDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_del_conversation, null);
        TextView cancelBtn = (TextView) root.findViewById(R.id.dialog_cancel_btn);
        TextView sureBtn = (TextView) root.findViewById(R.id.dialog_sure_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(false);
                // The conversation entry is removed first. Once that succeeds, the stored messages
                // for the same private target are cleared and the card closes.
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        ToastUtils.makeText(VelrorixFriendsInfoCardActivity.this, "删除成功").show();
                        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userId);
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private void showAccusationDialog() {
        // Built lazily and kept in a field, so the title's nickname is fixed when the dialog is
        // first opened and reused after that.
        if (accusationListDialog == null) {
            accusationListDialog = new VelroRixBaseDialog(this);
            accusationListDialog.setCanceledOnTouchOutside(false);
            View root = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_accusation, null);
            TextView title = (TextView) root.findViewById(R.id.dialog_hint);
            title.setText("举报" + userInfo.getNickname() + "的原因是?");
            // Each of the first four rows passes a fixed label, which becomes the report title;
            // accusation_5 only closes the list.
            root.findViewById(R.id.accusation_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccousationCompleteDialog("广告诈骗");
                }
            });

            root.findViewById(R.id.accusation_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccousationCompleteDialog("色情暴力");
                }
            });
            root.findViewById(R.id.accusation_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccousationCompleteDialog("性别作假");
                }
            });
            root.findViewById(R.id.accusation_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccousationCompleteDialog("其他");
                }
            });

            root.findViewById(R.id.accusation_5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accusationListDialog.dismiss();
                }
            });
            accusationListDialog.setContentView(root);
        }
        accusationListDialog.show();

    }

    private void showAccousationCompleteDialog(final String reason) {
        // 对话框只创建一次,每次打开时更新当前选中的原因
        accusationReason = reason;
        if (accusationCompleteDialog == null) {
            accusationCompleteDialog = new VelroRixBaseDialog(this);
            accusationCompleteDialog.setCanceledOnTouchOutside(false);
            View root = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_dialog_accusation_complete, null);
            // Because the dialog is reused, text typed here stays in the field when the dialog is
            // reopened with a different reason.
            final EditText moreReason = (EditText) root.findViewById(R.id.more_reason_edit);
            root.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accusationCompleteDialog.dismiss();
                }
            });

            root.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries the reported user's ID, the free-text details typed into
                    // the dialog, and the reason chosen in the list as its title.
                    AccusationRequest request = new AccusationRequest();
                    request.setAccused_id(userInfo.getUserId());
                    request.setContent(moreReason.getText().toString());
                    request.setTitle(accusationReason);
                    // Sent with enqueueWithActivity bound to this card. On success, both the
                    // completion dialog and the list dialog are closed, which returns the user to
                    // the card.
                    ServiceFactory.create(GlobalDataService.class).accusation(request).enqueueWithActivity(VelrorixFriendsInfoCardActivity.this, new SilentBizCallback<BaseResponse>() {
                        @Override
                        public void onBizSuccess(BaseResponse baseResponse) {
                            super.onBizSuccess(baseResponse);
                            accusationCompleteDialog.dismiss();
                            accusationListDialog.dismiss();
                        }
                    });
                }
            });
            accusationCompleteDialog.setContentView(root);
        }
        // The reason label is looked up through the dialog because the inflated root is not kept.
        // It is refreshed on every call so a reused dialog shows the newly chosen reason.
        TextView reasonTv = (TextView) accusationCompleteDialog.findViewById(R.id.reason);
        reasonTv.setText(reason);
        accusationCompleteDialog.show();

    }

}
