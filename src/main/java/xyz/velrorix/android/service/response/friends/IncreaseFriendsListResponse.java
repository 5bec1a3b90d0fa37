/*
 * Reply whose payload is one IncreaseFriendsBean object; getData returns it with its concrete
 * type, and the setter replaces it.
 */
package xyz.velrorix.android.service.response.friends;

import xyz.velrorix.android.bean.IncreaseFriendsBean;
import xyz.velrorix.android.service.response.BaseResponse;

public class IncreaseFriendsListResponse extends BaseResponse {

    IncreaseFriendsBean data;

    @Override
    public IncreaseFriendsBean getData() {
        return data;
    }

    public void setData(IncreaseFriendsBean data) {
        this.data = data;
    }


}
