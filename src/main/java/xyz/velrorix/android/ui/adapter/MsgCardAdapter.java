/*
 * Renders chat message cards: the constructor registers a provider generator for each message item
 * type, getItemView nests each type's view inside a shared message container, and convert styles
 * that container before handing the item to the provider for its view type. The sender title and
 * time are hidden when the item at the next index comes from the same sender, under the rules in
 * updateSendReceiveItemContainer. isSpecialMsg strips the header and pre view from notice-like
 * rows. A position stored by setLongClickedItemPos tints one row, and each bind writes a received
 * status back through RongIM.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.ui.adapter.provider.msgitem.AudioRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.CircleVideoProviderRecyclerViewItem;
import xyz.velrorix.android.ui.adapter.provider.msgitem.CommonVideoProviderRecyclerViewItem;
import xyz.velrorix.android.ui.adapter.provider.msgitem.ImageRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.MentionMsgRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.MsgCardDataItem;
import xyz.velrorix.android.ui.adapter.provider.msgitem.NotFriendsMsgRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.RTCallRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.RecallBackRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.TxtMsgRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.msgitem.UnSupportRecyclerViewItemCardProvider;

public class MsgCardAdapter extends VelrorixBaseAdapter<MsgCardDataItem> {
    /**
     * Adapter position of the row to tint as long-pressed; -1 matches no row. Setting it refreshes
     * nothing, so a row only changes color when it is bound again.
     */
    private int longClickedItemPos = -1;
    private String userName;

    /**
     * Send and receive variants share one generator, so each provider handles both directions.
     * Every view type convert meets must be registered here, because convert looks its generator
     * up by view type.
     */
    public MsgCardAdapter(Context context, String userName) {
        super(context);
        registItem(MsgCardDataItem.TYPE_UNSUPPORT, UnSupportRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_TXT_SEND, TxtMsgRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_TXT_RECEIVE, TxtMsgRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_IMAGE_SEND, ImageRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_IMAGE_RECEIVE, ImageRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_AUDIO_SEND, AudioRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_AUDIO_RECEIVE, AudioRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_VIDEO_COMMON_SEND, CommonVideoProviderRecyclerViewItem.GENERATOR);
        registItem(MsgCardDataItem.TYPE_VIDEO_COMMON_RECEIVE, CommonVideoProviderRecyclerViewItem.GENERATOR);
        registItem(MsgCardDataItem.TYPE_VIDEO_CIRCLE_SEND, CircleVideoProviderRecyclerViewItem.GENERATOR);
        registItem(MsgCardDataItem.TYPE_VIDEO_CIRCLE_RECEIVE, CircleVideoProviderRecyclerViewItem.GENERATOR);
        registItem(MsgCardDataItem.TYPE_RTC_CALL_SEND, RTCallRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_RTC_CALL_RECEIVE, RTCallRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_MENTION_ITEM_SEND, MentionMsgRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_MENTION_ITEM_RECEIVE, MentionMsgRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_NOT_FRIENDS, NotFriendsMsgRecyclerViewItemCardProvider.GENERATOR);
        registItem(MsgCardDataItem.TYPE_MSG_RECALLBACK, RecallBackRecyclerViewItemCardProvider.GENERATOR);
        this.userName = userName;
    }

    public void setLongClickedItemPos(int longClickedItemPos) {
        this.longClickedItemPos = longClickedItemPos;
    }

    /**
     * Inflates the shared container without attaching it to parent, then nests the view the base
     * adapter builds for this position in the rc_content frame, so every message type gets the
     * same title, time, pre view and send-failed areas.
     */
    @Override
    protected View getItemView(int position, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.velrorix_chat_item_message_container, parent, false);
        View itemView = super.getItemView(position, parent);
        FrameLayout frameLayout = view.findViewById(R.id.rc_content);
        frameLayout.addView(itemView);
        return view;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgCardDataItem item) {
        updateSendReceiveItemContainer(helper, item);
        // Finds the generator registered for this row's view type and asks it for a provider on
        // mContext, which fills the nested content view.
        sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
        markMsgRead(item);
        helper.addOnLongClickListener(R.id.content_container_ll);
        // Compares the raw adapter position, header rows included, with the stored value. Other
        // rows are reset to white because a recycled holder may still carry the gray tint.
        if (longClickedItemPos == helper.getAdapterPosition()) {
            helper.getView(R.id.content_container_ll).setBackgroundColor(mContext.getResources().getColor(R.color.color_f1f1f1));
        } else {
            helper.getView(R.id.content_container_ll).setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }
    }

    /**
     * Sets the received status through RongIM from a ReceivedStatus built with flag value 1. No
     * callback is passed, so a failure goes unnoticed, and every rebind writes it again.
     */
    private void markMsgRead(MsgCardDataItem item) {
        Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(1);
        RongIM.getInstance().setMessageReceivedStatus(item.getMsg().getMessageId(), receivedStatus, null);
    }


    private void updateSendReceiveItemContainer(BaseViewHolder helper, MsgCardDataItem item) {
        UIMessage currentMsg = item.getMsg();
        // Turns the adapter position into a data index by subtracting header rows; a header row
        // gives a negative index and so has no previous item.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        MsgCardDataItem previousMsg = null;
        boolean shouldNoSendBarContainer = false;

        // The item at index + 1 counts as the previous message. The last data item has none, so it
        // shows its header unless it is special.
        if (position >= 0 && position < getData().size() - 1) {
            previousMsg = getItem(position + 1);
        }

        if (previousMsg != null) {//显示条件：发送者不同，时间间隔超过10分钟，前一条是特殊消息而当前不是，或前一条发送失败而当前不是
            UIMessage previousUIMessage = previousMsg.getMsg();
            UIMessage currentUIMessage = item.getMsg();
            if (previousUIMessage.getSenderUserId().equals(currentUIMessage.getSenderUserId())) {
                shouldNoSendBarContainer = true;
                // The gap is in milliseconds: 10 * 60 * 1000 = 600000. Sent times 1,000,000 and
                // 1,700,000 differ by 700,000, so the header returns; a gap of exactly 600000
                // stays merged.
                if ((currentUIMessage.getSentTime() - previousUIMessage.getSentTime()) > 10 * 60 * 1000) {
                    shouldNoSendBarContainer = false;
                }
                if (isSpecialMsg(previousMsg) && !isSpecialMsg(item)) {
                    shouldNoSendBarContainer = false;
                }
                if (previousMsg.getMsg().getSentStatus() == Message.SentStatus.FAILED
                        && currentUIMessage.getSentStatus() != Message.SentStatus.FAILED) {
                    shouldNoSendBarContainer = false;
                }
            }
        }

        // In this BaseViewHolder, setGone(id, false) makes a view GONE and setVisible(id, true)
        // makes it VISIBLE, so merged rows take up no header space.
        if (shouldNoSendBarContainer) {
            helper.setGone(R.id.rc_title, false).setGone(R.id.rc_time, false);
        } else {
            helper.setVisible(R.id.rc_title, true).setVisible(R.id.rc_time, true);
            if (currentMsg.getMessageDirection() == Message.MessageDirection.SEND) {
                helper.setText(R.id.rc_title, "我");
            } else {
                //设置文本 名称
                helper.setText(R.id.rc_title, userName);
            }
            //设置文本 时间
            helper.setText(R.id.rc_time, DateUtils.formatTime(currentMsg.getSentTime()));
        }

        View preView = helper.getView(R.id.item_pre_view);

        // Special rows lose the pre view and header even when the rules above chose to show them.
        // Their send_failed_container setting here is overwritten by the failure check below.
        if (isSpecialMsg(item)) {
            helper.setVisible(R.id.item_pre_view, false);
            helper.setGone(R.id.send_failed_container, false);
            helper.setGone(R.id.rc_title, false).setGone(R.id.rc_time, false);
        } else {
            helper.setVisible(R.id.item_pre_view, true);
            helper.setGone(R.id.send_failed_container, true);
        }
        helper.addOnClickListener(R.id.send_failed_after);
        // A failed send grays only the pre view; title and time keep the color from an earlier
        // bind. Otherwise all three take the mine or others color by direction.
        if (item.isSendFailed()) {
            helper.setGone(R.id.send_failed_container, true);
            preView.setBackgroundColor(mContext.getResources().getColor(R.color.velrorix_conversation_common_txt_color_gray));
        } else {
            helper.setGone(R.id.send_failed_container, false);
            if (item.isDirectionSend()) {
                preView.setBackgroundColor(mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_mine));
                helper.setTextColor(R.id.rc_title, mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_mine));
                helper.setTextColor(R.id.rc_time, mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_mine));
            } else {
                preView.setBackgroundColor(mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_others));
                helper.setTextColor(R.id.rc_title, mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_others));
                helper.setTextColor(R.id.rc_time, mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_others));
            }
        }

    }

    /**
     * Not-friends notices, calls in both directions, unsupported messages and recall notices count
     * as special. A non-special item whose previous item is special always shows its header.
     */
    private boolean isSpecialMsg(MsgCardDataItem item) {
        return item.getItemType() == MsgCardDataItem.TYPE_NOT_FRIENDS
                || item.getItemType() == MsgCardDataItem.TYPE_RTC_CALL_RECEIVE
                || item.getItemType() == MsgCardDataItem.TYPE_RTC_CALL_SEND
                || item.getItemType() == MsgCardDataItem.TYPE_UNSUPPORT
                || item.getItemType() == MsgCardDataItem.TYPE_MSG_RECALLBACK;
    }


}
