/*
 * Classifies a system push by its intend string alone. The friend request, refresh and approval
 * values match those in NewFriendsRq, and four more mark notification kinds, each tested by one
 * predicate.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

public class SystemNotificationMsg implements IGsonBean{

    public static final String SEND_FRIEND_REQUEST = "SEND_FRIEND_REQUEST";
    public static final String REFRESH_FRIENDS_REQUEST = "REFRESH_FRIEND_LIST";
    public static final String APPROVE_FRIEND_REQUEST = "APPROVE_FRIEND_REQUEST";

    /**
     * Each NEW_ value is matched exactly, case included, by one predicate below.
     */
    public static final String NEW_EVENTS = "NEW_EVENTS";
    public static final String NEW_MENTIONED_FEEDS = "NEW_MENTIONED_FEEDS";
    public static final String NEW_FOLLOWED_FEEDS = "NEW_FOLLOWED_FEEDS";
    public static final String NEW_VISITOR_LOGS = "NEW_VISITOR_LOGS";

    public boolean isNewFriendsRequest() {
        return SEND_FRIEND_REQUEST.equals(intend);
    }

    public boolean isNewEvent() {
        return NEW_EVENTS.equals(intend);
    }

    public boolean isNewMentionedFeeds() {
        return NEW_MENTIONED_FEEDS.equals(intend);
    }

    public boolean isNewVisitorLogs() {
        return NEW_VISITOR_LOGS.equals(intend);
    }

    public boolean isNewFollowedFeed() {
        return NEW_FOLLOWED_FEEDS.equals(intend);
    }

    /**
     * A null or unrecognised intend makes every predicate false; since all seven values differ, at
     * most one predicate is true for a given message.
     */
    private String intend;

    public String getIntend() {
        return intend;
    }

    public void setIntend(String intend) {
        this.intend = intend;
    }

    public boolean isFriendsRefreshRequest() {
        return REFRESH_FRIENDS_REQUEST.equals(intend);
    }

    public boolean isFriendRqApproved() {
        return APPROVE_FRIEND_REQUEST.equals(intend);
    }
}
