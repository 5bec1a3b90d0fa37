/*
 * Builds one Retrofit client lazily from NetConfig and caches one service proxy for each interface
 * class.
 */
package xyz.velrorix.android.api;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 按 NetConfig 创建 Retrofit 服务接口；第一次 create 时才构建客户端，
 * 以便启动任务在此之前继续配置 OkHttp 构建器（如 TLS）
 */
public class ServiceFactory {

    private static Retrofit retrofit;
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        // Runs on every create, so a missing NetConfig throws each time; once the client is built
        // it is reused, and later changes to the NetConfig builders have no effect on it.
        Retrofit current = retrofit();
        Object cached = services.get(service);
        // The cache key is the interface class, so a proxy made once is returned on every later
        // call for that interface.
        if (cached == null) {
            cached = current.create(service);
            services.put(service, cached);
        }
        return (T) cached;
    }

    /**
     * synchronized so concurrent first calls build only one Retrofit.
     */
    private static synchronized Retrofit retrofit() {
        NetConfig config = NetConfig.getInstance();
        if (config == null) {
            throw new IllegalStateException("NetConfig is not set");
        }
        if (retrofit == null) {
            OkHttpClient.Builder okBuilder = config.getOkHttpBuilder();
            TimeoutsProvider provider = config.getTimeoutsProvider();
            // Timeouts apply only when both the provider and its result are non-null; in that case
            // all three Timeout values must be non-null.
            if (provider != null && provider.getTimeouts() != null) {
                Timeouts timeouts = provider.getTimeouts();
                okBuilder.connectTimeout(timeouts.getConnectTimeout().getValue(), timeouts.getConnectTimeout().getUnit())
                        .readTimeout(timeouts.getReadTimeout().getValue(), timeouts.getReadTimeout().getUnit())
                        .writeTimeout(timeouts.getWriteTimeout().getValue(), timeouts.getWriteTimeout().getUnit());
            }
            retrofit = config.getRetrofitBuilder().client(okBuilder.build()).build();
        }
        return retrofit;
    }
}
