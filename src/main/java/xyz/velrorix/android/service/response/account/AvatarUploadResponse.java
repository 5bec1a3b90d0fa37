/*
 * Response whose getData narrows the return type to the String held in data.
 */
package xyz.velrorix.android.service.response.account;

import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 头像上传，data 为头像地址
 */
public class AvatarUploadResponse extends BaseResponse {

    String data;

    @Override
    public String getData() {
        return data;
    }
}
