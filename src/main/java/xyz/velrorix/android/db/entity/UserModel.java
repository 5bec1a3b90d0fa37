/*
 * Holds one user's profile as a DBFlow model and builds it from an AccountInfoBean.
 * UserModelAdapter stores eleven of the fields, keyed on userId in a column named id. remark,
 * signature and background live only in memory and come back null after a load. isZombie tests the
 * status string.
 */
package xyz.velrorix.android.db.entity;

import com.raizlabs.android.dbflow.structure.BaseModel;

import xyz.velrorix.android.bean.AccountInfoBean;

public class UserModel extends BaseModel {
    /**
     * Primary key value, written to and read from the id column by UserModelAdapter.
     */
    private String userId;

    private String nickname;
    private String avatar;
    private String city;
    private String gender;
    private String birthday;
    private String age;
    private String heycode;
    private String themeFileName;

    private String syncAt;

    private String status;

    /**
     * remark, signature and background have no column in UserModelAdapter, so saving drops them.
     */
    private String remark;

    private String signature;

    private String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeycode() {
        return heycode;
    }

    public void setHeycode(String heycode) {
        this.heycode = heycode;
    }

    public String getThemeFileName() {
        return themeFileName;
    }

    public void setThemeFileName(String themeFileName) {
        this.themeFileName = themeFileName;
    }

    public String getSyncAt() {
        return syncAt;
    }

    public void setSyncAt(String syncAt) {
        this.syncAt = syncAt;
    }

    /**
     * Returns null for null input. Otherwise it copies ten profile fields, taking heycode from
     * getHeyCode, and stamps syncAt with the current epoch milliseconds as text; remark, signature
     * and background stay null.
     */
    public static UserModel fromAccountInfo(AccountInfoBean bean) {
        if (bean == null) {
            return null;
        }

        UserModel u = new UserModel();
        u.setUserId(bean.getUserId());
        u.setAvatar(bean.getAvatar());
        u.setAge(bean.getAge());
        u.setBirthday(bean.getBirthday());
        u.setCity(bean.getCity());
        u.setGender(bean.getGender());
        u.setHeycode(bean.getHeyCode());
        u.setNickname(bean.getNickname());
        u.setStatus(bean.getStatus());
        u.setThemeFileName(bean.getThemeFileName());
        u.setSyncAt(String.valueOf(System.currentTimeMillis()));
        return u;
    }

    /**
     * Compares against the literal, so a null status yields false instead of throwing. Only the
     * exact lowercase string "zombie" gives true, so "Zombie" returns false.
     */
    public boolean isZombie() {
        return "zombie".equals(getStatus());
    }
}
