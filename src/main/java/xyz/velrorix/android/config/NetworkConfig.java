/*
 * Holds a shared limit for concurrent OkHttp requests.
 */
package xyz.velrorix.android.config;

public class NetworkConfig {
    /**
     * OkHttp Dispatcher 同时进行的最大请求数
     */
    public static final int MAX_REQUESTS = 64;
}
