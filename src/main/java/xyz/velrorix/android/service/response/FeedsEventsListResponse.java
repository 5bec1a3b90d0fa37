/*
 * Reply carrying a list of feed event beans; getData narrows the base return type to that list,
 * which stays null until set.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.feed.FeedEventBean;

/**
 * 动态事件列表的数据实体
 */

public class FeedsEventsListResponse extends BaseResponse {

    List<FeedEventBean> data;

    @Override
    public List<FeedEventBean> getData() {
        return data;
    }

    public void setData(List<FeedEventBean> data) {
        this.data = data;
    }
}
