// Stand-in for RongCloud IMKit's io.rong.imkit.RongContext (SDK not served here): the kit's context (wraps the app
// context), its EventBus, and which conversation types send read receipts (PRIVATE and ENCRYPTED when the app's bool
// resource rc_read_receipt is true). Chat screens register their conversation; nothing here reads it back.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imlib.model.Conversation;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void registerConversationInfo(ConversationInfo info) {
    }

    public void unregisterConversationInfo(ConversationInfo info) {
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        if (type != Conversation.ConversationType.PRIVATE && type != Conversation.ConversationType.ENCRYPTED) {
            return false;
        }
        int id = getResources().getIdentifier("rc_read_receipt", "bool", getPackageName());
        return id != 0 && getResources().getBoolean(id);
    }
}
