/*
 * Reply whose payload is a list of moment visit log beans; getData returns that list with its
 * concrete type, and the setter replaces it.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.MomentVistLogBean;

/**
 * 得到给我的动态点赞或评论的人
 */

public class MomentVisitorLogListResponse extends BaseResponse {

    private List<MomentVistLogBean> data;

    @Override
    public List<MomentVistLogBean> getData() {
        return data;
    }

    public void setData(List<MomentVistLogBean> data) {
        this.data = data;
    }
}
