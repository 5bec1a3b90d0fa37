/*
 * Describes one failed request: the request itself plus either the retrofit response, for HTTP or
 * business failures, or the throwable, for request exceptions. getBizResponse and getMessage
 * derive readable details from these fields.
 */
package xyz.velrorix.android.network;

import okhttp3.Request;

public class ErrorInfo {

    private Request request;

    private retrofit2.Response response;

    private Throwable throwable;

    // 错误类型：1 HTTP请求失败，2 请求异常（如超时），3 业务错误
    private int type;

    private ErrorInfo(Request request, retrofit2.Response response, Throwable throwable, int type) {
        this.request = request;
        this.response = response;
        this.throwable = throwable;
        this.type = type;
    }

    public static ErrorInfo fromResponse(retrofit2.Response<?> response, int type) {
        // response must be non-null, since its raw request is read here.
        Request request = response.raw().request();
        return new ErrorInfo(request, response, null, type);
    }

    public static ErrorInfo fromFailure(Request request, Throwable t, int type) {
        return new ErrorInfo(request, null, t, type);
    }

    public retrofit2.Response getResponse() {
        return response;
    }

    public int getType() {
        return type;
    }

    public IResponse getBizResponse() {
        // Applies only to type 3 and converts the body again. A null body gives the error result
        // with ERROR_CODE.
        if (getType() == 3) {
            if (getResponse() != null) {
                return ResponseAdapter.INSTANCE.convert(getResponse().body());
            }
        }
        return null;
    }

    public String getMessage() {
        // Goes through ErrorMessageResolver's static resolver on every call.
        return ErrorMessageResolver.resolve(this);
    }
}
