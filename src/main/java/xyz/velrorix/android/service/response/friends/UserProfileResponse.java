/*
 * Reply whose payload is one PorfileInfoBean; getData narrows the base Object return to that type,
 * and it is null until set.
 */
package xyz.velrorix.android.service.response.friends;

import xyz.velrorix.android.bean.PorfileInfoBean;
import xyz.velrorix.android.service.response.BaseResponse;

/**
 * 查询个人信息
 */

public class UserProfileResponse extends BaseResponse {

    PorfileInfoBean data;

    @Override
    public PorfileInfoBean getData() {
        return data;
    }

    public void setData(PorfileInfoBean data) {
        this.data = data;
    }
}
