/*
 * Reply whose payload is a single notification count bean; getData returns it with its concrete
 * type, and the setter replaces it.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.NotificationCount;

/**
 * 获取最后已读事件后的未读消息数量
 */

public class NotificationCountResponse extends BaseResponse {


    private NotificationCount data;

    @Override
    public NotificationCount getData() {
        return data;
    }

    public void setData(NotificationCount data) {
        this.data = data;
    }
}
