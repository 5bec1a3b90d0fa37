/*
 * Reply whose payload describes an invite code's master; the invite-friend page reads the owner
 * account from getData.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.InviteCodeMasterInfoBean;

public class InviteCodeMasterResponse extends BaseResponse {
    InviteCodeMasterInfoBean data;

    @Override
    public InviteCodeMasterInfoBean getData() {
        return data;
    }

    public void setData(InviteCodeMasterInfoBean data) {
        this.data = data;
    }
}
