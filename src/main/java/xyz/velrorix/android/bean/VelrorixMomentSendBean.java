/*
 * Builds the body for posting a moment: a type string, a thumbnail URL, and a MomentContentBean
 * holding the source URL and the caption text. The three static factories differ only in the type
 * value and in the suffix appended to the URL to form the thumbnail.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.bean.feed.MomentContentBean;
import xyz.velrorix.android.service.IGsonBean;

public class VelrorixMomentSendBean implements IGsonBean{


    private String type;
    private String thumbnail_image;
    private MomentContentBean content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail_image() {
        return thumbnail_image;
    }

    public void setThumbnail_image(String thumbnail_image) {
        this.thumbnail_image = thumbnail_image;
    }

    public MomentContentBean getContent() {
        return content;
    }

    public void setContent(MomentContentBean content) {
        this.content = content;
    }

    public static VelrorixMomentSendBean generateImgMoment(String url, String content){
        VelrorixMomentSendBean bean = new VelrorixMomentSendBean();
        bean.setType("image");
        bean.setThumbnail_image(url+"@thumbnail");

        MomentContentBean cb = new MomentContentBean();
        cb.setSource_url(url);
        cb.setText(content);

        bean.setContent(cb);
        return bean;
    }

    /**
     * The thumbnail appends "?vframe/jpg/offset/0" to the video URL, so "v.mp4" becomes
     * "v.mp4?vframe/jpg/offset/0".
     */
    public static VelrorixMomentSendBean generateSightMoment(String url, String content){
        VelrorixMomentSendBean bean = new VelrorixMomentSendBean();
        bean.setType("sight");
        bean.setThumbnail_image(url+"?vframe/jpg/offset/0");

        MomentContentBean cb = new MomentContentBean();
        cb.setSource_url(url);
        cb.setText(content);

        bean.setContent(cb);
        return bean;
    }

    /**
     * Same thumbnail and content as generateSightMoment; only the type changes to "circle_sight".
     */
    public static VelrorixMomentSendBean generateCircleSightMoment(String url, String content){
        VelrorixMomentSendBean bean = new VelrorixMomentSendBean();
        bean.setType("circle_sight");
        bean.setThumbnail_image(url+"?vframe/jpg/offset/0");

        MomentContentBean cb = new MomentContentBean();
        cb.setSource_url(url);
        cb.setText(content);

        bean.setContent(cb);
        return bean;
    }
}
