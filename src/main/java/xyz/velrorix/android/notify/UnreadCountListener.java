package xyz.velrorix.android.notify;

/**
 * 未读消息总数变化
 */
public interface UnreadCountListener {
    void onUnreadCountChanged(int count);
}
