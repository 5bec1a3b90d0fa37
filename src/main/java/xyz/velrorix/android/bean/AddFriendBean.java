/*
 * Gson-mapped friend request from another user, with its status kept as a raw string.
 */
package xyz.velrorix.android.bean;

import com.google.gson.annotations.SerializedName;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 好友申请：status 为 CREATED、APPROVED 或 REJECTED
 */
public class AddFriendBean implements IGsonBean {

    /**
     * Each field maps from the from_user_ key with the matching suffix.
     */
    @SerializedName("from_user_id")
    private String fromUserId;
    @SerializedName("from_user_nickname")
    private String fromUserNickname;
    @SerializedName("from_user_avatar")
    private String fromUserAvatar;
    @SerializedName("from_user_gender")
    private String fromUserGender;
    @SerializedName("from_user_age")
    private String fromUserAge;
    private String status;

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserNickname() {
        return fromUserNickname;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getFromUserGender() {
        return fromUserGender;
    }

    public String getFromUserAge() {
        return fromUserAge;
    }

    /**
     * Lets the status change after parsing, e.g. to APPROVED, which isApproved then reports.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * These checks are exact and case-sensitive; a null or unknown status makes all three false.
     */
    public boolean isCreated() {
        return "CREATED".equals(status);
    }

    public boolean isApproved() {
        return "APPROVED".equals(status);
    }

    public boolean isRejected() {
        return "REJECTED".equals(status);
    }

}
