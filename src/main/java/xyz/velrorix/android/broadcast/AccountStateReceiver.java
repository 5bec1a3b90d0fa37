/*
 * Abstract in-process receiver for two signals. The static senders broadcast an Intent with one of
 * two action strings through LocalBroadcastManager, and each registered subclass instance turns
 * the matching action into onLogin or onLogout. Nothing is delivered until register has run, and a
 * per-instance lock and flag make register and unregister idempotent. The application context
 * captured at registration is held weakly so that unregister can reach the same manager.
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
 *     desc   : 账户登录退出状态通知广播
 * </pre>
 */
public abstract class AccountStateReceiver extends BroadcastReceiver {

    private static final String ACTION_LOGIN = "account_action_login";
    private static final String ACTION_LOGOUT = "account_action_logout";

    private final Object REGISTER_LOCK = new Object();
    private boolean isRegistered = false;
    private WeakReference<Context> refContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a String throws NullPointerException if the action is null; any action
        // other than the two constants falls through and is ignored.
        switch (intent.getAction()) {
            case ACTION_LOGIN:
                onLogin();
                break;
            case ACTION_LOGOUT:
                onLogout();
                break;
        }
    }

    /**
     * 注册广播接收器
     *
     * @param context
     */
    public void register(Context context) {
        synchronized (REGISTER_LOCK) {
            if (!isRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_LOGIN);
                filter.addAction(ACTION_LOGOUT);

                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
                isRegistered = true;
                // Only the application context is kept, and only weakly, so the caller's Activity
                // is not retained by this receiver.
                refContext = new WeakReference<>(context.getApplicationContext());
            }
        }
    }

    /**
     * 注销广播接收器
     */
    public void unregister() {
        synchronized (REGISTER_LOCK) {
            if (isRegistered) {
                // If the weak reference was cleared, the manager is not called, but the flag is
                // still reset so a later register call registers again.
                Context context = refContext.get();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                isRegistered = false;
            }
        }
    }

    /**
     * 发送登录消息
     *
     * @see #onLogin()
     * @param context
     */
    public static void sendLogin(Context context) {
        Intent intent = new Intent(ACTION_LOGIN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送登出消息
     *
     * @see #onLogout()
     * @param context
     */
    public static void sendLogout(Context context) {
        Intent intent = new Intent(ACTION_LOGOUT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 登录后处理
     */
    public abstract void onLogin();

    /**
     * 登出后处理
     */
    public abstract void onLogout();

}
