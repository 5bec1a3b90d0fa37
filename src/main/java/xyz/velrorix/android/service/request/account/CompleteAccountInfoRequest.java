/*
 * Profile update body with five string fields. Each setter is optional, and fields that are never
 * set stay null.
 */
package xyz.velrorix.android.service.request.account;

import xyz.velrorix.android.service.IGsonBean;

public class CompleteAccountInfoRequest implements IGsonBean {

    private String nickname;
    private String gender;
    private String birthday;
    private String avatar;
    private String city;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
