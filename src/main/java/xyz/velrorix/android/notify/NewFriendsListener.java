package xyz.velrorix.android.notify;

/**
 * 未处理的好友请求数变化
 */
public interface NewFriendsListener {
    void onNewFriends(int newFriendsRequestCount);
}
