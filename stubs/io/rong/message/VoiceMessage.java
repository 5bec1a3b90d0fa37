// Stand-in for RongCloud's io.rong.message.VoiceMessage (SDK not served here): a short recording carried inline as
// base64 (field "content") with its duration in seconds; the receiver writes it to a cache file (uri).
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        duration = o.optInt("duration");
        String b64 = JsonContent.opt(o, "content");
        if (b64 != null) {
            File f = JsonContent.base64ToFile(b64, "voice_" + Integer.toHexString(b64.hashCode()) + ".amr");
            if (f != null) {
                uri = Uri.fromFile(f);
            }
        }
        setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        if (uri != null && "file".equals(uri.getScheme())) {
            JsonContent.put(o, "content", JsonContent.fileToBase64(uri.getPath()));
        }
        JsonContent.put(o, "duration", duration);
        JsonContent.put(o, "user", getJSONUserInfo());
        return JsonContent.bytes(o);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }
}
