package xyz.velrorix.android.network;

import android.content.Context;

/**
 * 不弹Toast的BizCallback，业务成功时默认不做处理
 */
public class BizCallback2<T> extends BizCallback<T> {

    public BizCallback2(Context context) {
        super();
        setErrorHandler(new DefaultErrorHandler(context));
    }

    public BizCallback2() {
        super();
    }

    @Override
    public void onBizSuccess(T data) {
    }
}
