// Stand-in for RongCloud IMKit's io.rong.imkit.model.ConversationInfo (SDK not served here): the open chat screen's
// conversation, registered with RongContext while it is shown (nothing here reads it back).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationInfo {
    public static ConversationInfo obtain(Conversation.ConversationType conversationType, String targetId) {
        return new ConversationInfo();
    }
}
