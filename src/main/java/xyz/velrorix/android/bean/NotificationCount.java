/*
 * Holds four unread counts from the server, for visitor logs, moment events, mentioned feeds and
 * followed feeds, which Gson parses under their snake_case names.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

public class NotificationCount implements IGsonBean{

    /**
     * Each count is an int that is 0 when its key is missing, so to callers a zero count and an
     * absent key look the same.
     */
    private int visitor_log_counts;
    private int moment_event_counts;
    private int mentioned_feed_counts;
    private int followed_feed_counts;

    public int getVisitor_log_counts() {
        return visitor_log_counts;
    }

    public void setVisitor_log_counts(int visitor_log_counts) {
        this.visitor_log_counts = visitor_log_counts;
    }

    public int getMoment_event_counts() {
        return moment_event_counts;
    }

    public void setMoment_event_counts(int moment_event_counts) {
        this.moment_event_counts = moment_event_counts;
    }

    public int getMentioned_feed_counts() {
        return mentioned_feed_counts;
    }

    public void setMentioned_feed_counts(int mentioned_feed_counts) {
        this.mentioned_feed_counts = mentioned_feed_counts;
    }

    public int getFollowed_feed_counts() {
        return followed_feed_counts;
    }

    public void setFollowed_feed_counts(int followed_feed_counts) {
        this.followed_feed_counts = followed_feed_counts;
    }
}
