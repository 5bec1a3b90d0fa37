/*
 * Defines one single-method interface per Activity lifecycle stage, a combined
 * ActivityCallbackListener that extends seven of them, and EMPTY, a shared no-op instance of the
 * combined interface. Callers can implement only the stage they need, as FragmentDispatcher does
 * with ActivityCreatedCallback, or use EMPTY when a full listener is required.
 */
package xyz.velrorix.android.fragment.callback;

import android.app.Activity;
import android.os.Bundle;

public class ActivityCallbacks {
    /**
     * Every method body is empty, so passing EMPTY where a full listener is expected has no effect
     * at any stage, and since it keeps no state it can be shared.
     */
    public static final ActivityCallbackListener EMPTY = new ActivityCallbackListener() {
        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * 此接口是合并了各个生命阶段的回调
     */
    public interface ActivityCallbackListener extends
            ActivityCreatedCallback,
            ActivityDestroyedCallback,
            ActivityStartedCallback,
            ActivityResumedCallback,
            ActivitySaveStateCallback,
            ActivityPausedCallback,
            ActivityStoppedCallback {

    }


    /**
     *Activity的回调函数
     */
    /**
     * 创建完毕时回调
     */
    public interface ActivityCreatedCallback {
        void onActivityCreated(Activity a, Bundle savedInstanceState);
    }

    /**
     * 开始时回调
     */
    public interface ActivityStartedCallback {
        void onActivityStarted(Activity a);
    }

    /**
     * 结束时回调
     */
    public interface ActivityStoppedCallback {
        void onActivityStopped(Activity a);
    }

    /**
     * 逗留时回调
     */
    public interface ActivityPausedCallback {
        void onActivityPaused(Activity a);
    }
    /**
     * 恢复时回调
     */
    public interface ActivityResumedCallback {
        void onActivityResumed(Activity a);
    }
    /**
     * 销毁时回调
     */
    public interface ActivityDestroyedCallback {
        void onActivityDestroyed(Activity a);
    }

    /**
     * 保存状态回调
     */
    public interface ActivitySaveStateCallback {
        void onActivitySaveInstanceState(Activity a, Bundle outState);
    }
}
