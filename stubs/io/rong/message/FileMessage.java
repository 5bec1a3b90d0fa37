// Stand-in for RongCloud's io.rong.message.FileMessage (SDK not served here): a file (name, size, type) whose bytes go
// through the stand-in backend's file store; the app uses it for videos (type "sight" / "circle_sight").
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    private long size;
    private String type;
    public int progress;

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        setName(JsonContent.opt(o, "name"));
        size = o.optLong("size");
        type = JsonContent.opt(o, "type");
        String url = JsonContent.opt(o, "fileUrl");
        setMediaUrl(url == null ? null : Uri.parse(url));
        setExtra(JsonContent.opt(o, "extra"));
        setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
    }

    public static FileMessage obtain(Uri localUrl) {
        if (localUrl == null || localUrl.getPath() == null) {
            return null;
        }
        File f = new File(localUrl.getPath());
        FileMessage m = new FileMessage();
        m.setLocalPath(localUrl);
        m.setName(f.getName());
        m.size = f.length();
        String n = f.getName();
        m.type = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.') + 1) : "bin";
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "name", getName());
        JsonContent.put(o, "size", size);
        JsonContent.put(o, "type", type);
        JsonContent.put(o, "fileUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
        JsonContent.put(o, "extra", getExtra());
        JsonContent.put(o, "user", getJSONUserInfo());
        return JsonContent.bytes(o);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
