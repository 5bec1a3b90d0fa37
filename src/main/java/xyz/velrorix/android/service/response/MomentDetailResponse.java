/*
 * Reply holding one moment detail as its payload, returned by getData with the narrowed type
 * MomentDetail.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.feed.MomentDetail;

/**
 * 动态详情
 */

public class MomentDetailResponse extends BaseResponse {


    MomentDetail data;

    @Override
    public MomentDetail getData() {
        return data;
    }

    public void setData(MomentDetail data) {
        this.data = data;
    }
}
