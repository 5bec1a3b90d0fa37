// Stand-in for RongCloud's io.rong.message.DestructionCmdMessage (SDK not served here): tells the peer which
// burn-after-reading messages (by uid) were read.
package io.rong.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:BurnMsg", flag = MessageTag.NONE)
public class DestructionCmdMessage extends MessageContent {
    private final List<String> burnMessageUIds = new ArrayList<>();

    public DestructionCmdMessage() {
    }

    public DestructionCmdMessage(byte[] data) {
        JSONArray a = JsonContent.parse(data).optJSONArray("msgUIds");
        for (int i = 0; a != null && i < a.length(); i++) {
            burnMessageUIds.add(a.optString(i));
        }
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "msgUIds", new JSONArray(burnMessageUIds));
        return JsonContent.bytes(o);
    }

    public List<String> getBurnMessageUIds() {
        return burnMessageUIds;
    }
}
