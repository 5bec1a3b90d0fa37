// Stand-in for RongCloud's io.rong.message.CommandMessage (SDK not served here): a named command, not stored.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends MessageContent {
    private String name;
    private String data;

    public CommandMessage() {
    }

    public CommandMessage(byte[] bytes) {
        JSONObject o = JsonContent.parse(bytes);
        name = JsonContent.opt(o, "name");
        data = JsonContent.opt(o, "data");
    }

    public static CommandMessage obtain(String name, String data) {
        CommandMessage m = new CommandMessage();
        m.name = name;
        m.data = data;
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "name", name);
        JsonContent.put(o, "data", data);
        return JsonContent.bytes(o);
    }

    /**
     * Only the name has a getter here; the SDK class also offers getData().
     */
    public String getName() {
        return name;
    }
}
