// Stand-in for RongCloud's io.rong.message.RecallNotificationMessage (SDK not served here): what a recalled message's
// content becomes, on both sides.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;
    private boolean admin;
    private boolean delete;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName, boolean admin, boolean delete) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.admin = admin;
        this.delete = delete;
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        operatorId = JsonContent.opt(o, "operatorId");
        recallTime = o.optLong("recallTime");
        originalObjectName = JsonContent.opt(o, "originalObjectName");
        admin = o.optBoolean("isAdmin");
        delete = o.optBoolean("isDelete");
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "operatorId", operatorId);
        JsonContent.put(o, "recallTime", recallTime);
        JsonContent.put(o, "originalObjectName", originalObjectName);
        JsonContent.put(o, "isAdmin", admin);
        JsonContent.put(o, "isDelete", delete);
        return JsonContent.bytes(o);
    }
}
