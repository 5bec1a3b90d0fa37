/*
 * Mirrors the fragment lifecycle as thirteen single-method callback interfaces, each receiving the
 * FragmentManager that reported the event and the Fragment concerned, plus a Context, Bundle or
 * View where the stage supplies one. FragmentCallbackListener merges all thirteen so one object
 * can observe every stage, and EMPTY is a shared no-op implementation of it. FragmentDispatcher
 * implements the merged interface itself and fans each event out to registered listeners of the
 * same type.
 */
package xyz.velrorix.android.fragment.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class FragmentCallbacks {

    /**
     * 为没有实现全部接口的类设置空的实现
     */
    public static final FragmentCallbackListener EMPTY = new FragmentCallbackListener() {
        @Override
        public void onFragmentResumed(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {

        }

        @Override
        public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle savedInstanceState) {

        }

        @Override
        public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View v, Bundle savedInstanceState) {

        }

        @Override
        public void onFragmentStarted(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentPreAttached(FragmentManager manager, Fragment fragment, Context context) {

        }

        @Override
        public void onFragmentPreCreated(FragmentManager manager, Fragment fragment, Bundle savedInstanceState) {

        }

        @Override
        public void onFragmentActivityCreated(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager manager, Fragment fragment, Bundle outState) {

        }

        @Override
        public void onFragmentPaused(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentStopped(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {

        }

        @Override
        public void onFragmentDetached(FragmentManager manager, Fragment fragment) {

        }
    };

    /**
     * Adds no methods; an implementor must supply all thirteen, which lets FragmentDispatcher call
     * any stage on any registered listener without type checks.
     */
    public interface FragmentCallbackListener extends

            FragmentPreCreatedCallback,
            FragmentPreAttachedCallback,
            FragmentCreatedCallback,
            FragmentDestroyListener,
            FragmentDetachedCallback,
            FragmentActivityCreatedCallback,
            FragmentAttachedCallback,
            FragmentStartedCallback,
            FragmentSaveStateCallback,
            FragmentResumedCallback,
            FragmentViewCreatedCallback,
            FragmentPausedCallback,
            FragmentStoppedCallback {
    }

    /**
     * 创建之前执行
     */
    public interface FragmentPreCreatedCallback {
        /**
         * Takes the same parameters as onFragmentCreated, so a listener can tell the pre-creation
         * stage from the creation stage only by which method is called.
         */
        void onFragmentPreCreated(FragmentManager manager, Fragment fragment,
                                  Bundle savedInstanceState);
    }

    /**
     * 附着之前执行
     */
    public interface FragmentPreAttachedCallback {
        /**
         * Takes the same parameters as onFragmentAttached; the two stages differ only by method.
         */
        void onFragmentPreAttached(FragmentManager manager, Fragment fragment,
                                   Context context);
    }

    /**
     * 创建之后执行
     */
    public interface FragmentCreatedCallback {
        void onFragmentCreated(FragmentManager manager, Fragment fragment,
                               Bundle savedInstanceState);
    }

    /**
     * Fragment附着之后执行
     */
    public interface FragmentAttachedCallback {
        void onFragmentAttached(FragmentManager manager, Fragment fragment,
                                Context context);
    }


    /**
     * Fragment销毁时执行
     */
    public interface FragmentDestroyListener {
        /**
         * Unlike its siblings this interface is named a Listener rather than a Callback;
         * FragmentDispatcher also uses this stage to record which listeners to drop once the
         * fragment detaches.
         */
        void onFragmentDestroyed(FragmentManager manager, Fragment fragment);

    }

    /**
     * 同活动的创建
     */
    public interface FragmentActivityCreatedCallback {
        /**
         * Carries no Bundle, unlike the other creation stages, so a listener that needs saved
         * state must read it in onFragmentCreated or onFragmentViewCreated.
         */
        void onFragmentActivityCreated(FragmentManager manager, Fragment fragment);
    }

    /**
     * Fragment View创建后执行
     */
    public interface FragmentViewCreatedCallback {
        /**
         * Receives the fragment's created View as v together with the saved state, so listeners
         * can reach the view hierarchy at this stage.
         */
        void onFragmentViewCreated(FragmentManager manager, Fragment fragment,
                                   View v, Bundle savedInstanceState);
    }

    /**
     * Fragment分离时执行
     */
    public interface FragmentDetachedCallback {
        /**
         * In FragmentDispatcher, delivering this stage is also what removes listeners queued
         * during onFragmentDestroyed from further dispatch.
         */
        void onFragmentDetached(FragmentManager manager, Fragment fragment);
    }

    /**
     * Fragment活动
     */
    public interface FragmentStartedCallback {
        void onFragmentStarted(FragmentManager manager, Fragment fragment);
    }

    /**
     * Fragment停止
     */
    public interface FragmentStoppedCallback {
        void onFragmentStopped(FragmentManager manager, Fragment fragment);
    }

    /**
     * FragmentPause
     */
    public interface FragmentPausedCallback {
        void onFragmentPaused(FragmentManager manager, Fragment fragment);
    }

    /**
     * Fragment恢复
     */
    public interface FragmentResumedCallback {
        void onFragmentResumed(FragmentManager manager, Fragment fragment);
    }

    /**
     * Fragment保存状态
     */
    public interface FragmentSaveStateCallback {
        void onFragmentSaveInstanceState(FragmentManager manager, Fragment fragment,
                                         Bundle outState);

    }
}
