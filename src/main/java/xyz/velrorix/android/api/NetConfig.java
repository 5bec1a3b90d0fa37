/*
 * Holds the Retrofit and OkHttp builders and an optional timeouts source in one process-wide
 * instance that ServiceFactory reads.
 */
package xyz.velrorix.android.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 网络配置：Retrofit 与 OkHttp 的构建器，以及超时配置来源
 */
public class NetConfig {

    /**
     * volatile so a config set on one thread is seen by ServiceFactory on another; it must be set
     * before the first create, or create throws.
     */
    private static volatile NetConfig instance;

    private final Retrofit.Builder retrofitBuilder;
    private final OkHttpClient.Builder okHttpBuilder;
    private TimeoutsProvider timeoutsProvider;

    public NetConfig(Retrofit.Builder retrofitBuilder, OkHttpClient.Builder okHttpBuilder) {
        this.retrofitBuilder = retrofitBuilder;
        this.okHttpBuilder = okHttpBuilder;
    }

    /**
     * Returns this for chaining; the provider counts only if it is set before ServiceFactory
     * builds its client.
     */
    public NetConfig withConfigProvider(TimeoutsProvider provider) {
        this.timeoutsProvider = provider;
        return this;
    }

    public static void setInstance(NetConfig config) {
        instance = config;
    }

    public static NetConfig getInstance() {
        return instance;
    }

    public Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    public OkHttpClient.Builder getOkHttpBuilder() {
        return okHttpBuilder;
    }

    public TimeoutsProvider getTimeoutsProvider() {
        return timeoutsProvider;
    }
}
