/*
 * Reply whose payload is a single account info bean; getData narrows the base Object return to
 * that type, and it is null until set.
 */
package xyz.velrorix.android.service.response.friends;

import xyz.velrorix.android.bean.AccountInfoBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 查询账户
 */

public class SearchAccountResponse extends BaseResponse {

    AccountInfoBean data;

    @Override
    public AccountInfoBean getData() {
        return data;
    }

    public void setData(AccountInfoBean data) {
        this.data = data;
    }


}
