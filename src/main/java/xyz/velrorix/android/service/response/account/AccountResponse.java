/*
 * Reply whose payload is a single account bean; getData narrows the base Object return to
 * AccountBean, which stays null until set.
 */
package xyz.velrorix.android.service.response.account;

import xyz.velrorix.android.bean.AccountBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 账户信息
 */

public class AccountResponse extends BaseResponse {


    AccountBean data;

    @Override
    public AccountBean getData() {
        return data;
    }

    public void setData(AccountBean data) {
        this.data = data;
    }



}
