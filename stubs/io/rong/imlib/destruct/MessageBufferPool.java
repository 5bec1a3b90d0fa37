// Stand-in for RongCloud IMLib's io.rong.imlib.destruct.MessageBufferPool (SDK not served here): queues burn-after-
// reading commands and sends them (here: each one as soon as it is queued, through RongIMClient.sendMessage).
package io.rong.imlib.destruct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MessageBufferPool {
    private static final MessageBufferPool INSTANCE = new MessageBufferPool();

    public static MessageBufferPool getInstance() {
        return INSTANCE;
    }

    public void putMessageInBuffer(Message message) {
        RongIMClient.getInstance().sendMessage(message, null, null, null);
    }
}
