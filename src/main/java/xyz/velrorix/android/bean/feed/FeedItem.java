/*
 * Data holder for one feed entry that pairs its sponsor with a full MomentDetail, not the
 * three-field SimpleMomentBean used by FeedEventBean and SimpleFeedItem. Accessors only read or
 * write fields and nothing is validated. Unlike FeedEventBean, it is not Serializable.
 */
package xyz.velrorix.android.bean.feed;

import xyz.velrorix.android.service.IGsonBean;

public class FeedItem implements IGsonBean {
    /**
     * Reaction value as a plain string, the same element type as the reactions lists in
     * FeedEventBean and SimpleFeedItem and MomentDetail's viewer_reactions.
     */
    public static final String FEED_ITEM_REACTION_LAUGH = "laugh";
    private String feed_id;
    /**
     * A free-form String; nothing here checks it against a set of allowed values.
     */
    private String type;
    private boolean is_own;
    private boolean is_read;
    private String display_time;
    private String created_at;
    private SponsorBean sponsor;
    private MomentDetail moment;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isIs_own() {
        return is_own;
    }

    public void setIs_own(boolean is_own) {
        this.is_own = is_own;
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

    public MomentDetail getMoment() {
        return moment;
    }

    public void setMoment(MomentDetail moment) {
        this.moment = moment;
    }
}
