/*
 * Process-wide map from each in-flight VelroRixRealCall to its CallParams. It is a
 * ConcurrentHashMap so calls on different threads can add and remove entries. Keys match by
 * VelroRixRealCall's equals and hashCode.
 */
package xyz.velrorix.android.network;

import java.util.concurrent.ConcurrentHashMap;

public class PendingCallPool {

    private static PendingCallPool INSTANCE = new PendingCallPool();

    private ConcurrentHashMap<VelroRixRealCall, CallParams> pendingCalls = new ConcurrentHashMap<>();

    public static PendingCallPool getInstance() {
        return INSTANCE;
    }

    public void addPendingCall(VelroRixRealCall call, CallParams params) {
        pendingCalls.put(call, params);
    }

    /**
     * Returns null if the call is not in the pool.
     */
    public CallParams removePendingCall(VelroRixRealCall call) {
        return pendingCalls.remove(call);
    }

    public int getPendingCount() {
        // A snapshot count that can change at once when other threads add or remove calls.
        return pendingCalls.size();
    }

    @Override
    public String toString() {
        return "CallPendingPool{" +
                "pendingAsyncCallMap=" + pendingCalls +
                '}';
    }
}
