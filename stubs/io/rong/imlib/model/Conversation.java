// Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation (SDK not served here): a conversation summary as the
// local store reports it (latest message, unread count), and the conversation types.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    /**
     * The SDK enum also defines types such as NONE and CUSTOMER_SERVICE; their codes match no
     * constant here, so setValue returns PRIVATE for them.
     */
    public enum ConversationType {
        PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), SYSTEM(6), ENCRYPTED(11);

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
    private MessageContent latestMessage;
    private String senderUserId;
    private Message.SentStatus sentStatus;
    private long sentTime;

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

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    /** Fills the latest-message fields from {@code m}. */
    public void setLatest(Message m) {
        // One call fills all four latest-message fields here; the SDK Conversation sets them
        // through separate setters such as setLatestMessage.
        latestMessage = m.getContent();
        senderUserId = m.getSenderUserId();
        sentStatus = m.getSentStatus();
        sentTime = m.getSentTime();
    }
}
