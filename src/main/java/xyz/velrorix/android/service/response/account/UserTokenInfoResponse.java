/*
 * Reply whose payload is a user token bean; getData returns it with its concrete type, or null
 * when no payload has been set.
 */
package xyz.velrorix.android.service.response.account;

import xyz.velrorix.android.bean.UserTokenBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 用户Token信息
 */

public class UserTokenInfoResponse extends BaseResponse {


    private UserTokenBean data;

    @Override
    public UserTokenBean getData() {
        return data;
    }

    public void setData(UserTokenBean data) {
        this.data = data;
    }
}
