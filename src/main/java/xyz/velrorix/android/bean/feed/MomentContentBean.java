/*
 * Text and source URL of one moment, readable and settable; the snake_case field names are the
 * JSON keys.
 */
package xyz.velrorix.android.bean.feed;

import xyz.velrorix.android.service.IGsonBean;

public class MomentContentBean implements IGsonBean {

    private String source_url;
    private String text;

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
