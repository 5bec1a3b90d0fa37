/*
 * Collects FragmentCallbackListener instances, each with a FragmentPredicate, and relays
 * support-library fragment lifecycle events to them. install hooks Activity creation so that every
 * FragmentActivity's FragmentManager gets a ForwardingCallbacks, which turns framework callbacks
 * into calls on this dispatcher's FragmentCallbackListener methods; each of those asks
 * findMatchingCallbacks for the listeners whose predicate accepts the fragment and calls them in
 * turn. On destruction, listeners whose predicate rejects the fragment are queued in
 * retainedCallbacks, and on detachment they are removed from callbackMap. ManagerRegistration
 * reuses the same dispatch for one FragmentManager instead of all activities.
 */
package xyz.velrorix.android.fragment.dispatch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import xyz.velrorix.android.fragment.callback.ActivityCallbacks.ActivityCreatedCallback;
import xyz.velrorix.android.fragment.callback.FragmentCallbackMarker;
import xyz.velrorix.android.fragment.callback.FragmentCallbacks.FragmentCallbackListener;
import xyz.velrorix.android.fragment.callback.FragmentPredicate;

public class FragmentDispatcher implements FragmentCallbackListener, FragmentCallbackMarker {
    /**
     * Created eagerly with the class, so getInstance never returns null; other instances such as
     * ManagerRegistration keep their own separate listener maps.
     */
    private static FragmentDispatcher instance = new FragmentDispatcher();
    /**
     * Holds what the activity-hook chain in install returned; while it is non-null, install skips
     * building that hook again.
     */
    private FragmentCallbackMarker delegate;
    private ForwardingCallbacks     activityCallbacks;
    /**
     * Keyed by listener, so registering the same listener again replaces its predicate instead of
     * adding a second entry, and HashMap iteration leaves the order in which listeners are called
     * unspecified.
     */
    private HashMap<FragmentCallbackListener, FragmentPredicate<? super Fragment>> callbackMap
                                    = new HashMap<>();
    /**
     * Weak keys let an entry disappear once its Fragment is no longer strongly reachable, so lists
     * queued for a destroyed fragment do not keep that fragment alive.
     */
    private WeakHashMap<Fragment, List<FragmentCallbackListener>> retainedCallbacks
                                    = new WeakHashMap<>();

    public static FragmentDispatcher getInstance() {
        return instance;
    }

    /**
     * The predicate must be non-null, because every dispatch calls accepts on every entry; with
     * ACCEPT_ALL the listener sees all fragments and, since that predicate never rejects, is never
     * dropped on detachment.
     */
    void register(FragmentCallbackListener callbacks,
                  FragmentPredicate<? super Fragment> predicate) {
        callbackMap.put(callbacks, predicate);
    }

