/*
 * Mutable holder for one chat Message; msg is null until setMsg is called.
 */
package xyz.velrorix.android.bean;

import io.rong.imlib.model.Message;

/**
 * 对方进入/退出聊天页面的命令消息, 通过 EventBus 发给聊天页面
 */
public class EnterExitMessage {
    private Message msg;

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }
}
