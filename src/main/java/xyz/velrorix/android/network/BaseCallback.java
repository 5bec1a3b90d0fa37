/*
 * Base callback that routes the outcome of a call. Non-2xx responses become type-1 ErrorInfo, and
 * transport failures become type-2 ErrorInfo. Each error passes through interceptError before
 * onError, which hands it to the error handler. onResponse and onFailure are final, so subclasses
 * customise behaviour only through the hooks. onComplete runs first, before any result hook.
 */
package xyz.velrorix.android.network;

import android.content.Context;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Callback;
import xyz.velrorix.android.api.Response;

public abstract class BaseCallback<T> implements Callback<T> {

    /**
     * Null when the no-argument constructor is used; errors are then seen only by overriding
     * onError.
     */
    protected ErrorHandler errorHandler;

    public BaseCallback(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public BaseCallback(Context context) {
        // The Context overload wires in a DefaultErrorHandler.
        this(new DefaultErrorHandler(context));
    }

    public BaseCallback() {
    }

    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * 收到服务器响应时调用，不论该响应是否业务错误或HTTP失败
     */
    public void onNetworkResponse(Call<T> call, Response<T> response) {
    }

    /**
     * 网络请求成功时调用，不论业务是否返回成功
     */
    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * 最终调用的error处理函数，默认交给errorHandler处理。
     * 可以override {@link #interceptError(ErrorInfo)} 在发现自定义错误时中断Error处理流程。
     */
    public void onError(Call<T> call, ErrorInfo errorInfo) {
        if (errorHandler != null) {
            //返回true表示消耗此次错误
            errorHandler.handle(errorInfo);
        }
    }

    /**
     * 判断是否需要中断错误处理流程，默认返回false，表示不拦截错误
     */
    public boolean interceptError(ErrorInfo errorInfo) {
        return false;
    }

    /**
     * 请求结束时调用，不论成功或失败
     */
    public void onComplete(Call<T> call) {
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Runs before the result is handled, so it cannot tell whether onSuccess or onError will
        // follow.
        onComplete(call);

        onNetworkResponse(call, response);

        if (response.isSuccessful()) {
            //请求成功，进入处理逻辑
            onSuccess(call, response);
        } else {
            //请求失败，生成网络错误信息并处理
            ErrorInfo errorInfo = ErrorInfo.fromResponse(response.getRawResponse(), 1);
            // Returning true from interceptError skips onError entirely, including the handler.
            if (!interceptError(errorInfo)) {
                onError(call, errorInfo);
            }
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onComplete(call);

        // Type 2 covers failures with no response at all, such as timeouts or IO errors.
        ErrorInfo errorInfo = ErrorInfo.fromFailure(call.getRequest().request(), t, 2);
        if (!interceptError(errorInfo)) {
            onError(call, errorInfo);
        }
    }
}
