/*
 * Gson-mapped profile of the signed-in account; fields without SerializedName use their own names
 * as JSON keys.
 */
package xyz.velrorix.android.bean;

import com.google.gson.annotations.SerializedName;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 当前登录的账户信息
 */
public class AccountBean implements IGsonBean {

    /**
     * SerializedName maps snake_case JSON keys onto camelCase fields, while bg_image_url keeps the
     * JSON key as its field name.
     */
    @SerializedName("user_id")
    private String userId;
    private String nickname;
    private String avatar;
    private String gender;
    private String birthday;
    private String city;
    private String age;
    @SerializedName("hey_code")
    private String heyCode;
    private String phone;
    @SerializedName("theme_file_name")
    private String themeFileName;
    @SerializedName("rong_cloud_token")
    private String rongCloudToken;
    private String bg_image_url;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getAge() {
        return age;
    }

    public String getHeyCode() {
        return heyCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getThemeFileName() {
        return themeFileName;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    /**
     * The cloud token and the background URL are the only fields that can change after parsing;
     * the rest are read-only.
     */
    public void setBg_image_url(String bg_image_url) {
        this.bg_image_url = bg_image_url;
    }

    public boolean isMale() {
        // Case-insensitive, so Male or MALE also count; a null or any other value gives false.
        return "male".equalsIgnoreCase(gender);
    }

}
