// Stand-in for RongCloud's io.rong.message.ContactNotificationMessage (SDK not served here): a friend-operation notice.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends MessageContent {
    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;
    private String extra;

    /**
     * Only this byte constructor exists here, with no obtain() or getters as the SDK class has.
     */
    public ContactNotificationMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        operation = JsonContent.opt(o, "operation");
        sourceUserId = JsonContent.opt(o, "sourceUserId");
        targetUserId = JsonContent.opt(o, "targetUserId");
        message = JsonContent.opt(o, "message");
        extra = JsonContent.opt(o, "extra");
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "operation", operation);
        JsonContent.put(o, "sourceUserId", sourceUserId);
        JsonContent.put(o, "targetUserId", targetUserId);
        JsonContent.put(o, "message", message);
        JsonContent.put(o, "extra", extra);
        return JsonContent.bytes(o);
    }
}
