/*
 * Adds a business-level check on top of BaseCallback. A 2xx whose body converts to an unsuccessful
 * IResponse becomes a type-3 error, and only successful bodies reach onBizSuccess. The Context
 * constructor reports errors as toasts.
 */
package xyz.velrorix.android.network;

import android.content.Context;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;

public abstract class BizCallback<T> extends BaseCallback<T> {
    private Context context;

    public BizCallback(Context context) {
        super(new ToastErrorHandler(context));
        this.context = context;
    }

    public BizCallback() {
        super();
    }

    @Override
    public boolean interceptError(ErrorInfo errorInfo) {
        return super.interceptError(errorInfo);
    }

    /**
     * 回调的重载，不能重写这个方法
     */
    @Override
    public final void onSuccess(Call<T> call, Response<T> response) {
        // A null body converts to the error result and takes the error path. A body that is not an
        // IResponse counts as success.
        IResponse res = ResponseAdapter.INSTANCE.convert(response.body());
        if (!res.isSuccess()) {
            //将业务逻辑返回值封装成错误消息来处理
            ErrorInfo errorInfo = ErrorInfo.fromResponse(response.getRawResponse(), 3);
            if (!interceptError(errorInfo)) {
                onError(call, errorInfo);
            }
        } else {
            // Receives the raw body, which need not implement IResponse.
            onBizSuccess(response.body());
        }
    }

    public abstract void onBizSuccess(T data);


}
