/*
 * Dispatches errors by type. Type 1 (HTTP failure) goes to the network handler, type 2 (request
 * exception such as a timeout) goes to the timeout handler, and every other type returns false.
 * Both default handlers return false, so no error is consumed unless a subclass replaces the
 * fields or overrides the protected methods.
 */
package xyz.velrorix.android.network;

import android.content.Context;

public class DefaultErrorHandler implements ErrorHandler {

    //错误场景匹配
    protected ErrorHandler timeoutHandler;
    protected ErrorHandler networkErrorHandler;

    protected Context       context;

    public DefaultErrorHandler(Context context) {
        this.context = context;

        // Subclasses may assign other handlers to these protected fields after calling this
        // constructor.
        timeoutHandler = //超时请求的处理逻辑
            new ErrorHandler() {
                @Override
                public boolean handle(ErrorInfo errorInfo) {
                    return false;
                }
            };

        networkErrorHandler =  //网络错误的处理逻辑
            new ErrorHandler() {
                @Override
                public boolean handle(ErrorInfo errorInfo) {
                    return false;
                }
            };
    }

    @Override
    public boolean handle(ErrorInfo errorInfo) {


        int type = errorInfo.getType();


        // Type 3, the business error, falls to the final false.
        if (type == 1) {
            //针对网络异常的处理
            return handleNetworkError(errorInfo);
        } else if (type == 2) {
            //针对超时请求的处理
            return handleTimeout(errorInfo);
        }
        return false;
    }

    protected boolean handleTimeout(ErrorInfo errorInfo) {
        return timeoutHandler.handle(errorInfo);
    }

    protected boolean handleNetworkError(ErrorInfo errorInfo) {
        return networkErrorHandler.handle(errorInfo);
    }

}
