/*
 * Keeps two badge counts and broadcasts their changes. Friend-request counts are stored through
 * AccountManager; changes made here are re-read and posted to listeners on the main looper. The
 * unread total comes from a RongIM observer for private conversations. It is installed on the
 * first unread-listener registration and removed when the last listener unregisters. Both listener
 * lists are copy-on-write, so a callback may register or unregister while a broadcast iterates.
 */
package xyz.velrorix.android.notify;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.velrorix.android.manager.AccountManager;

/**
 * 角标计数: 未处理的好友请求数 (保存在账号存储中) 和会话未读消息总数 (来自融云)
 */
public enum MessageCountManager {
    /**
     * The enum's single constant is the one shared instance.
     */
    INSTANCE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<NewFriendsListener> newFriendsListeners = new CopyOnWriteArrayList<>();
    private final List<UnreadCountListener> unreadCountListeners = new CopyOnWriteArrayList<>();
    /**
     * Last value reported by the observer. It is 0 before the first callback and keeps its last
     * value after the observer is removed.
     */
    private int totalUnreadCount;
    private IUnReadMessageObserver unReadMessageObserver;

    public int getNewFriendsRqCount() {
        return AccountManager.getNewFriendsCount();
    }

    public void addNewFriendsRqCount() {
        // A read-modify-write on the stored count. For example, 3 is stored as 4, and listeners
        // then receive 4.
        AccountManager.updateNewFriendsCount(AccountManager.getNewFriendsCount() + 1);
        notifyNewFriends();
    }

    public void clearAllMsgCount() {
        AccountManager.updateNewFriendsCount(0);
        notifyNewFriends();
    }

    private void notifyNewFriends() {
        // Read before posting, so each listener gets the value as of this call even if the count
        // changes before the post runs.
        final int count = getNewFriendsRqCount();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NewFriendsListener listener : newFriendsListeners) {
                    listener.onNewFriends(count);
                }
            }
        });
    }

    public void registerNewFriendsRqUpdateListener(NewFriendsListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !newFriendsListeners.contains(listener)) {
            newFriendsListeners.add(listener);
        }
    }

    public void unRegisterMsgCountUpdateListener(NewFriendsListener listener) {
        newFriendsListeners.remove(listener);
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public void registerUnreadMsgListener(UnreadCountListener listener) {
        if (listener != null && !unreadCountListeners.contains(listener)) {
            unreadCountListeners.add(listener);
        }
        // The observer is created whenever none exists, even if this listener was null or already
        // present.
        if (unReadMessageObserver == null) {
            unReadMessageObserver = new IUnReadMessageObserver() {
                @Override
                public void onCountChanged(int count) {
                    // Runs on the thread RongIM calls back on. Unlike friend-request updates, this
                    // path is not posted through mainHandler.
                    totalUnreadCount = count;
                    for (UnreadCountListener l : unreadCountListeners) {
                        l.onUnreadCountChanged(count);
                    }
                }
            };
            RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver,
                    Conversation.ConversationType.PRIVATE);
        }
    }

    public void unRegisterUnreadMsgUpdateListener(UnreadCountListener listener) {
        unreadCountListeners.remove(listener);
        // Only removing the last listener detaches the observer, so that a later registration
        // installs a new one.
        if (unreadCountListeners.isEmpty() && unReadMessageObserver != null) {
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
            unReadMessageObserver = null;
        }
    }
}
