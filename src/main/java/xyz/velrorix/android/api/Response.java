/*
 * Typed view over a raw Retrofit response.
 */
package xyz.velrorix.android.api;

/**
 * 对 retrofit2.Response 的包装
 */
public class Response<T> {

    private final retrofit2.Response<?> rawResponse;

    public Response(retrofit2.Response<?> rawResponse) {
        this.rawResponse = rawResponse;
    }

    @SuppressWarnings("unchecked")
    public T body() {
        // Unchecked cast: if T does not match the converted body's type, the ClassCastException
        // appears where the caller uses the value.
        return (T) rawResponse.body();
    }

    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    public retrofit2.Response<?> getRawResponse() {
        return rawResponse;
    }
}
