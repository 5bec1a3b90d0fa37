/*
 * Wraps one UIMessage as an adapter item and derives its view type from the message content's
 * class and direction. getItemType tests the content against each supported class in turn; the
 * first matching branch decides. A sent or received variant is then picked through
 * isDirectionSend. Negative types mark rows that do not depend on direction, and content that
 * matches no branch maps to TYPE_UNSUPPORT.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import xyz.velrorix.android.custom.msg.VelrorixMentionMessage;
import xyz.velrorix.android.service.IGsonBean;
import xyz.velrorix.android.util2.StringUtils;

public class MsgCardDataItem implements MultiItemEntity, IGsonBean {

    /**
     * The wrapped message; every method here dereferences it.
     */
    private UIMessage msg;

    /**
     * Positive types come in send/receive pairs: odd numbers for sent, even numbers for received.
     */
    public static final int TYPE_TXT_SEND = 1;
    public static final int TYPE_TXT_RECEIVE = 2;
    public static final int TYPE_IMAGE_SEND = 3;
    public static final int TYPE_IMAGE_RECEIVE = 4;
    public static final int TYPE_AUDIO_SEND = 5;
    public static final int TYPE_AUDIO_RECEIVE = 6;
    public static final int TYPE_VIDEO_COMMON_SEND = 7;
    public static final int TYPE_VIDEO_COMMON_RECEIVE = 8;
    public static final int TYPE_VIDEO_CIRCLE_SEND = 9;
    public static final int TYPE_VIDEO_CIRCLE_RECEIVE = 10;
    public static final int TYPE_RTC_CALL_SEND = 11;
    public static final int TYPE_RTC_CALL_RECEIVE = 12;
    public static final int TYPE_MENTION_ITEM_SEND = 13;
    public static final int TYPE_MENTION_ITEM_RECEIVE = 14;
    /**
     * The negative types are returned regardless of message direction.
     */
    public static final int TYPE_MSG_RECALLBACK = -3;
    public static final int TYPE_NOT_FRIENDS = -2;




    public static final int TYPE_UNSUPPORT = -1;


    public MsgCardDataItem(UIMessage msg) {
        this.msg = msg;
    }

    public UIMessage getMsg() {
        return msg;
    }

    public void setMsg(UIMessage msg) {
        this.msg = msg;
    }

    @Override
    public int getItemType() {
        if (msg.getContent() instanceof TextMessage) {

            // A text message with a non-blank extra is classed as not-friends before direction is
            // checked, so both sent and received ones map to TYPE_NOT_FRIENDS.
            if (!StringUtils.isBlank(((TextMessage) msg.getContent()).getExtra())) {
                // 代表是未通过申请的文本消息
                return TYPE_NOT_FRIENDS;
            }

            if (isDirectionSend()) {
                return TYPE_TXT_SEND;
            }
            return TYPE_TXT_RECEIVE;

        } else if (msg.getContent() instanceof ImageMessage) {
            if (isDirectionSend()) {
                return TYPE_IMAGE_SEND;
            }
            return TYPE_IMAGE_RECEIVE;

        } else if (msg.getContent() instanceof FileMessage) {

            /*
             * 目前支持视频消息, 通过type字段区分
             */
            FileMessage messageContent = (FileMessage) msg.getContent();

            // Only the types "circle_sight" and "sight" are mapped; a FileMessage with any other
            // or a null type leaves this branch and ends at TYPE_UNSUPPORT.
            if (isDirectionSend()) {
                if ("circle_sight".equals(messageContent.getType())) {
                    return TYPE_VIDEO_CIRCLE_SEND;
                } else if ("sight".equals(messageContent.getType())) {
                    return TYPE_VIDEO_COMMON_SEND;
                }

            } else {

                if ("circle_sight".equals(messageContent.getType())) {
                    return TYPE_VIDEO_CIRCLE_RECEIVE;
                } else if ("sight".equals(messageContent.getType())) {
                    return TYPE_VIDEO_COMMON_RECEIVE;
                }
            }
        } else if (msg.getContent() instanceof VoiceMessage) {
            if (isDirectionSend()) {
                return TYPE_AUDIO_SEND;
            }
            return TYPE_AUDIO_RECEIVE;

        } else if (msg.getContent() instanceof TextMessage) {
            if (isDirectionSend()) {
                return TYPE_TXT_SEND;
            }
            return TYPE_TXT_RECEIVE;

        } else if (msg.getContent() instanceof CallSTerminateMessage) {
            if (isDirectionSend()) {
                return TYPE_RTC_CALL_SEND;
            }
            return TYPE_RTC_CALL_RECEIVE;

        } else if (msg.getContent() instanceof VelrorixMentionMessage) {
            if (isDirectionSend()) {
                return TYPE_MENTION_ITEM_SEND;
            }
            return TYPE_MENTION_ITEM_RECEIVE;

        } else if (msg.getContent() instanceof RecallNotificationMessage) {
            // A recall notice gets one type whatever its direction; the recall provider reads the
            // direction itself to choose its wording.
            return TYPE_MSG_RECALLBACK;
        }

        return TYPE_UNSUPPORT;
    }

    /**
     * True only for SEND; any other direction counts as received in getItemType.
     */
    public boolean isDirectionSend() {
        return msg.getMessageDirection() == Message.MessageDirection.SEND;
    }


    /**
     * True only when the sent status is FAILED.
     */
    public boolean isSendFailed() {
        return msg.getSentStatus() == Message.SentStatus.FAILED;
    }
}
