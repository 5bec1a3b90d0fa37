/*
 * Holds one friend record as a DBFlow model and builds such records from an AccountInfoBean.
 * FriendModelAdapter stores the user id, sync time and friendship time of each record.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

import xyz.velrorix.android.bean.AccountInfoBean;

public class FriendModel extends BaseModel {
    private String userId;

    /**
     * Package-private link to the friend's UserModel. FriendModelAdapter neither writes nor reads
     * it, so it stays null after a load unless it is set by hand.
     */
    UserModel user;

    private String syncAt;
    private String friendshipTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getSyncAt() {
        return syncAt;
    }

    public void setSyncAt(String syncAt) {
        this.syncAt = syncAt;
    }

    public String getFriendshipTime() {
        return friendshipTime;
    }

    public void setFriendshipTime(String friendshipTime) {
        this.friendshipTime = friendshipTime;
    }

    /**
     * Returns null for null input. Otherwise it copies the user id and friendship time and stamps
     * syncAt with the current epoch milliseconds as a decimal string, leaving user unset.
     */
    public static FriendModel fromAccountInfo(AccountInfoBean model) {
        if (model == null) {
            return null;
        }

        FriendModel f = new FriendModel();
        f.setFriendshipTime(model.getFriendshipTime());
        f.setSyncAt(String.valueOf(System.currentTimeMillis()));
        f.setUserId(model.getUserId());

        return f;
    }
}
