// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIConversation (SDK not served here): a Conversation as the
// conversation list shows it.
package io.rong.imkit.model;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private String conversationSenderId;
    private MessageContent messageContent;
    private Message.SentStatus sentStatus;
    private int unReadMessageCount;
    private long uiConversationTime;

    public static UIConversation obtain(Context context, Conversation conversation, boolean gatherState) {
        UIConversation u = new UIConversation();
        u.update(conversation);
        return u;
    }

    /** Refreshes the row from a newer state of its conversation. */
    public void update(Conversation c) {
        conversationType = c.getConversationType();
        conversationTargetId = c.getTargetId();
        uiConversationTitle = c.getConversationTitle();
        conversationSenderId = c.getSenderUserId();
        messageContent = c.getLatestMessage();
        sentStatus = c.getSentStatus();
        unReadMessageCount = c.getUnreadMessageCount();
        uiConversationTime = c.getSentTime();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public String getConversationSenderId() {
        return conversationSenderId;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }
}
