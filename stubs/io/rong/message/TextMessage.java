// Stand-in for RongCloud's io.rong.message.TextMessage (SDK not served here): a text body with an optional extra.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        content = JsonContent.opt(o, "content");
        extra = JsonContent.opt(o, "extra");
        setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
    }

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "content", content);
        JsonContent.put(o, "extra", extra);
        JsonContent.put(o, "user", getJSONUserInfo());
        return JsonContent.bytes(o);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
