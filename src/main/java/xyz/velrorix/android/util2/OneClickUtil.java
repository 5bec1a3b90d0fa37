/*
 * Each instance remembers its last accepted click; another click less than 1000 ms later is
 * reported as repeated, logged under the instance's tag, and leaves that time unchanged.
 */
package xyz.velrorix.android.util2;

/**
 * 防止短时间内重复点击
 */
public class OneClickUtil {
    private static final long MIN_CLICK_INTERVAL = 1000L;

    private final String tag;
    private long lastClickTime;

    public OneClickUtil(String tag) {
        this.tag = tag;
    }

    public boolean isRepeatedClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            LogUtils.debug(tag, "repeated click");
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
