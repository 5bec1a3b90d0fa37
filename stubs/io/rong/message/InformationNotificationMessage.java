// Stand-in for RongCloud's io.rong.message.InformationNotificationMessage (SDK not served here): a stored grey notice
// with an extra; the stand-in backend's system notices (SYSTEM conversation) arrive as this.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private String message;
    private String extra;

    public InformationNotificationMessage() {
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        message = JsonContent.opt(o, "message");
        extra = JsonContent.opt(o, "extra");
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage m = new InformationNotificationMessage();
        m.message = message;
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "message", message);
        JsonContent.put(o, "extra", extra);
        return JsonContent.bytes(o);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
