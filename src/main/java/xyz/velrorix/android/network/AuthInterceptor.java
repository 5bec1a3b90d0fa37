package xyz.velrorix.android.network;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.t;
import okhttp3.v;

import xyz.velrorix.android.manager.AccountManager;

public class AuthInterceptor implements v {

    @Override
    public ad intercept(v.a_2 chain) throws IOException {

        ab request = chain.a();

        t headers = request.c();
        //过滤掉null的token
        if(AccountManager.isLogin() && AccountManager.getAccessToken()!=null
                && headers.a("Authorization") == null) {
            return chain.a(request.f()
                    .b("Authorization", "Bearer " + AccountManager.getAccessToken()).b());
        } else {
            return chain.a(request);
        }
    }
}
