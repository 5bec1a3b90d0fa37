/*
 * Startup step that builds the app's HTTP stack and then checks the server. configureHttpClient
 * assembles an OkHttp builder and a Retrofit builder and publishes them as the NetConfig instance.
 * setupTlsAndPing then reads that builder back from NetConfig, so it must run second. It installs
 * a TLS socket factory based on the platform's default trust store and fires a background POST to
 * the gateway root.
 */
package xyz.velrorix.android.startup;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.NetConfig;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.config.NetworkConfig;
import xyz.velrorix.android.data.EmptyTransformerSet;
import xyz.velrorix.android.network.AuthInterceptor;
import xyz.velrorix.android.network.CallAdapterFactory;
import xyz.velrorix.android.network.TransformerRegistry;
import xyz.velrorix.android.service.request.EmptyRequest;
import xyz.velrorix.android.service.request.JsonResult;
import xyz.velrorix.android.util2.AppConfigProvider;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.ExecutorHolder;
import xyz.velrorix.android.util2.GatewayConfig;

public class NetworkInitTask implements StartupTask {

    @Override
    public void run() {
        skipSetup();
        configureHttpClient();
        setupTlsAndPing();
    }

    private interface PingService {
        @POST("/")
        Call<JsonResult> ping(@Body Object pingRequest);
    }

    private void configureHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        addInterceptor(builder);

        // Keeps up to 10 idle connections, each closed after one minute unused.
        builder.connectionPool(new ConnectionPool(10, 1L, TimeUnit.MINUTES));

        // Calls run on the shared network executor, with at most NetworkConfig.MAX_REQUESTS
        // running at once; later ones wait in the dispatcher's queue.
        Dispatcher dispatcher = new Dispatcher(ExecutorHolder.getNetworkExecutor());
        dispatcher.setMaxRequests(NetworkConfig.MAX_REQUESTS);
        builder.dispatcher(dispatcher);

        TransformerRegistry.setTransformers(new EmptyTransformerSet());

        GsonConverterFactory converterFactory = GsonConverterFactory.create(new GsonBuilder().create());
        // Paths such as PingService's "/" resolve against the gateway URL; responses are parsed by
        // Gson, and calls are adapted by CallAdapterFactory.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(GatewayConfig.getGatewayUrl())
                .addCallAdapterFactory(new CallAdapterFactory())
                .addConverterFactory(converterFactory);

        NetConfig config = new NetConfig(retrofitBuilder, builder);
        AppConfigProvider configProvider = new AppConfigProvider(AppContextHolder.getContext());
        // Later code reads the builders through NetConfig.getInstance(), setupTlsAndPing among
        // them.
        NetConfig.setInstance(config.withConfigProvider(configProvider));
    }

    private void addInterceptor(OkHttpClient.Builder builder) {
        builder.addInterceptor(new AuthInterceptor());
    }

    private void skipSetup(){

    }

    private void setupTlsAndPing() {
        OkHttpClient.Builder builder = NetConfig.getInstance().getOkHttpBuilder();

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs the X509TrustManager behind the socket factory, so
            // anything other than exactly one such manager is refused. The exception lands in the
            // catch below and leaves the builder's TLS settings unchanged.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // send a request to the root path in the background
        ExecutorHolder.getCommonExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request body is an EmptyRequest and the response is not read; only an
                    // IOException is caught, and it is printed.
                    ServiceFactory.create(PingService.class).ping(new EmptyRequest()).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
