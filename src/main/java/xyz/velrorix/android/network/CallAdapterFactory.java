package xyz.velrorix.android.network;

import b.s;

import io.a.e_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.Response;

public class CallAdapterFactory extends b.c_2.a_2 {
    @Override
    public b.c_2<?,?> a(Type returnType, Annotation[] annotations, s retrofit) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "Call must have generic type (e.g., Call<ResponseBody>)");
        }
        Class<?> returnRawType = a(returnType);
        Type responseType = a(0, (ParameterizedType) returnType);

        if (returnRawType == Call.class) {
            return new ApiCallAdapter(responseType);
        }
        if (returnRawType == e_2.class && responseType instanceof ParameterizedType
               && a(responseType) == Response.class) {
            Type bodyType = a(0, (ParameterizedType)responseType);
            return new SingleCallAdapter(bodyType);
        }
        return null;
    }

    private static class SingleCallAdapter implements b.c_2 {
        private Type responseType;

        public SingleCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type a() {
            return responseType;
        }

        @Override
        public Object a(b.b_2 call) {
            return toSingle(call);
        }

        public e_2<Response<Object>> toSingle(b.b_2<Object> call) {
            return ApiCallExecutor.execute(new VelroRixRealCall<>(call));
        }
    }

    private static class ApiCallAdapter implements b.c_2 {
        private Type responseType;
        public ApiCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type a() {
            return responseType;
        }

        @Override
        public Object a(b.b_2 call) {
            return toApiCall(call);
        }

        public Call<?> toApiCall(b.b_2<Object> call) {
            return new VelroRixRealCall<>(call);
        }
    }
}
