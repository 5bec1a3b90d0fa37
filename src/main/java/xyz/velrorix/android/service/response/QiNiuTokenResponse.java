/*
 * Reply whose payload is a cloud token bean, returned by getData with its concrete type
 * QiNiuCloudToken.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.QiNiuCloudToken;

/**
 * 文件上传的返回实体
 */

public class QiNiuTokenResponse extends BaseResponse {

    QiNiuCloudToken data;

    @Override
    public QiNiuCloudToken getData() {
        return data;
    }

    public void setData(QiNiuCloudToken data) {
        this.data = data;
    }
}
