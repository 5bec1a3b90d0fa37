/*
 * Mutable record of one call: the retrofit call, its response or failure, and its start and end
 * times. Setters return this for chaining. PendingCallPool stores these records, and
 * CallTransformer receives and returns them.
 */
package xyz.velrorix.android.network;

import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.api.Response;

public class CallParams<T> {
    private retrofit2.Call call;
    private Response<T> response;
    private Throwable throwable;
    /**
     * Milliseconds derived from System.nanoTime. They are meaningful only as a difference, endTime
     * minus startTime, not as wall-clock time.
     */
    private long startTime;
    private long endTime;

    public retrofit2.Call getCall() {
        return call;
    }

    public CallParams<T> setCall(retrofit2.Call call) {
        this.call = call;
        return this;
    }

    public Response<T> getResponse() {
        return response;
    }

    public CallParams<T> setResponse(Response<T> res) {
        this.response = res;
        return this;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public CallParams<T> setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public void markStart() {
        // nanoTime is monotonic, so the difference stays correct even if the clock changes. Both
        // times stay 0 until marked.
        startTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    public void markEnd() {
        endTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    @Override
    public String toString() {
        return "CallParams{" +
                "call=" + call +
                ", response=" + response +
                ", throwable=" + throwable +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
