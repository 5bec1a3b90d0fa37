/*
 * Binds the conversation list, where each row holds a UIConversation and a selected flag that
 * drives the typing indicator. convert picks a status text, icon and color from the last message's
 * sent status and direction, then shows the last time. It then asks UserInfoCache for the peer's
 * nickname and avatar, which may arrive after the row has been reused. The find methods search the
 * data from the end, and updateTyping uses findPosition to flip the flag and redraw one row.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.custom.msg.ConversationHolder;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.FetchUserModelCallBack;
import xyz.velrorix.android.manager.UserInfoCache;
import xyz.velrorix.android.ui.widget.InputingStatusWidget;

public class VelrorixConversationListAdapter extends BaseQuickAdapter<ConversationHolder, BaseViewHolder> {
    private static int layoutResId = R.layout.velrorix_item_conversation_list_private;

    public VelrorixConversationListAdapter() {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ConversationHolder item) {
        InputingStatusWidget inputingStatusWidget = helper.getView(R.id.inputing_status_widget);

        final UIConversation conversation = item.getConversation();

        // Defaults are empty text, the sent-back icon and grey; the branches below override only
        // what they change.
        String statusText = "";
        int iconRes = R.mipmap.conversation_item_icon_sent_back;
        int txtColor = R.color.tv_848484;
        // A null sent status means no status at all, so the icon and color both become 0 further
        // down.
        if (conversation.getSentStatus() != null) {
            // The status wording depends on whether the current user sent the last message.
            if (conversation.getConversationSenderId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                if (conversation.getSentStatus().equals(Message.SentStatus.SENDING)) {
                    statusText = "发送中";
                    iconRes = R.mipmap.conversation_item_icon_sending;
                    txtColor = R.color.tv_242424;
                } else if (conversation.getSentStatus().equals(Message.SentStatus.RECEIVED) || conversation.getSentStatus().equals(Message.SentStatus.READ)) {
                    statusText = "已发送";
                    iconRes = R.mipmap.conversation_item_icon_received;
                } else if (conversation.getSentStatus().equals(Message.SentStatus.FAILED)) {
                    statusText = "发送失败";
                    iconRes = R.mipmap.conversation_item_icon_failed;
                    txtColor = R.color.tv_ff2e22;
                } else {
                    if (conversation.getMessageContent() instanceof CallSTerminateMessage) {
                        if (((CallSTerminateMessage) conversation.getMessageContent()).getMediaType() == RongCallCommon.CallMediaType.AUDIO) {
                            statusText = "语音通话";
                            iconRes = R.mipmap.conversation_item_icon_audio;
                        } else {
                            statusText = "视频通话";
                            iconRes = R.mipmap.conversation_item_icon_video;
                        }
                    } else if (conversation.getMessageContent() instanceof RecallNotificationMessage) {
                        statusText = "已撤回";
                    } else {
                        statusText = "已发送";
                        iconRes = R.mipmap.conversation_item_icon_sent;
                    }
                }
            } else {
                // For incoming messages the unread count takes precedence. With 3 unread messages
                // the row shows 3条新消息 in the highlight color instead of a call or recall label.
                if (conversation.getUnReadMessageCount() > 0) {
                    statusText = conversation.getUnReadMessageCount() + "条新消息";
                    iconRes = R.mipmap.conversation_item_icon_unread;
                    txtColor = R.color.color_ff0063;
                } else {
                    if (conversation.getMessageContent() instanceof CallSTerminateMessage) {
                        if (((CallSTerminateMessage) conversation.getMessageContent()).getMediaType() == RongCallCommon.CallMediaType.AUDIO) {
                            statusText = "语音通话";
                            iconRes = R.mipmap.conversation_item_icon_audio;
                        } else {
                            statusText = "视频通话";
                            iconRes = R.mipmap.conversation_item_icon_video;
                        }
                    } else if (conversation.getMessageContent() instanceof RecallNotificationMessage) {
                        statusText = "对方已撤回";
                    } else {
                        statusText = "已接收";
                        iconRes = R.mipmap.conversation_item_icon_read;
                    }
                }
            }

        } else {
            // Icon 0 leaves the status image empty, and color 0 skips the color call below.
            iconRes = 0;
            txtColor = 0;
        }

        ImageView statusIv = helper.getView(R.id.conversation_msg_status);
        statusIv.setImageResource(iconRes);

        // updateTyping sets the selected flag, which shows and animates the typing widget;
        // clearing the flag hides it and stops the animation.
        if (item.getSelected()) {
            inputingStatusWidget.setVisibility(View.VISIBLE);
            inputingStatusWidget.startAnim();
        } else {
            inputingStatusWidget.setVisibility(View.GONE);
            inputingStatusWidget.stopAnim();
        }

        helper.setText(R.id.rc_conversation_time, DateUtils.formatTime(conversation.getUIConversationTime()));
        helper.setText(R.id.rc_conversation_status, statusText);
        // txtColor为0时没有可用的颜色资源
        if (txtColor != 0) {
            helper.setTextColor(R.id.rc_conversation_status, mContext.getResources().getColor(txtColor));
        }
        // Avatar taps go to the adapter's child-click listener.
        helper.addOnClickListener(R.id.avatar);

        // The tag records which conversation the row shows now, so the lookup callback can check
        // it.
        helper.itemView.setTag(conversation.getConversationTargetId());
        UserInfoCache.INSTANCE.getUserModelByUserId(conversation.getConversationTargetId(), new FetchUserModelCallBack() {
            @Override
            public void onFindUser(UserModel userModel) {
                // The callback may run after the screen is gone or return no user; in either case
                // the row is left as it is.
                if (!ActivityUtils.isActivityAlive(mContext)) {
                    return;
                }
                if (userModel == null) {
                    return;
                }

                // 查询返回前这一行可能已被复用给别的会话，只在它仍显示这个用户的会话时更新
                if (userModel.getUserId().equals(helper.itemView.getTag())) {
                    helper.setText(R.id.rc_conversation_title, userModel.getNickname());
                    ImageView avatarView = helper.getView(R.id.avatar);
                    ImageLoaderProxy.getInstance().loadRoundedImage(mContext, userModel.getAvatar(), avatarView, R.mipmap.avatar_default, DensityUtils.dp2px(mContext, 28));
                }
            }
        });
    }

    /**
     * Builds a one-space string whose single character is drawn as the drawable, sized 24dp
     * square.
     */
    private SpannableString generateImgIconSpan(Context context, int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        drawable.setBounds(0, 0, DensityUtils.dp2px(context, 24), DensityUtils.dp2px(context, 24));
        ImageSpan imageSpan = new ImageSpan(drawable);
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Resolves a color resource into a text color span.
     */
    private ForegroundColorSpan getTxtColorSpan(Context context, int resColor) {
        return new ForegroundColorSpan(ContextCompat.getColor(context, resColor));
    }

    /**
     * 从后往前找到聚合的item的位置，找不到返回-1
     */
    public int findGatheredItem(Conversation.ConversationType type) {
        // Scans backward, so the last entry of the type wins: with matches at positions 2 and 7,
        // it returns 7.
        int count = getRealItemCount();
        for (int i = count - 1; i >= 0; i--) {
            ConversationHolder item = getItem(i);
            if (item.getConversation().getConversationType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 找到item的位置，找不到返回-1
     */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        // Type and target id must both match, so the same target id under another conversation
        // type is not a hit.
        int count = getRealItemCount();
        for (int i = count - 1; i >= 0; i--) {
            ConversationHolder item = getItem(i);
            UIConversation uiConversation = item.getConversation();
            if (uiConversation.getConversationType().equals(type) && uiConversation.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新输入状态
     */
    public void updateTyping(String targetId, boolean inputing) {
        // Only private conversations receive typing updates.
        int position = findPosition(Conversation.ConversationType.PRIVATE, targetId);
        ConversationHolder item = getItem(position);
        // The null check covers the not-found case, where findPosition gives -1.
        if (item == null) {
            return;
        }

        item.setSelected(inputing);
        // Redraws only that row, so convert starts or stops the typing animation.
        notifyItemChanged(position);
    }

    public UIConversation getUiConversation(int position) {
        ConversationHolder data = getItem(position);
        return data.getConversation();
    }

    /**
     * Counts data only. With 10 conversations, one header and one footer, getItemCount is 12 and
     * this returns 10, which is the bound the search loops need for getItem.
     */
    public int getRealItemCount() {
        return getItemCount() - getFooterLayoutCount() - getHeaderLayoutCount();
    }
}
