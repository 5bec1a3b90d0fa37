/*
 * Retrofit adapter factory for two return shapes. An api-package Call<T> is wrapped as a
 * VelroRixRealCall. An Observable<Response<T>> is executed through ApiCallExecutor with errors
 * rethrown. Other parameterized return types yield null, and a non-parameterized return type
 * throws.
 */
package xyz.velrorix.android.network;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;

public class CallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?,?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A raw type such as a bare Call carries no body type to adapt.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "Call must have generic type (e.g., Call<ResponseBody>)");
        }
        Class<?> returnRawType = getRawType(returnType);
        // For Call<User> this is User; for Observable<Response<User>> it is Response<User>.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        // Compares against the api-package Call, not retrofit2.Call.
        if (returnRawType == Call.class) {
            return new ApiCallAdapter(responseType);
        }
        // Observable<User> does not match and falls through to null.
        if (returnRawType == Observable.class && responseType instanceof ParameterizedType
               && getRawType(responseType) == Response.class) {
            // Unwraps one more level, so Observable<Response<User>> gives User, the type the body
            // is converted into.
            Type bodyType = getParameterUpperBound(0, (ParameterizedType)responseType);
            return new SingleCallAdapter(bodyType);
        }
        // Null tells Retrofit to consult the next registered factory.
        return null;
    }

    private static class SingleCallAdapter implements CallAdapter {
        private Type responseType;

        public SingleCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Object adapt(retrofit2.Call call) {
            return toSingle(call);
        }

        public Observable<Response<Object>> toSingle(retrofit2.Call<Object> call) {
            // Uses the one-argument execute, so errors are rethrown.
            return ApiCallExecutor.execute(new VelroRixRealCall<>(call));
        }
    }

    private static class ApiCallAdapter implements CallAdapter {
        private Type responseType;
        public ApiCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Object adapt(retrofit2.Call call) {
            return toApiCall(call);
        }

        public Call<?> toApiCall(retrofit2.Call<Object> call) {
            return new VelroRixRealCall<>(call);
        }
    }
}
