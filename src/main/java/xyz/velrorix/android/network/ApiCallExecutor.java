/*
 * Wraps a call in an Observable that executes it on the common executor and checks it at two
 * levels. The first level is the HTTP status; the second is the business result in the body, read
 * through ResponseAdapter. With rethrowErrors true, any failure surfaces as an ApiException. With
 * rethrowErrors false, every failure is swallowed and replaced by a successful response wrapping
 * an empty JsonResult.
 */
package xyz.velrorix.android.network;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import okhttp3.Request;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.service.request.JsonResult;
import xyz.velrorix.android.util2.ExecutorHolder;

public class ApiCallExecutor {

    /**
     * Defaults to rethrowing errors.
     */
    public static <T> Observable<Response<T>> execute(final Call<T> call) {
        return execute(call, true);
    }

    public static <T> Observable<Response<T>> execute(final Call<T> call, final boolean rethrowErrors) {
        // fromCallable executes the call again on each subscription, when the subscription
        // happens.
        return Observable.fromCallable(new Callable<Response<T>>() {
            @Override
            public Response<T> call() throws Exception {
                Response<T> response;
                try {
                    response = call.execute();

                    // Error type 1 means the HTTP status is outside 2xx.
                    if (!response.isSuccessful()) {
                        ErrorInfo info = ErrorInfo.fromResponse(
                                response.getRawResponse(), 1);
                        throw new ApiException(info);
                    }

                    // A null body converts to the error result, so a 2xx with an empty body fails
                    // here as type 3. A body that does not implement IResponse counts as success.
                    IResponse res = ResponseAdapter.INSTANCE.convert(response.body());

                    if (!res.isSuccess()) {
                        //将业务逻辑返回值封装成错误消息来处理
                        ErrorInfo info = ErrorInfo.fromResponse(
                                response.getRawResponse(), 3);
                        throw new ApiException(info);
                    }
                } catch (Exception e) {
                    // The catch also receives the type 1 and type 3 ApiExceptions thrown above, so
                    // rethrowErrors governs those too.
                    if (rethrowErrors) {
                        if (e instanceof ApiException) {
                            // It already carries its ErrorInfo, so it is rethrown unchanged.
                            throw e;
                        } else {
                            // Other exceptions, such as IOException, are wrapped with the request
                            // and no ErrorInfo, so isResponseError returns false for them.
                            throw new ApiException(e, call.getRequest().request());
                        }
                    } else {
                        // The body here is a JsonResult whatever T is.
                        return new Response<T>(retrofit2.Response.success(new JsonResult()));
                    }
                }
                return response;
            }
        }).subscribeOn(Schedulers.from(ExecutorHolder.getCommonExecutor()));

    }


    /**
     * Carries either an ErrorInfo, for HTTP or business failure, or a cause plus the request, for
     * an exception during execute.
     */
    public static class ApiException extends Exception {
        private Request request;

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

        public ApiException(Throwable cause, Request request) {
            super(cause);
            this.request = request;
        }

        public Request getRequest() {
            return request;
        }

        public void setRequest(Request request) {
            this.request = request;
        }
    }
}
