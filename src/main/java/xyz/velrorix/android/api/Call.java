/*
 * Handle for one service request that wraps a retrofit2.Call and runs either asynchronously with a
 * Callback or blocking through execute.
 */
package xyz.velrorix.android.api;

import android.app.Activity;

import java.io.IOException;

/**
 * 接口调用：每个Service方法的返回值
 */
public interface Call<T> {

    void enqueue(Callback<T> callback);

    /**
     * owner 为 Activity、Fragment 或 Context；owner 已销毁时不再回调
     */
    void enqueue(Object owner, Callback<T> callback);

    void enqueueWithActivity(Activity activity, Callback<T> callback);

    /**
     * Blocks the calling thread; an I/O failure surfaces as IOException.
     */
    Response<T> execute() throws IOException;

    retrofit2.Call<T> getRequest();
}
