// Stand-in for RongCloud IMKit's io.rong.imkit.manager.SendMediaManager (SDK not served here). As SendImageManager:
// media sends go straight to RongIMClient, so nothing is pending to cancel.
package io.rong.imkit.manager;

import io.rong.imlib.model.Conversation;

public class SendMediaManager {
    private static final SendMediaManager INSTANCE = new SendMediaManager();

    public static SendMediaManager getInstance() {
        return INSTANCE;
    }

    public void cancelSendingMedia(Conversation.ConversationType conversationType, String targetId) {
    }
}
