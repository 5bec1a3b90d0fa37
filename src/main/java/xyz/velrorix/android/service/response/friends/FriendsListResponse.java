/*
 * Reply whose payload is a list of account info beans; getData returns that list with its concrete
 * type, and the list is null until set.
 */
package xyz.velrorix.android.service.response.friends;

import java.util.List;

import xyz.velrorix.android.bean.AccountInfoBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 获取好友列表的返回实体
 */

public class FriendsListResponse extends BaseResponse {

    List<AccountInfoBean> data;

    @Override
    public List<AccountInfoBean> getData() {
        return data;
    }

    public void setData(List<AccountInfoBean> data) {
        this.data = data;
    }
}
