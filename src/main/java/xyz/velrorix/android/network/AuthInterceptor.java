package xyz.velrorix.android.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import xyz.velrorix.android.manager.AccountManager;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        Headers headers = request.headers();
        //过滤掉null的token
        if(AccountManager.isLogin() && AccountManager.getAccessToken()!=null
                && headers.get("Authorization") == null) {
            return chain.proceed(request.newBuilder()
                    .addHeader("Authorization", "Bearer " + AccountManager.getAccessToken()).build());
        } else {
            return chain.proceed(request);
        }
    }
}
