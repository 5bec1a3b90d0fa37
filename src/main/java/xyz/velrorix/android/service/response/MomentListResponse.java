/*
 * Reply whose payload is a list of moment details, returned by getData with its type narrowed.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.feed.MomentDetail;

/**
 * 动态列表
 */

public class MomentListResponse extends BaseResponse {

    List<MomentDetail> data;

    @Override
    public List<MomentDetail> getData() {
        return data;
    }
}
