/*
 * Mutable send target, identified by userId.
 */
package xyz.velrorix.android.bean;

/**
 * 选中的发送对象；userId 为 "_hey_now_user_id" 时表示发到 HeyNow
 */
public class SelectedUserInfo {

    private String userId;
    private String nickName;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Exact, case-sensitive match against the fixed id.
     */
    public boolean isHeyNowItem() {
        return "_hey_now_user_id".equals(userId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use userId alone, so entries with the same id but different names
        // collapse into one in a set; a null userId is never equal to anything.
        return o instanceof SelectedUserInfo && userId != null && userId.equals(((SelectedUserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

}
