/*
 * Sends a chat partner's typing state inside the app: setTyping and clearTyping broadcast an
 * intent carrying the target id and a status string, and receivers register with
 * createIntentFilter and read the KEY_TARGET_ID and KEY_STATUS extras.
 */
package xyz.velrorix.android.util2;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天对方的状态: statusMap 记录进入了聊天页面的用户, 输入状态通过本地广播通知聊天页面
 */
public class UserStatusManager {
    public static final String ACTION_INPUT_STATUS = "action_input_status";
    public static final String KEY_TARGET_ID = "key_input_status_target_id";
    public static final String KEY_STATUS = "key_input_status";
    public static final String STATUS_INPUTING = "inputing";
    public static final String STATUS_NONE = "none";

    /**
     * Shared by all callers; ConcurrentHashMap allows updates from several threads but rejects
     * null keys and values.
     */
    public static final Map<String, Integer> statusMap = new ConcurrentHashMap<>();

    public static void setTyping(String targetId) {
        sendStatus(targetId, STATUS_INPUTING);
    }

    public static void clearTyping(String targetId) {
        sendStatus(targetId, STATUS_NONE);
    }

    private static void sendStatus(String targetId, String status) {
        Intent intent = new Intent(ACTION_INPUT_STATUS);
        intent.putExtra(KEY_TARGET_ID, targetId);
        intent.putExtra(KEY_STATUS, status);
        // LocalBroadcastManager delivers only to receivers registered in this process, later on
        // the main thread.
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_INPUT_STATUS);
    }
}