    public FragmentCallbackMarker install() {
        if (delegate == null) {
            delegate = new ActivityDispatcher()
                    .registration()
                    .addCreatedCallback(new ActivityCreatedCallback() {
                        @Override
                        public void onActivityCreated(Activity activity,
                                                      Bundle state) {
                            // Only FragmentActivity exposes getSupportFragmentManager, so plain
                            // activities are ignored.
                            if (!(activity instanceof FragmentActivity))
                                return;
                            // One ForwardingCallbacks targeting this dispatcher is created lazily
                            // and shared by every activity's manager.
                            if (activityCallbacks == null)
                                activityCallbacks = new ForwardingCallbacks(FragmentDispatcher.this);
                            //参数true表示递归监听子Fragment
                            ((FragmentActivity) activity).getSupportFragmentManager()
                                    .registerFragmentLifecycleCallbacks(activityCallbacks, true);
                        }
                    })
                    .install();
        }
        // Returns this dispatcher as the marker rather than delegate, so callers get the same
        // object whether or not the hook was already installed.
        return this;
    }
    //返回接受该Fragment的回调
    private List<FragmentCallbackListener> findMatchingCallbacks(FragmentManager manager, Fragment fragment) {
        List<FragmentCallbackListener> result = new ArrayList<>();
        //Entry表示的是一个键值对
        for (Map.Entry<FragmentCallbackListener, FragmentPredicate<? super Fragment>> entry :
                callbackMap.entrySet()) {
            // step-0：判断是不是这个机制接受的Fragment
                if(entry.getValue().accepts(fragment)){
                result.add(entry.getKey());
            }
        }
        return result;
    }
    /**
     * Collects listeners whose predicate rejects the fragment; a listener appears both here and in
     * the matching list if its predicate answers true to both questions.
     */
    private List<FragmentCallbackListener> findDetachingCallbacks(Fragment fragment) {
        List<FragmentCallbackListener> result = new ArrayList<>();
        for (Map.Entry<FragmentCallbackListener, FragmentPredicate<? super Fragment>> entry :
                callbackMap.entrySet()) {

            if (entry.getValue().rejects(fragment)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }


    @Override
    public void onFragmentAttached(FragmentManager manager,
                                   Fragment fragment, Context context) {
        // Each stage method follows this pattern: compute the accepting listeners for this
        // fragment and call the same stage on each, so predicates are re-evaluated on every event
        // rather than cached.
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentAttached(manager, fragment, context);
        }
    }

    @Override
    public void onFragmentPreAttached(FragmentManager manager,
                                      Fragment fragment, Context context) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentPreAttached(manager, fragment, context);
        }
    }

    @Override
    public void onFragmentCreated(FragmentManager manager,
                                  Fragment fragment, Bundle savedInstanceState) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentCreated(manager, fragment, savedInstanceState);
        }
    }

    @Override
    public void onFragmentPreCreated(FragmentManager manager,
                                     Fragment fragment, Bundle savedInstanceState) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentPreCreated(manager, fragment, savedInstanceState);
        }
    }

    @Override
    public void onFragmentViewCreated(FragmentManager manager,
                                      Fragment fragment, View view,
                                      Bundle savedInstanceState) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentViewCreated(manager, fragment, view, savedInstanceState);
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentResumed(manager, fragment);
        }
    }

    @Override
    public void onFragmentStarted(FragmentManager manager, Fragment fragment) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentStarted(manager, fragment);
        }
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager manager, Fragment fragment) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentActivityCreated(manager, fragment);
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager manager, Fragment fragment) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentPaused(manager, fragment);
        }
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager manager,
                                            Fragment fragment, Bundle outState) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentSaveInstanceState(manager, fragment, outState);
        }
    }

    @Override
    public void onFragmentStopped(FragmentManager manager, Fragment fragment) {
        for (FragmentCallbackListener callbacks : findMatchingCallbacks(manager, fragment)) {
            callbacks.onFragmentStopped(manager, fragment);
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager manager,
                                    Fragment fragment) {
        for (FragmentCallbackListener callback : findMatchingCallbacks(manager, fragment)) {
            callback.onFragmentDestroyed(manager, fragment);
        }
        // Rejecting listeners are appended to any list already stored for this fragment. Example:
        // a listener whose predicate accepts fragment A and rejects fragment B is queued when B is
        // destroyed and, once B detaches, stops receiving A's events too.
        List<FragmentCallbackListener> listListener = retainedCallbacks.get(fragment);
        if (listListener == null) {
            listListener = new ArrayList<>();
        }
        listListener.addAll(findDetachingCallbacks(fragment));
        retainedCallbacks.put(fragment, listListener);
    }

    @Override
    public void onFragmentDetached(FragmentManager manager,
                                   Fragment fragment) {
        for (FragmentCallbackListener callback : findMatchingCallbacks(manager, fragment)) {
            callback.onFragmentDetached(manager, fragment);
        }
        // Nothing was queued if this fragment was never destroyed through this dispatcher, and
        // detachment then only notifies.
        List<FragmentCallbackListener> listListener = retainedCallbacks.get(fragment);
        if (listListener == null) {
            return;
        }
        // Removal runs after the notification loop, so queued listeners that also accept this
        // fragment still receive its detach event; afterwards they are gone for every fragment.
        for (FragmentCallbackListener listener : listListener) {
            callbackMap.remove(listener);
        }
    }



    /**
     * Inherits all the dispatch logic but keeps its own listener map and retained lists, and
     * install attaches it to one given FragmentManager instead of hooking activity creation.
     */
    static class ManagerRegistration extends FragmentDispatcher {
        private           FragmentManager  fragmentManager;
        /**
         * Passed as the recursive flag of registerFragmentLifecycleCallbacks, so true also reports
         * events of child fragments under this manager.
         */
        private           boolean retain;
        private           ForwardingCallbacks activityCallback;
        @Override
        public FragmentCallbackMarker install() {
            return this.registerCallback();
        }

        public ManagerRegistration(FragmentManager fragmentManager,
                                   boolean retain) {
            this.fragmentManager = fragmentManager;
            this.retain = retain;
        }


        /**
         * Creates the forwarding object once and registers it with the manager on each call.
         */
        public ManagerRegistration registerCallback() {
            if (activityCallback == null) {
                activityCallback = new ForwardingCallbacks(this);
            }
            fragmentManager.registerFragmentLifecycleCallbacks(activityCallback, retain);
            return this;
        }
    }

    /**
     * Adapts FragmentManager.FragmentLifecycleCallbacks to FragmentCallbackListener: each override
     * first runs the base implementation and then calls a method on target.
     */
    private static class ForwardingCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        private FragmentCallbackListener target;

        public ForwardingCallbacks(FragmentCallbackListener target) {
            this.target = target;
        }

        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f,
                                             Context context) {
            super.onFragmentPreAttached(fm, f, context);
            target.onFragmentAttached(fm, f, context);
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f,
                                               Context context) {
            super.onFragmentAttached(fm, f, context);
            target.onFragmentPreAttached(fm, f, context);
        }

        /**
         * Created, view-created, save-state, destroyed and detached events reach the target under
         * the same stage name.
         */
        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f,
                                                 Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);
            target.onFragmentCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f,
                                                Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            target.onFragmentPreCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f,
                                                      View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v , savedInstanceState);
            target.onFragmentViewCreated(fm, f, v, savedInstanceState);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            super.onFragmentStarted(fm, f);
            target.onFragmentResumed(fm, f);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
            target.onFragmentStarted(fm, f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            super.onFragmentPaused(fm, f);
            target.onFragmentActivityCreated(fm, f);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            super.onFragmentStopped(fm, f);
            target.onFragmentPaused(fm, f);
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f,
                                                 Bundle outState) {
            super.onFragmentSaveInstanceState(fm, f, outState);
            target.onFragmentSaveInstanceState(fm, f, outState);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            target.onFragmentStopped(fm, f);
        }

        /**
         * Forwarding destroyed and detached under their own names is what lets the dispatcher
         * queue listeners at destruction and remove them at detachment.
         */
        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
            target.onFragmentDestroyed(fm, f);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            super.onFragmentDetached(fm, f);
            target.onFragmentDetached(fm, f);
        }
    }
}
