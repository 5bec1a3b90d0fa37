package xyz.velrorix.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.backend.StandInBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.NetConfig;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.account.GetTokenInfoByPwdRequest;
import xyz.velrorix.android.service.request.account.VerifyInviteCodeRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.util2.GatewayConfig;

/** The app's Call / BizCallback / ToastErrorHandler paths against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {

    /**
     * Shared by every test in the class: started before the first and stopped after the last.
     */
    private static StandInBackend backend;
    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StandInBackend.start();
        System.setProperty("velrorix.gateway", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        // Rebuilt before each test because the dropped-connection test replaces the NetConfig
        // instance with one aimed at its own socket.
        useGateway(GatewayConfig.getGatewayUrl());
        // A bare Activity is enough here: it is the context for enqueue and for the toast handler.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The client NetworkInitTask.configureHttpClient builds (without its auth interceptor and TLS step). */
    private static void useGateway(String url) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(new CallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()));
        // Replaces the process-wide NetConfig, so later NetConfig.getInstance() calls see this
        // builder.
        NetConfig.setInstance(new NetConfig(retrofitBuilder, new OkHttpClient.Builder()));
    }

    /** Runs the call and waits until the callback (posted to the main looper) has finished. */
    private <T> Recorder<T> run(Call<T> call, Recorder<T> recorder) throws InterruptedException {
        recorder.setErrorHandler(new ToastErrorHandler(activity)); // as BizCallback(context) does
        call.enqueue(activity, recorder);
        // Up to 500 rounds of 10 ms, about five seconds, because the HTTP work runs off the main
        // thread and its callback is posted back to the main looper, which only runs when idled
        // here.
        for (int i = 0; i < 500 && !recorder.completed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback not called", recorder.completed);
        return recorder;
    }

    /**
     * Records the outcome but keeps BizCallback's behaviour, so the toast assertions see what a
     * real callback would produce.
     */
    static class Recorder<T> extends BizCallback<T> {
        T data;
        ErrorInfo error;
        /**
         * Written by the task onComplete posts, which idle() in run() executes on the test thread,
         * so reading it there needs no locking.
         */
        boolean completed;

        @Override
        public void onBizSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onError(Call<T> call, ErrorInfo errorInfo) {
            error = errorInfo;
            // Passing on to super keeps BizCallback's own error path, which is what reaches the
            // ToastErrorHandler set in run().
            super.onError(call, errorInfo);
        }

        @Override
        public void onComplete(Call<T> call) {
            // onResponse calls onComplete before the result handlers; mark completion after them
            new Handler(Looper.getMainLooper()).post(() -> completed = true);
        }
    }

    @Test
    public void businessError_toastsTheServerMessage() throws Exception {
        Recorder<BaseResponse> r = run(ServiceFactory.create(VelroRixUserService.class)
                .verifyInviteCode("NOSUCH", new VerifyInviteCodeRequest()), new Recorder<BaseResponse>());
        // Type 3 marks a business error: the HTTP exchange succeeds, the backend rejects the
        // invite code, and the toast shows the server's own message text.
        assertEquals(3, r.error.getType());
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpError_toastsNoNetwork() throws Exception {
        GetTokenInfoByPwdRequest request = new GetTokenInfoByPwdRequest();
        request.setUsername("13912349999");
        request.setPassword("wrong");
        Recorder<UserTokenBean> r = run(ServiceFactory.create(VelroRixUserService.class)
                .refreshToken(request.getPwdFormData()), new Recorder<UserTokenBean>());
        // A wrong password makes the token endpoint answer HTTP 400, which is reported as type 1
        // with the raw response kept; the user sees the generic no-network text, not the server's
        // message.
        assertEquals(1, r.error.getType());
        assertEquals(400, r.error.getResponse().code());
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedConnection_isANetworkError() throws Exception {
        // Port 0 picks a free loopback port. The thread accepts each connection, reads one byte of
        // the request and closes it without answering.
        try (ServerSocket dropper = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = dropper.accept();
                        s.getInputStream().read();
                        s.close();
                    }
                } catch (Exception ignored) {
                    // socket closed at the end of the test
                }
            });
            t.start();
            useGateway("http://127.0.0.1:" + dropper.getLocalPort());
            // ServiceFactory keeps the client it built for the gateway; this service is built for the dropper
            Recorder<BaseResponse> r = run(NetConfig.getInstance().getRetrofitBuilder().build()
                    .create(VelroRixUserService.class).checkPhoneAccount("13912340002"), new Recorder<BaseResponse>());
            // A connection closed with no response is type 2, with the no-network text as both the
            // error message and the toast.
            assertEquals(2, r.error.getType());
            assertEquals("无法连接网络", r.error.getMessage());
            assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rxForm_turnsABusinessErrorIntoApiException() {
        // Without a callback, the business error reaches the subscriber as ApiException whose
        // getResponseError() has type 3; awaitDone bounds the wait at five seconds.
        ApiCallExecutor.execute(ServiceFactory.create(VelroRixUserService.class).checkPhoneAccount("13912340003"))
                .test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(e -> e instanceof ApiCallExecutor.ApiException
                        && ((ApiCallExecutor.ApiException) e).getResponseError().getType() == 3);
    }

    @Test
    public void businessError_aCallbackThatInterceptsItSkipsTheHandler() throws Exception {
        Recorder<BaseResponse> r = run(ServiceFactory.create(VelroRixUserService.class)
                .verifyInviteCode("NOSUCH", new VerifyInviteCodeRequest()), new Recorder<BaseResponse>() {
            @Override
            public boolean interceptError(ErrorInfo errorInfo) {
                // Returning true claims the error: onError is expected not to run, so no error is
                // recorded and no toast appears.
                return true;
            }
        });
        assertNull(r.error);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
