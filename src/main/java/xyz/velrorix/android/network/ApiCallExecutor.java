package xyz.velrorix.android.network;

import io.a.e_2;
import io.a.h.a_2;

import java.util.concurrent.Callable;

import okhttp3.ab;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.service.request.JsonResult;
import xyz.velrorix.android.util2.ExecutorHolder;

public class ApiCallExecutor {

    public static <T> e_2<Response<T>> execute(final Call<T> call) {
        return execute(call, true);
    }

    public static <T> e_2<Response<T>> execute(final Call<T> call, final boolean rethrowErrors) {
        return e_2.b(new Callable<Response<T>>() {
            @Override
            public Response<T> call() throws Exception {
                Response<T> response;
                try {
                    response = call.execute2();

                    if (!response.isSuccessful()) {
                        ErrorInfo info = ErrorInfo.fromResponse(
                                response.getRawResponse(), 1);
                        throw new ApiException(info);
                    }

                    IResponse res = ResponseAdapter.INSTANCE.convert(response.body());

                    if (!res.isSuccess()) {
                        //将业务逻辑返回值封装成错误消息来处理
                        ErrorInfo info = ErrorInfo.fromResponse(
                                response.getRawResponse(), 3);
                        throw new ApiException(info);
                    }
                } catch (Exception e) {
                    if (rethrowErrors) {
                        if (e instanceof ApiException) {
                            throw e;
                        } else {
                            throw new ApiException(e, call.getRequest().a());
                        }
                    } else {
                        return new Response<T>(((b.r) null).a(new JsonResult()));
                    }
                }
                return response;
            }
        }).b(a_2.a(ExecutorHolder.getExecutor()));

    }


    public static class ApiException extends Exception {
        private ab request;

        private ErrorInfo responseError;
        public boolean isResponseError() {
            return responseError != null;
        }

        public ErrorInfo getResponseError() {
            return responseError;
        }

        public void setResponseError(ErrorInfo responseError) {
            this.responseError = responseError;
        }

        public ApiException(ErrorInfo responseError) {
            this.responseError = responseError;
        }

        public ApiException(Throwable cause, ab request) {
            super(cause);
            this.request = request;
        }

        public ab getRequest() {
            return request;
        }

        public void setRequest(ab request) {
            this.request = request;
        }
    }
}
