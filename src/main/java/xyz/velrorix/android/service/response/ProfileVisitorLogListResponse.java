/*
 * Reply whose payload is a list of profile visit log beans; getData narrows the base Object return
 * to that list.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.ProfileVistLogBean;

public class ProfileVisitorLogListResponse extends BaseResponse {

    List<ProfileVistLogBean> data;

    @Override
    public List<ProfileVistLogBean> getData() {
        return data;
    }

    public void setData(List<ProfileVistLogBean> data) {
        this.data = data;
    }
}
