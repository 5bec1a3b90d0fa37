// Stand-in for RongCloud's io.rong.message.ImageMessage (SDK not served here): a picture; the thumbnail travels inline
// (base64), the original is uploaded to the stand-in backend's file store and its URL becomes remoteUri.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject o = JsonContent.parse(data);
        String url = JsonContent.opt(o, "imageUri");
        setMediaUrl(url == null ? null : Uri.parse(url));
        full = o.optBoolean("isFull");
        setExtra(JsonContent.opt(o, "extra"));
        String thumb = JsonContent.opt(o, "content");
        if (thumb != null) {
            File f = JsonContent.base64ToFile(thumb, "thumb_" + Integer.toHexString(thumb.hashCode()) + ".jpg");
            if (f != null) {
                thumUri = Uri.fromFile(f);
            }
        }
        setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.setLocalPath(localUri);
        m.full = isFull;
        return m;
    }

    @Override public byte[] encode() {
        JSONObject o = new JSONObject();
        JsonContent.put(o, "imageUri", getMediaUrl() == null ? null : getMediaUrl().toString());
        JsonContent.put(o, "isFull", full);
        JsonContent.put(o, "extra", getExtra());
        if (thumUri != null && "file".equals(thumUri.getScheme())) {
            JsonContent.put(o, "content", JsonContent.fileToBase64(thumUri.getPath()));
        }
        JsonContent.put(o, "user", getJSONUserInfo());
        return JsonContent.bytes(o);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }
}
