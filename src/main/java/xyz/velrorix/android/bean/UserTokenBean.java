/*
 * Gson-mapped pair of access and refresh tokens with their lifetime.
 */
package xyz.velrorix.android.bean;

import com.google.gson.annotations.SerializedName;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 登录令牌，expiresIn 单位为秒
 */
public class UserTokenBean implements IGsonBean {

    /**
     * SerializedName maps the snake_case keys; a missing expires_in leaves expiresIn at 0.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
