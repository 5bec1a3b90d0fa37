/*
 * Shared reply envelope holding a code and a message; a reply counts as a success when its code
 * equals "0".
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.network.IResponse;

/**
 * 所有服务返回的基本数据
 */

public class BaseResponse implements IResponse {
    protected String message;
    /**
     * Starts at "0", so an object whose code is never filled in reports success.
     */
    protected String code = "0";

    @Override
    public String getResultCode() {
        return code;
    }

    @Override
    public String getErrorMsg() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return "0".equals(code);
    }

    @Override
    public Object getData() {
        return null;
    }
}
