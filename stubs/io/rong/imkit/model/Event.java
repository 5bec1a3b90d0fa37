// Stand-in for RongCloud IMKit's io.rong.imkit.model.Event (SDK not served here): the EventBus events IMKit posts to
// the chat screen (and the audio events the screen's cells post). Events the screen listens for but nothing here posts
// keep only the getters it reads.
package io.rong.imkit.model;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class Event {
    public static class ConnectEvent {
        private final boolean connectStatus;

        public ConnectEvent(boolean connectStatus) {
            this.connectStatus = connectStatus;
        }

        public boolean getConnectStatus() {
            return connectStatus;
        }
    }

    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    public static class OnMessageSendErrorEvent {
        private final Message message;

        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class MessageSentStatusUpdateEvent {
        private Message message;
        private Message.SentStatus sentStatus;

        public Message getMessage() {
            return message;
        }

        public Message.SentStatus getSentStatus() {
            return sentStatus;
        }
    }

    public static class FileMessageEvent {
        private final Message message;
        private final int progress;

        public FileMessageEvent(Message message, int progress) {
            this.message = message;
            this.progress = progress;
        }

        public Message getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class OnReceiveMessageProgressEvent {
        private Message message;
        private int progress;

        public Message getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public List<Integer> getMessageIds() {
            List<Integer> ids = new ArrayList<>();
            for (int id : messageIds) {
                ids.add(id);
            }
            return ids;
        }
    }

    public static class MessagesClearEvent {
        private Conversation.ConversationType type;
        private String targetId;

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }
    }

    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;

        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    public static class ReadReceiptEvent {
        private final Message message;

        public ReadReceiptEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class AudioListenedEvent {
        public AudioListenedEvent(Message message) {
        }
    }

    public static class PlayAudioEvent {
        public int messageId;
        public boolean continuously;

        public static PlayAudioEvent obtain() {
            return new PlayAudioEvent();
        }
    }

    public static class DestructionEvent {
        public Message message;
    }

    public static class ReceiveDestructionMessageEvent {
        public Message message;
    }
}
