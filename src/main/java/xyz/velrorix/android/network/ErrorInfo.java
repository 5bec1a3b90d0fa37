package xyz.velrorix.android.network;

import okhttp3.ab;

public class ErrorInfo {

    private ab request;

    private b.r response;

    private Throwable throwable;

    // 错误类型：1 HTTP请求失败，2 请求异常（如超时），3 业务错误
    private int type;

    private ErrorInfo(ab request, b.r response, Throwable throwable, int type) {
        this.request = request;
        this.response = response;
        this.throwable = throwable;
        this.type = type;
    }

    public static ErrorInfo fromResponse(b.r<?> response, int type) {
        ab request = response.a().a();
        ErrorInfo info = new ErrorInfo(request, response, null, type);
        return info;
    }

    public static ErrorInfo fromFailure(ab request, Throwable t, int type) {
        ErrorInfo info = new ErrorInfo(request, null, t, type);
        return info;
    }

    public b.r getResponse() {
        return response;
    }

    public int getType() {
        return type;
    }

    public IResponse getBizResponse() {
        if (getType() == 3) {
            if (getResponse() != null) {
                return ResponseAdapter.INSTANCE.convert(getResponse().e());
            }
        }
        return null;
    }

    public String getMessage() {
        return ErrorMessageResolver.resolve(this);
    }
}
