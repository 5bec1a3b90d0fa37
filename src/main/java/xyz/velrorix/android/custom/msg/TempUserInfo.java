/*
 * Holds the id, name and portrait of a mention message's sender as a write-only bean for Gson
 * serialization.
 */
package xyz.velrorix.android.custom.msg;

import xyz.velrorix.android.service.IGsonBean;

/**
 * 提及消息中的发送者
 */
public class TempUserInfo implements IGsonBean {

    private String id;
    private String name;
    private String portrait;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
