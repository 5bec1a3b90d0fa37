/*
 * Abstract in-process receiver for one event: sendNotificationUpdate broadcasts a single action
 * through LocalBroadcastManager, and each registered subclass instance calls
 * onNotificationCountUpdate. The intent carries no count, so subclasses must fetch the current
 * value themselves. register and unregister are guarded by a per-instance lock and flag, and
 * unregister uses the application context that register stored weakly.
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
 *     desc   : 通知数量更新广播
 * </pre>
 */

public abstract class VelrorixNotificationCountReceiver extends BroadcastReceiver {

    private static final String ACTION_COUNT_UPDATE = "notification_count_update";

    private final Object REGISTER_LOCK = new Object();
    private boolean isRegistered = false;
    private WeakReference<Context> refContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the one action is handled; a null action throws NullPointerException at the switch.
        switch (intent.getAction()) {
            case ACTION_COUNT_UPDATE:
                onNotificationCountUpdate();
                break;
        }
    }

    public void register(Context context) {
        synchronized (REGISTER_LOCK) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_COUNT_UPDATE);

                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
                isRegistered = true;
                refContext = new WeakReference<>(context.getApplicationContext());
            }
        }
    }

    public void unregister() {
        synchronized (REGISTER_LOCK) {
            if (isRegistered) {
                Context context = refContext.get();
                // A cleared reference skips the manager call but still clears the flag.
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                isRegistered = false;
            }
        }
    }

    public static void sendNotificationUpdate(Context context) {
        Intent intent = new Intent(ACTION_COUNT_UPDATE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract void onNotificationCountUpdate();
}
