/*
 * Sends private RongIM messages from the signed-in account, and most send paths first pass through
 * canSendTo, which loads the target's UserModel and FriendModel. When that check fails, a local
 * notice about a cancelled account or a missing friendship is inserted, and the outgoing content
 * is stored with FAILED status instead of being sent. When it passes, the account's id, nickname
 * and avatar are attached as UserInfo, and the message goes out with a localized push text.
 * resendMessage deletes the stored copy and re-enters the send path for its content type, while
 * notifyOnline and notifyOffline send command messages without the check.
 */
package xyz.velrorix.android.custom.msg;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.db.entity.FriendModel;
import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.manager.AccountManager;

public class MessageSender {
    /**
     * 附加用户信息
     *
     * @param content 要发的消息
     */
    public static void attachSenderInfo(MessageContent content) {
        // Built from AccountManager at call time, so it carries the current nickname and avatar;
        // it needs a signed-in account, because getAccount() is dereferenced for the avatar.
        UserInfo userInfo = new UserInfo(
                AccountManager.getAccountId(),
                AccountManager.getAccountNickName(),
                Uri.parse(AccountManager.getAccount().getAvatar())
        );
        content.setUserInfo(
                userInfo
        );
    }

    /**
     * Uses insertMessage, not sendMessage, so the notice is only stored locally in the PRIVATE
     * conversation with target, with the current account as sender; msg_type 1 in the extra marks
     * it as the not-friend notice.
     */
    public static void insertNotFriendMessage(String target) {
        TextMessage textMessage = TextMessage.obtain("你不是对方好友");
        CommonTextExtraBean commonTextExtraBean = new CommonTextExtraBean();
        commonTextExtraBean.setMsg_type(1);
        textMessage.setExtra(JsonUtils.toJson(commonTextExtraBean));
        attachSenderInfo(textMessage);//可以设置头像昵称
        RongIM.getInstance().insertMessage(
                Conversation.ConversationType.PRIVATE,
                target,
                AccountManager.getAccountId(),
                textMessage
        );
    }

    /**
     * Same local-only insert as insertNotFriendMessage, but msg_type 2 in the extra marks it as
     * the cancelled-account notice.
     */
    public static void insertAccountCancelledMessage(String target) {
        TextMessage textMessage = TextMessage.obtain("对方已注销账号");
        CommonTextExtraBean commonTextExtraBean = new CommonTextExtraBean();
        commonTextExtraBean.setMsg_type(2);
        textMessage.setExtra(JsonUtils.toJson(commonTextExtraBean));
        attachSenderInfo(textMessage);//可以设置头像昵称
        RongIM.getInstance().insertMessage(
                Conversation.ConversationType.PRIVATE,
                target,
                AccountManager.getAccountId(),
                textMessage
        );
    }

    /**
     * Has side effects: on a false result it has already inserted exactly one notice. The
     * cancelled check runs first, so a cancelled user gets only that notice and never the
     * not-friend one too.
     */
    public static boolean canSendTo(String target) {
        // 首先, 检查是否已注销
        UserModel userModel = new UserModel();
        userModel.setUserId(target);
        userModel.load();
        if (userModel.isZombie()) {
            insertAccountCancelledMessage(target);
            return false;
        }

        // 然后, 检查是否好友
        FriendModel friendModel = new FriendModel();
        friendModel.setUserId(
                target
        );
        friendModel.load();
        // An empty friendship time is read as no friendship, but the current user's own id is
        // exempt. For example, target "u2" with no friendship time and not self inserts the
        // not-friend notice and returns false; target must be non-null for equals.
        if (StringUtils.isEmpty(friendModel.getFriendshipTime())
                && !target.equals(xyz.velrorix.android.util2.UserInfo.INSTANCE.getUserId())) {
            MessageSender.insertNotFriendMessage(target);
            return false;
        }

        return true;
    }

    /**
     * Fills the velrorix_push_content format string with the sender's nickname; it serves as the
     * push text on each send path that gets past canSendTo.
     */
    public static String getPushContent() {
        return String.format(AppContextHolder.getContext().getResources().getString(R.string.velrorix_push_content), AccountManager.getAccountNickName());
    }

