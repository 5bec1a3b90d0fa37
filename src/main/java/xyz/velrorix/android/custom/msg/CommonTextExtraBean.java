/*
 * Gson bean serialized into a TextMessage extra, where msg_type tells local notices apart from
 * ordinary text.
 */
package xyz.velrorix.android.custom.msg;

import xyz.velrorix.android.service.IGsonBean;

public class CommonTextExtraBean implements IGsonBean {
    int msg_type;//1是非好友提示, 2是对方已注销提示

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
}
