/*
 * Wraps a push message about friends. The intend string says which kind it is, and data carries
 * the sender's name, avatar and message text. The predicates compare intend to the three
 * constants, so at most one is true.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

public class NewFriendsRq implements IGsonBean{

    public static final String SEND_FRIEND_REQUEST = "SEND_FRIEND_REQUEST";
    /**
     * Matching is by the string value "REFRESH_FRIEND_LIST", even though the constant's name
     * differs from it.
     */
    public static final String REFRESH_FRIENDS_REQUEST = "REFRESH_FRIEND_LIST";
    public static final String APPROVE_FRIEND_REQUEST = "APPROVE_FRIEND_REQUEST";

    public boolean isNewFriendsRequest(){
        return SEND_FRIEND_REQUEST.equals(intend);
    }

    private UserDataBean data;
    /**
     * A null or unknown intend makes every predicate false, because the constant is always the
     * receiver of equals.
     */
    private String intend;

    public UserDataBean getData() {
        return data;
    }

    public void setData(UserDataBean data) {
        this.data = data;
    }

    public String getIntend() {
        return intend;
    }

    public void setIntend(String intend) {
        this.intend = intend;
    }

    /**
     * No SerializedName is used here, so the JSON keys must be the camelCase field names exactly.
     */
    public static class UserDataBean {

        private String fromUserName;
        private String message;

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public void setFromUserAvatar(String fromUserAvatar) {
            this.fromUserAvatar = fromUserAvatar;
        }

        private String fromUserAvatar;
    }

    public boolean isFriendsRefreshRequest(){
        return REFRESH_FRIENDS_REQUEST.equals(intend);
    }

    public boolean isFriendRqApproved(){
        return APPROVE_FRIEND_REQUEST.equals(intend);
    }
}
