// Stand-in for RongCloud IMKit's io.rong.imkit.manager.SendImageManager (SDK not served here). IMKit queues image
// sends here; in the stand-in RongIM.sendImageMessage hands each one straight to RongIMClient, so no queue is left
// to cancel and cancelSendingImages finds nothing pending.
package io.rong.imkit.manager;

import io.rong.imlib.model.Conversation;

public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    public void cancelSendingImages(Conversation.ConversationType conversationType, String targetId) {
    }
}
