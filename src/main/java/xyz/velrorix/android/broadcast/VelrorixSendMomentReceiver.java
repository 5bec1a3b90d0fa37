/*
 * Abstract in-process receiver for a no-data change signal: updateMomentSendingQueueChanged
 * broadcasts one action through LocalBroadcastManager, and each registered subclass instance calls
 * onMomentListChanged. The intent carries nothing about what changed, so subclasses learn only
 * that a change happened and must re-read any state they show. Registration is guarded by a
 * per-instance lock and flag, so register and unregister can each be called repeatedly.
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
 *     desc   : Moment发送队列变动通知
 * </pre>
 */

public abstract class VelrorixSendMomentReceiver extends BroadcastReceiver {

    private static final String ACTION_VELRORIX_MOMENT_LIST_CHANGED = "velrorix_moment_send_list_changed";

    private final Object REGISTER_LOCK = new Object();
    private boolean isRegistered = false;
    private WeakReference<Context> refContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unknown actions are ignored, and a null action throws NullPointerException at the
        // switch.
        switch (intent.getAction()) {
            case ACTION_VELRORIX_MOMENT_LIST_CHANGED:
                onMomentListChanged();
                break;
        }
    }

    public void register(Context context) {
        synchronized (REGISTER_LOCK) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_VELRORIX_MOMENT_LIST_CHANGED);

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
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                // The flag resets even when the context was already collected and the manager was
                // never asked to unregister.
                isRegistered = false;
            }
        }
    }

    public static void updateMomentSendingQueueChanged(Context context) {
        Intent intent = new Intent(ACTION_VELRORIX_MOMENT_LIST_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract void onMomentListChanged();

}
