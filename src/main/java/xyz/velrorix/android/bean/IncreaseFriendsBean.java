/*
 * Carries a friend-list change from the server: full AccountInfoBean records for new friends, and
 * bare ids for friends now marked zombie or deleted.
 */
package xyz.velrorix.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.velrorix.android.service.IGsonBean;

public class IncreaseFriendsBean implements IGsonBean{


    /**
     * Fields are package-private and keyed by SerializedName; each list is null rather than empty
     * when its key is absent from the JSON.
     */
    @SerializedName("new_friend_dtos")
    List<AccountInfoBean> newFriendDtos;

    @SerializedName("zombie_friend_ids")
    List<String> zombieFriendIds;

    @SerializedName("deleted_friend_ids")
    List<String> deletedFriendIds;

    public List<AccountInfoBean> getNewFriendDtos() {
        return newFriendDtos;
    }

    public void setNewFriendDtos(List<AccountInfoBean> newFriendDtos) {
        this.newFriendDtos = newFriendDtos;
    }

    public List<String> getZombieFriendIds() {
        return zombieFriendIds;
    }

    public void setZombieFriendIds(List<String> zombieFriendIds) {
        this.zombieFriendIds = zombieFriendIds;
    }

    public List<String> getDeletedFriendIds() {
        return deletedFriendIds;
    }

    public void setDeletedFriendIds(List<String> deletedFriendIds) {
        this.deletedFriendIds = deletedFriendIds;
    }
}
