/*
 * Response whose getData narrows the return type to the list of AreaBean entries held in data.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.AreaBean;

/**
 * 城市列表
 */
public class CityListResponse extends BaseResponse {

    List<AreaBean> data;

    @Override
    public List<AreaBean> getData() {
        return data;
    }
}
