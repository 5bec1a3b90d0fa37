/*
 * Data holder for a feed event with a light moment reference. It has the same fields as
 * FeedEventBean except comment and is_deleted, and it is not Serializable. Accessors only read or
 * write fields. Unset strings, objects and lists stay null, and is_read stays false.
 */
package xyz.velrorix.android.bean.feed;

import java.util.List;

import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;
import xyz.velrorix.android.service.IGsonBean;

public class SimpleFeedItem implements IGsonBean {
    private String event_id;
    private String session_id;
    /**
     * Holds a SimpleMomentBean, which has only id, thumbnail and type; counters and publisher
     * exist only on MomentDetail, which this class does not reference.
     */
    private SimpleMomentBean moment;
    private boolean is_read;
    private String display_time;
    private String created_at;
    private SponsorBean sponsor;
    /**
     * Both lists are kept by reference with no copy, and they are null rather than empty when
     * never set.
     */
    private List<String> reactions;
    private List<SimpleUserBean> mentioned_users;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public SimpleMomentBean getMoment() {
        return moment;
    }

    public void setMoment(SimpleMomentBean moment) {
        this.moment = moment;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getDisplay_time() {
        return display_time;
    }

    public void setDisplay_time(String display_time) {
        this.display_time = display_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public SponsorBean getSponsor() {
        return sponsor;
    }

    public void setSponsor(SponsorBean sponsor) {
        this.sponsor = sponsor;
    }

    public List<String> getReactions() {
        return reactions;
    }

    public void setReactions(List<String> reactions) {
        this.reactions = reactions;
    }

    public List<SimpleUserBean> getMentioned_users() {
        return mentioned_users;
    }

    public void setMentioned_users(List<SimpleUserBean> mentioned_users) {
        this.mentioned_users = mentioned_users;
    }
}
