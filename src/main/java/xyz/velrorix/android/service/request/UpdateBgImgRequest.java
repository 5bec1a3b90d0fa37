/*
 * Request body holding one background image URL, which the caller sets before sending; it starts
 * out null.
 */
package xyz.velrorix.android.service.request;

import xyz.velrorix.android.service.IGsonBean;

public class UpdateBgImgRequest implements IGsonBean {
    private String bg_image_url;
    public String getBg_image_url() {
        return bg_image_url;
    }

    public void setBg_image_url(String bg_image_url) {
        this.bg_image_url = bg_image_url;
    }
}
