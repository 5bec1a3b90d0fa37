package xyz.velrorix.android.bean.feed;

import java.io.Serializable;
import xyz.velrorix.android.service.IGsonBean;

public class SponsorBean implements Serializable, IGsonBean {

    private String user_id;
    private String nickname;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
