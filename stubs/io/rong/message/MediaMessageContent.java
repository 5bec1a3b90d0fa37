// Stand-in for RongCloud's io.rong.message.MediaMessageContent (SDK not served here): a body backed by a file; the
// local file is uploaded to the stand-in backend on send and mediaUrl is where the receiver fetches it.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;
    private String extra;

    public MediaMessageContent() {
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
