/*
 * Holds one user's profile and friendship state as Gson parses it from JSON, with SerializedName
 * mapping snake_case keys onto camelCase fields. Small predicates test the string status fields.
 * isMyself compares against the signed-in account held by AccountManager. parseToUserModel copies
 * the profile part into a UserModel entity.
 */
package xyz.velrorix.android.bean;

import com.google.gson.annotations.SerializedName;

import xyz.velrorix.android.db.entity.UserModel;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.service.IGsonBean;

public class AccountInfoBean  implements IGsonBean{

    /**
     * Fields without SerializedName, such as birthday or bg_image_url, are matched to JSON keys by
     * their exact field name, so renaming them changes the wire format.
     */
    @SerializedName("user_id")
    private String userId;
    private String birthday;
    private String avatar;
    private String nickname;
    @SerializedName("hey_code")
    private String heyCode;
    @SerializedName("refer_code")
    private String referCode;
    private String age;
    private String city;
    private String status;
    @SerializedName("theme_file_name")
    private String themeFileName;
    private String gender;

    /**
     * The friend request and friendship fields are plain strings, and the predicates below compare
     * them to exact literals, so any other value or casing counts as false.
     */
    @SerializedName("friend_request_status")
    private String friendRequestStatus;

    @SerializedName("friend_request_time")
    private String friendRequestTime;

    @SerializedName("friendship_status")
    private String friendshipStatus;

    @SerializedName("friendship_time")
    private String friendshipTime;

    private String bg_image_url;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeyCode() {
        return heyCode;
    }

    public void setHeyCode(String heyCode) {
        this.heyCode = heyCode;
    }

    public String getReferCode() {
        return referCode;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThemeFileName() {
        return themeFileName;
    }

    public void setThemeFileName(String themeFileName) {
        this.themeFileName = themeFileName;
    }

    public String getFriendRequestStatus() {
        return friendRequestStatus;
    }

    public void setFriendRequestStatus(String friendRequestStatus) {
        this.friendRequestStatus = friendRequestStatus;
    }

    public String getFriendRequestTime() {
        return friendRequestTime;
    }

    public void setFriendRequestTime(String friendRequestTime) {
        this.friendRequestTime = friendRequestTime;
    }

    public String getFriendshipStatus() {
        return friendshipStatus;
    }

    public void setFriendshipStatus(String friendshipStatus) {
        this.friendshipStatus = friendshipStatus;
    }

    public String getFriendshipTime() {
        return friendshipTime;
    }

    public void setFriendshipTime(String friendshipTime) {
        this.friendshipTime = friendshipTime;
    }

    /**
     * True only when friendshipStatus is exactly "created"; a null status gives false because the
     * literal is the receiver of equals.
     */
    public boolean isAlreadyFriend(){
        return "created".equals(friendshipStatus);
    }

    /**
     * Matches the literal "zoombie" exactly, with that spelling; a null status gives false.
     */
    public boolean isZoombie(){
        return "zoombie".equals(friendshipStatus);
    }

    public String getBg_image_url() {
        return bg_image_url;
    }

    public void setBg_image_url(String bg_image_url) {
        this.bg_image_url = bg_image_url;
    }

    /**
     * Dereferences AccountManager.getAccount() and its hey code, so it needs a signed-in account
     * whose hey code is set; a null heyCode on this bean just gives false.
     */
    public boolean isMyself(){
        return AccountManager.getAccount().getHeyCode().equals(heyCode);
    }

    /**
     * Lower-cases before comparing, so "Male" and "MALE" both return true, while null, "female"
     * and any other value return false.
     */
    public boolean isMale(){
        if (gender != null) {
            String gen = gender.toLowerCase();
            return gen.equals("male");
        }
        return false;
    }

    /**
     * Copies userId and the profile fields; referCode, bg_image_url and the friend request and
     * friendship fields are not carried over, and syncAt gets the current time in milliseconds as
     * a decimal string.
     */
    public UserModel parseToUserModel(){
        UserModel userModel = new UserModel();
        userModel.setUserId(this.getUserId());
        userModel.setCity(this.getCity());
        userModel.setGender(this.getGender());
        userModel.setHeycode(this.getHeyCode());
        userModel.setNickname(this.getNickname());
        userModel.setThemeFileName(this.getThemeFileName());
        userModel.setSyncAt(String.valueOf(System.currentTimeMillis()));
        userModel.setStatus(this.getStatus());
        userModel.setAvatar(this.getAvatar());
        userModel.setAge(this.getAge());
        userModel.setBirthday(this.getBirthday());
        return userModel;
    }

    /**
     * Uses the same "created" literal as isAlreadyFriend but reads friendRequestStatus, so the two
     * answers are independent of each other.
     */
    public boolean isSendRequest(){
        return "created".equals(friendRequestStatus);
    }
}
