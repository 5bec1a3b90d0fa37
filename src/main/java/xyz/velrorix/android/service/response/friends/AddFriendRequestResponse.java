/*
 * Reply whose payload is a list of add-friend beans; getData narrows the base Object return to
 * that list, and the setter replaces the whole list.
 */
package xyz.velrorix.android.service.response.friends;

import java.util.List;

import xyz.velrorix.android.bean.AddFriendBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * add friends service response;
 */

public class AddFriendRequestResponse extends BaseResponse {
    private List<AddFriendBean> data;

    @Override
    public List<AddFriendBean> getData() {
        return data;
    }

    public void setData(List<AddFriendBean> data) {
        this.data = data;
    }
}
