/*
 * Adapts a Retrofit call to the app's Call interface. Asynchronous results are re-posted to the
 * main looper through one shared Handler and dropped if the owner has died by then. execute stays
 * synchronous on the caller's thread with no owner check. An owner may be an Activity, a support
 * or framework Fragment, or any other object including null, and other objects always count as
 * alive.
 */
package xyz.velrorix.android.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Callback;
import xyz.velrorix.android.api.Response;

/**
 * api.Call 的实现：包装 retrofit2.Call，回调在主线程执行
 */
public class VelroRixRealCall<T> implements Call<T> {

    /**
     * Static and bound to the main looper, so every instance posts through the same Handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final retrofit2.Call<T> call;

    public VelroRixRealCall(retrofit2.Call<T> call) {
        this.call = call;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        // A null owner passes isAlive, so the callback always runs.
        enqueue(null, callback);
    }

    @Override
    public void enqueueWithActivity(Activity activity, Callback<T> callback) {
        enqueue(activity, callback);
    }

    @Override
    public void enqueue(final Object owner, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(retrofit2.Call<T> c, final retrofit2.Response<T> response) {
                deliver(owner, new Runnable() {
                    @Override
                    public void run() {
                        // Each delivery wraps the raw Retrofit response in the app's Response, and
                        // passes this wrapper as the call rather than the inner Retrofit call.
                        callback.onResponse(VelroRixRealCall.this, new Response<T>(response));
                    }
                });
            }

            @Override
            public void onFailure(retrofit2.Call<T> c, final Throwable t) {
                deliver(owner, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(VelroRixRealCall.this, t);
                    }
                });
            }
        });
    }

    @Override
    public Response<T> execute() throws IOException {
        // Blocks the calling thread and lets IOException propagate. No main-thread hop takes
        // place.
        return new Response<T>(call.execute());
    }

    @Override
    public retrofit2.Call<T> getRequest() {
        return call;
    }

    private static void deliver(final Object owner, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when the result arrives, so an
                // Activity that starts finishing in between suppresses the callback.
                if (isAlive(owner)) {
                    runnable.run();
                }
            }
        });
    }

    private static boolean isAlive(Object owner) {
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            // An Activity is alive only while it is neither finishing nor destroyed.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        if (owner instanceof android.support.v4.app.Fragment) {
            // A Fragment counts as alive while it is attached to an activity.
            return ((android.support.v4.app.Fragment) owner).getActivity() != null;
        }
        if (owner instanceof android.app.Fragment) {
            return ((android.app.Fragment) owner).getActivity() != null;
        }
        return true;
    }
}
