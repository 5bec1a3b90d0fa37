/*
 * Abstract in-process receiver for contact events. Three static senders each broadcast one action
 * string through LocalBroadcastManager, and a registered subclass instance maps them to
 * onDelFriends, onAddFriends or onSyncFriends. register puts all three actions in one filter and
 * weakly records the application context, which unregister uses to detach. A per-instance lock and
 * flag turn repeated register or unregister calls into no-ops. The intents carry no extras, so
 * subclasses learn only that an event happened, not which contact.
 */
package xyz.velrorix.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     desc   : 联系人相关事件通知广播
 * </pre>
 */

public abstract class FriendsEventReceiver extends BroadcastReceiver {

    private static final String ACTION_DEL_FRIENDS = "friends_action_del";
    private static final String ACTION_ADD_FRIENDS = "friends_action_add";
    private static final String ACTION_SYNC_FRIENDS = "friends_action_sync";

    private final Object FRIENDS_LOCK = new Object();
    private boolean isRegistered = false;
    private WeakReference<Context> refContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_DEL_FRIENDS:
                onDelFriends();
                break;
            case ACTION_ADD_FRIENDS:
                onAddFriends();
                break;
            // Any action other than delete or add lands here, not only the sync action. With the
            // filter below only sync can arrive, so an action added to the filter without its own
            // case would also call onSyncFriends. A null action throws NullPointerException at the
            // switch.
            default:
                onSyncFriends();
                break;
        }
    }

    public void register(Context context) {
        synchronized (FRIENDS_LOCK) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_DEL_FRIENDS);
                filter.addAction(ACTION_ADD_FRIENDS);
                filter.addAction(ACTION_SYNC_FRIENDS);

                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
                isRegistered = true;
                refContext = new WeakReference<>(context.getApplicationContext());
            }
        }
    }

    /**
     * Calling this before register does nothing, so the still-null refContext is never read.
     */
    public void unregister() {
        synchronized (FRIENDS_LOCK) {
            if (isRegistered) {
                Context context = refContext.get();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                isRegistered = false;
            }
        }
    }

    public static void sendDelFriends(Context context) {
        Intent intent = new Intent(ACTION_DEL_FRIENDS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAddFriends(Context context) {
        Intent intent = new Intent(ACTION_ADD_FRIENDS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendSyncFriends(Context context) {
        Intent intent = new Intent(ACTION_SYNC_FRIENDS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract void onDelFriends();

    public abstract void onAddFriends();

    public abstract void onSyncFriends();

}
