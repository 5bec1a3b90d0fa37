/*
 * When AccountManager says the token should be refreshed, sends a refresh_token grant with the
 * stored refresh token and stores the returned token on success.
 */
package xyz.velrorix.android.startup;

import java.util.HashMap;
import java.util.Map;

import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.service.VelroRixUserService;

public class TokenRefreshTask implements StartupTask {
    @Override
    public void run() {
        if (AccountManager.willRefreshToken()) {
            Map<String, String> params = new HashMap<>();
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", AccountManager.getRefreshToken());
            // enqueue returns at once, so the dispatcher marks this task done before the response
            // arrives.
            ServiceFactory.create(VelroRixUserService.class).refreshToken(params).enqueue(new SilentBizCallback() {
                @Override
                public void onBizSuccess(Object data) {
                    // The callback's data is cast to UserTokenBean before it is stored.
                    updateToken((UserTokenBean)data);
                }
                public void updateToken(UserTokenBean tokenBean){
                    AccountManager.updateUserToken(tokenBean);
                }
            });
        }
    }
}
