// Stand-in for RongCloud's io.rong.message.InformationNotificationMessage (SDK not served here): a stored grey notice
// with an extra; the stand-in backend's system notices (SYSTEM conversation) arrive as this.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private final String extra;

    public InformationNotificationMessage(byte[] data) {
        extra = JsonContent.opt(JsonContent.parse(data), "extra");
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "extra", extra);
        return JsonContent.bytes(o);
    }

    public String getExtra() {
        return extra;
    }
}
