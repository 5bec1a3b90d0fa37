/*
 * Lazily creates one OkHttpClient with 15-second connect and 20-second read and write timeouts,
 * shared by every caller.
 */
package xyz.velrorix.android.imageloader.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide 图片加载使用的 OkHttpClient
 */
public class OkHttpClientProvider {
    private static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        // Double-checked locking: the volatile field makes the built client visible to other
        // threads. The second check inside the lock stops two threads from both building a client.
        if (client == null) {
            synchronized (OkHttpClientProvider.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