    /**
     * On failure the callback is never invoked; the content is stored as a new FAILED outgoing
     * message, placed after the notice that canSendTo already inserted.
     */
    public static void sendMessage(String target, Message message, final IRongCallback.ISendMessageCallback callback) {
        if (!canSendTo(target)) {
            /// 发送失败
            message.setSentStatus(Message.SentStatus.FAILED);
            RongIM.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.PRIVATE,
                    target,
                    Message.SentStatus.FAILED,
                    message.getContent(),
                    null
            );
        } else {
            // Sender info is attached only on the success path, right before sending, so failed
            // copies are stored without it.
            attachSenderInfo(
                    message.getContent()
            );
            RongIM.getInstance().sendMessage(message, getPushContent(), null, callback);
        }
    }

    /**
     * canSendTo runs before the message is built, so any notice is inserted before the failed
     * copy. The mention content carries the moment plus a TempUserInfo snapshot of the sender, and
     * the success path also attaches the regular UserInfo.
     */
    public static void sendMomentMention(String target, MomentDetail moment, final IRongCallback.ISendMessageCallback callback) {
        boolean canSend = canSendTo(target);

        TempUserInfo tempUserInfo = new TempUserInfo();
        tempUserInfo.setId(AccountManager.getAccountId());
        tempUserInfo.setName(AccountManager.getAccountNickName());
        tempUserInfo.setPortrait(Uri.parse(AccountManager.getAccount().getAvatar()).toString());

        VelrorixMentionMessage velrorixMentionMessage = new VelrorixMentionMessage(moment, tempUserInfo);
        velrorixMentionMessage.setMoment(moment);
        Message message = Message.obtain(target, Conversation.ConversationType.PRIVATE, velrorixMentionMessage);

        if (!canSend) {
            message.setSentStatus(Message.SentStatus.FAILED);
            RongIM.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.PRIVATE,
                    target,
                    Message.SentStatus.FAILED,
                    message.getContent(),
                    null
            );
        } else {
            attachSenderInfo(
                    message.getContent()
            );
            RongIM.getInstance().sendMessage(message, getPushContent(), null, callback);
        }

    }

    /**
     * The check and the failed copy always use a PRIVATE conversation with targetId; only the real
     * send uses the given conversationType. On failure the callback is not called.
     */
    public static void sendImage(Conversation.ConversationType conversationType, String targetId, ImageMessage content, RongIMClient.SendImageMessageCallback callback) {
        if (!canSendTo(targetId)) {
            RongIM.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.PRIVATE,
                    targetId,
                    Message.SentStatus.FAILED,
                    content,
                    null
            );
        } else {
            attachSenderInfo(
                    content);
            RongIM.getInstance().sendImageMessage(
                    conversationType,
                    targetId,
                    content,
                    getPushContent(),
                    null,
                    callback
            );
        }

    }

    /**
     * Media version of sendMessage, with the same check and FAILED storage, but it sends through
     * sendMediaMessage, whose callback also reports progress and cancellation.
     */
    public static void sendMedia(String target, Message message, final IRongCallback.ISendMediaMessageCallback callback) {
        if (!canSendTo(target)) {
            /// 发送失败
            message.setSentStatus(Message.SentStatus.FAILED);
            RongIM.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.PRIVATE,
                    target,
                    Message.SentStatus.FAILED,
                    message.getContent(),
                    null
            );
        } else {
            attachSenderInfo(
                    message.getContent());
            RongIM.getInstance().sendMediaMessage(
                    message,
                    getPushContent(),
                    null,
                    callback
            );
        }
    }


    /**
     * Deletes the stored message before resending, so a resend that fails again leaves one new
     * FAILED copy and not two. Dispatch goes by content type: images to sendImage, files to
     * sendMedia, and everything else to sendMessage. Only the file path passes a callback.
     */
    public static void resendMessage(Message message) {

        // deleteMessages takes an array of local message ids; the null callback means the delete
        // result is ignored.
        int[] ids = {message.getMessageId()};
        RongIM.getInstance().deleteMessages(ids, null);
        if (message.getContent() instanceof ImageMessage) {
            // Always resends in a PRIVATE conversation, whatever the original message's
            // conversation type was.
            MessageSender.sendImage(
                    Conversation.ConversationType.PRIVATE,
                    message.getTargetId(),
                    (ImageMessage) message.getContent(),
                    null
            );
        } else if (message.getContent() instanceof FileMessage) {
            // Of all the callbacks, only errors are reported, and they are printed to standard
            // output.
            MessageSender.sendMedia(message.getTargetId(), message, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onCanceled(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    System.out.println("=====" + errorCode);
                }

                @Override
                public void onProgress(Message message, int progress) {
                }
            });
        } else {
            MessageSender.sendMessage(message.getTargetId(), message, null);
        }
    }

    /**
     * Sends a CommandMessage whose name and data are both "in_im". It skips canSendTo, so no
     * notices are inserted and no failed copy is stored, and it has no push content. Every
     * callback is empty, so a failure goes unnoticed.
     */
    public static void notifyOnline(String userId) {
        CommandMessage msg = CommandMessage.obtain("in_im", "in_im");
        attachSenderInfo(msg);
        Message m = Message.obtain(
                userId,
                Conversation.ConversationType.PRIVATE,
                msg);

        RongIM.getInstance().sendMessage(m, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

    /**
     * Counterpart of notifyOnline that uses "exit_im"; the send is just as unchecked and
     * fire-and-forget.
     */
    public static void notifyOffline(String userId) {
        CommandMessage msg = CommandMessage.obtain("exit_im", "exit_im");
        attachSenderInfo(msg);
        Message m = Message.obtain(
                userId,
                Conversation.ConversationType.PRIVATE,
                msg);
        RongIM.getInstance().sendMessage(m, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

}
