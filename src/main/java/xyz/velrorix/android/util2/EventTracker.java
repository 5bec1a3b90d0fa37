/*
 * Gives feedback on user actions: vibrate pulses the vibrator for 30 ms through the application
 * context from AppContextHolder, and each track method writes a fixed event name to the debug log
 * under one tag.
 */
package xyz.velrorix.android.util2;

import android.content.Context;
import android.os.Vibrator;

/**
 * 用户操作的反馈与记录
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    /**
     * 下拉刷新时短震动
     */
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator, or a null service, get no feedback and no error.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30L);
        }
    }

    public static void trackLikeClick() {
        LogUtils.debug(TAG, "like_click");
    }

    public static void trackPageSelected() {
        LogUtils.debug(TAG, "page_selected");
    }
}
