/*
 * Contract for response bodies that report a business result; BizResult treats the code "0" as
 * success.
 */
package xyz.velrorix.android.network;

import xyz.velrorix.android.service.IGsonBean;

public interface IResponse<T> extends IGsonBean {
    String SUCCESS_CODE = "0";
    String ERROR_CODE   = "ERROR_CODE";

    boolean isSuccess();

    String getErrorMsg();

    String getResultCode();

    T getData();

}
