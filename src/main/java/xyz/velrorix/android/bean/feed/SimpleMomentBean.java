/*
 * Minimal Serializable reference to a moment: its id, thumbnail and type as Strings, with plain
 * accessors and no checks. FeedEventBean's serializability depends on it, and its three fields are
 * a subset of MomentDetail's.
 */
package xyz.velrorix.android.bean.feed;

import java.io.Serializable;

import xyz.velrorix.android.service.IGsonBean;

public class SimpleMomentBean implements Serializable, IGsonBean {
    private String moment_id;
    private String thumbnail_image;
    private String type;

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getThumbnail_image() {
        return thumbnail_image;
    }

    public void setThumbnail_image(String thumbnail_image) {
        this.thumbnail_image = thumbnail_image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
