/*
 * Full data holder for one moment: its id, type, thumbnail, content, publisher, timestamps,
 * counters, and the viewer's own reactions and mentions. It has every field of SimpleMomentBean
 * (moment_id, thumbnail_image, type) plus the rest, and FeedItem embeds it. Accessors only read or
 * write fields, with no validation or derived values, and the class is not Serializable.
 */
package xyz.velrorix.android.bean.feed;

import java.util.List;

import xyz.velrorix.android.service.IGsonBean;

public class MomentDetail implements IGsonBean {
    private String moment_id;
    private String type;
    private String thumbnail_image;
    private MomentContentBean content;
    /**
     * Counters are int, so an absent value stays 0 and can't be told apart from a real zero.
     * Nothing here checks that they are non-negative or that they match the sizes of the lists
     * below.
     */
    private int view_counts;
    private PublisherBean publisher;
    /**
     * Both times are kept as unparsed Strings, and nothing here keeps display_time in step with
     * created_at.
     */
    private String created_at;
    private String display_time;
    private int total_event_counts;
    private int total_mentioned_counts;
    /**
     * Lists are returned by reference and are null, not empty, until set, so callers must
     * null-check before iterating.
     */
    private List<ReactionsCountsBean> reactions_counts;
    private List<String> viewer_reactions;
    /**
     * Mentions are kept here only as id strings, unlike the SimpleUserBean objects that
     * FeedEventBean and SimpleFeedItem hold.
     */
    private List<String> viewer_mentioned_user_ids;

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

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

    public int getView_counts() {
        return view_counts;
    }

    public void setView_counts(int view_counts) {
        this.view_counts = view_counts;
    }

    public PublisherBean getPublisher() {
        return publisher;
    }

    public void setPublisher(PublisherBean publisher) {
        this.publisher = publisher;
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

    public int getTotal_event_counts() {
        return total_event_counts;
    }

    public void setTotal_event_counts(int total_event_counts) {
        this.total_event_counts = total_event_counts;
    }

    public int getTotal_mentioned_counts() {
        return total_mentioned_counts;
    }

    public void setTotal_mentioned_counts(int total_mentioned_counts) {
        this.total_mentioned_counts = total_mentioned_counts;
    }

    public List<ReactionsCountsBean> getReactions_counts() {
        return reactions_counts;
    }

    public void setReactions_counts(List<ReactionsCountsBean> reactions_counts) {
        this.reactions_counts = reactions_counts;
    }

    public List<String> getViewer_reactions() {
        return viewer_reactions;
    }

    public void setViewer_reactions(List<String> viewer_reactions) {
        this.viewer_reactions = viewer_reactions;
    }

    public List<String> getViewer_mentioned_user_ids() {
        return viewer_mentioned_user_ids;
    }

    public void setViewer_mentioned_user_ids(List<String> viewer_mentioned_user_ids) {
        this.viewer_mentioned_user_ids = viewer_mentioned_user_ids;
    }
}
