/*
 * Abstract in-process receiver that relays one disconnect signal: notifyRTCDisconnected broadcasts
 * a single action through LocalBroadcastManager, and each registered subclass instance calls
 * onRTCDisconnected. Nothing is delivered until register has run. A second register on the same
 * instance is a no-op because of the lock and flag.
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
 *     desc   : RTC断开连接通知
 * </pre>
 */

public abstract class VelrorixRtcStatusReceiver extends BroadcastReceiver {

    /**
     * Filters match by action name alone, so this string must stay distinct from the other
     * receivers' actions, or both receivers would fire.
     */
    private static final String ACTION_RTC_STATUS_DISCONNECT = "RTC_STATUS_DISCONNECT";

    private final Object REGISTER_LOCK = new Object();
    private boolean isRegistered = false;
    private WeakReference<Context> refContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_RTC_STATUS_DISCONNECT:
                onRTCDisconnected();
                break;
        }
    }

    public void register(Context context) {
        synchronized (REGISTER_LOCK) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_RTC_STATUS_DISCONNECT);

                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
                isRegistered = true;
                // Keeping the application context weakly lets unregister find the same manager
                // later without pinning the caller's context.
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
                isRegistered = false;
            }
        }
    }

    public static void notifyRTCDisconnected(Context context) {
        Intent intent = new Intent(ACTION_RTC_STATUS_DISCONNECT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract void onRTCDisconnected();
}
