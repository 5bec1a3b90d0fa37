// Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation (SDK not served here): a conversation summary as the
// local store reports it (latest message, unread count), and the conversation types.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8), PUSH_SERVICE(9), ENCRYPTED(11);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        public static ConversationType setValue(int code) {
            for (ConversationType t : values()) {
                if (t.value == code) {
                    return t;
                }
            }
            return PRIVATE;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private int latestMessageId;
    private MessageContent latestMessage;
    private String objectName;
    private String senderUserId;
    private Message.SentStatus sentStatus;
    private Message.ReceivedStatus receivedStatus;
    private long sentTime;
    private long receivedTime;

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation c = new Conversation();
        c.conversationType = type;
        c.targetId = targetId;
        c.conversationTitle = title;
        return c;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /** Fills the latest-message fields from {@code m}. */
    public void setLatest(Message m) {
        latestMessageId = m.getMessageId();
        latestMessage = m.getContent();
        objectName = m.getObjectName();
        senderUserId = m.getSenderUserId();
        sentStatus = m.getSentStatus();
        receivedStatus = m.getReceivedStatus();
        sentTime = m.getSentTime();
        receivedTime = m.getReceivedTime();
    }
}
