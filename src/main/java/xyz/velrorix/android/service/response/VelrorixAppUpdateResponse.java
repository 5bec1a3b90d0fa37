/*
 * Reply whose payload is a single update bean; getData returns it with its type narrowed from
 * Object, and it is null until filled.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.VelrorixUpdateBean;

/**
 * Velrorix app更新返回数据
 */

public class VelrorixAppUpdateResponse extends BaseResponse {


    private VelrorixUpdateBean data;

    @Override
    public VelrorixUpdateBean getData() {
        return data;
    }

    public void setData(VelrorixUpdateBean data) {
        this.data = data;
    }


}
