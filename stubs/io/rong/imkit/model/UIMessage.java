// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIMessage (SDK not served here): a Message as the chat list shows
// it (plus upload progress, playing state, and the text with emoji for text messages).
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class UIMessage {
    private Message message;
    private int progress;
    private boolean listening;
    private boolean nickName;
    private SpannableStringBuilder textMessageContent;
    public boolean continuePlayAudio;

    public static UIMessage obtain(Message message) {
        UIMessage m = new UIMessage();
        m.setMessage(message);
        return m;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
        textMessageContent = null;
        if (message.getContent() instanceof TextMessage && ((TextMessage) message.getContent()).getContent() != null) {
            textMessageContent = new SpannableStringBuilder(AndroidEmoji.ensure(((TextMessage) message.getContent()).getContent()));
        }
    }

    public SpannableStringBuilder getTextMessageContent() {
        return textMessageContent;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public void setContent(MessageContent content) {
        message.setContent(content);
        setMessage(message);
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getUId() {
        return message.getUId();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        message.setSentStatus(sentStatus);
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public void setSentTime(long sentTime) {
        message.setSentTime(sentTime);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public boolean isNickName() {
        return nickName;
    }

    public void setUserInfo(UserInfo userInfo) {
    }
}
