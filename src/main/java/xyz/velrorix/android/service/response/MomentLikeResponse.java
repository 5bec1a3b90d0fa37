/*
 * Reply whose payload is one simplified feed item; getData returns it with its concrete type, and
 * it is null until set.
 */
package xyz.velrorix.android.service.response;

import xyz.velrorix.android.bean.feed.SimpleFeedItem;

/**
 * 添加动态点赞（取消点赞）    返回数据
 */

public class MomentLikeResponse extends BaseResponse {

    private SimpleFeedItem data;

    @Override
    public SimpleFeedItem getData() {
        return data;
    }

    public void setData(SimpleFeedItem data) {
        this.data = data;
    }
}
