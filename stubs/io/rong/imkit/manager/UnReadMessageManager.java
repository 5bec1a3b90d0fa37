// Stand-in for RongCloud IMKit's io.rong.imkit.manager.UnReadMessageManager (SDK not served here): keeps the unread
// observers, each for some conversation types, and tells them the current count whenever it may have changed.
package io.rong.imkit.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class UnReadMessageManager {
    private static final UnReadMessageManager INSTANCE = new UnReadMessageManager();
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UnReadMessageManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(Conversation.ConversationType[] types, IUnReadMessageObserver observer) {
        synchronized (observers) {
            observers.put(observer, types);
        }
        notifyObserver(observer, types);
    }

    public void removeObserver(IUnReadMessageObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /** A message arrived or was read: every observer gets its count again. */
    public void onMessageReceivedStatusChanged() {
        Map<IUnReadMessageObserver, Conversation.ConversationType[]> copy;
        synchronized (observers) {
            copy = new LinkedHashMap<>(observers);
        }
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : copy.entrySet()) {
            notifyObserver(e.getKey(), e.getValue());
        }
    }

    private void notifyObserver(final IUnReadMessageObserver observer, final Conversation.ConversationType[] types) {
        main.post(new Runnable() {
            @Override public void run() {
                synchronized (observers) {
                    if (!observers.containsKey(observer)) {
                        return;
                    }
                }
                observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(types));
            }
        });
    }
}
