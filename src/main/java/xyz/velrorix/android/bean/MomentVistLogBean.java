/*
 * Records one view of a moment: the viewer as a SimpleUserBean, the moment id, and the time
 * strings, all parsed by Gson under their field names.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;
import xyz.velrorix.android.service.IGsonBean;

public class MomentVistLogBean implements IGsonBean{


    private SimpleUserBean viewer;
    private String created_at;
    private String moment_id;

    /**
     * display_time is a separate string from created_at; nothing in this class derives one from
     * the other, so each is filled on its own.
     */
    private String display_time;

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public SimpleUserBean getViewer() {
        return viewer;
    }

    public void setViewer(SimpleUserBean viewer) {
        this.viewer = viewer;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDisplay_time() {
        return display_time;
    }

    public void setDisplay_time(String display_time) {
        this.display_time = display_time;
    }
}
