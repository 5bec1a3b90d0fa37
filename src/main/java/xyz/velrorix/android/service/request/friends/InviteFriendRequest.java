package xyz.velrorix.android.service.request.friends;

import com.google.gson.annotations.SerializedName;
import xyz.velrorix.android.service.IGsonBean;

/**
 * Friend request body sent to one user with an optional message.
 */
public class InviteFriendRequest implements IGsonBean {

    /**
     * Sent under the JSON key to_user_id instead of the Java field name.
     */
    @SerializedName("to_user_id")
    private String toUserId;
    private String message;

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
