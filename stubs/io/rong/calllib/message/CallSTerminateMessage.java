// Stand-in for RongCloud CallLib's io.rong.calllib.message.CallSTerminateMessage (SDK not served here): the stored
// summary of an ended call (media type, direction MO/MT, end reason, length "mm:ss" in extra).
package io.rong.calllib.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VCSummary", flag = MessageTag.ISCOUNTED)
public class CallSTerminateMessage extends MessageContent {
    private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.AUDIO;
    private String direction;
    private RongCallCommon.CallDisconnectedReason reason = RongCallCommon.CallDisconnectedReason.HANGUP;
    private String extra = "";

    public CallSTerminateMessage() {
    }

    public CallSTerminateMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mediaType = RongCallCommon.CallMediaType.valueOf(o.optString("mediaType", "AUDIO"));
            direction = o.optString("direction", null);
            reason = RongCallCommon.CallDisconnectedReason.valueOf(o.optString("reason", "HANGUP"));
            extra = o.optString("extra", "");
        } catch (JSONException ignored) {
        }
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("mediaType", mediaType.name());
            o.put("direction", direction);
            o.put("reason", reason.name());
            o.put("extra", extra);
        } catch (JSONException ignored) {
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public RongCallCommon.CallDisconnectedReason getReason() {
        return reason;
    }

    public void setReason(RongCallCommon.CallDisconnectedReason reason) {
        this.reason = reason;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
