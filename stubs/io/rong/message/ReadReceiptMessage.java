// Stand-in for RongCloud's io.rong.message.ReadReceiptMessage (SDK not served here): "read up to this send time".
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ReadNtf", flag = MessageTag.NONE)
public class ReadReceiptMessage extends MessageContent {
    private long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public ReadReceiptMessage(byte[] data) {
        lastMessageSendTime = JsonContent.parse(data).optLong("lastMessageSendTime");
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "lastMessageSendTime", lastMessageSendTime);
        return JsonContent.bytes(o);
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }
}
