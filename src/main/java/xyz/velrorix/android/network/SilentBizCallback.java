/*
 * BizCallback subclass whose business-success hook does nothing.
 */
package xyz.velrorix.android.network;

import android.content.Context;

/**
 * 不弹Toast的BizCallback，业务成功时默认不做处理
 */
public class SilentBizCallback<T> extends BizCallback<T> {

    /**
     * Installs a DefaultErrorHandler built on the context. The no-argument form leaves the handler
     * as BizCallback sets it.
     */
    public SilentBizCallback(Context context) {
        super();
        setErrorHandler(new DefaultErrorHandler(context));
    }

    public SilentBizCallback() {
        super();
    }

    @Override
    public void onBizSuccess(T data) {
    }
}
