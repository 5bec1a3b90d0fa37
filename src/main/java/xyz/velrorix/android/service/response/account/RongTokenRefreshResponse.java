/*
 * Response whose getData narrows the return type to the String token held in data.
 */
package xyz.velrorix.android.service.response.account;

import xyz.velrorix.android.service.response.BaseResponse;

/**
 * IM Token，data 为新的 Token
 */
public class RongTokenRefreshResponse extends BaseResponse {

    String data;

    @Override
    public String getData() {
        return data;
    }
}
