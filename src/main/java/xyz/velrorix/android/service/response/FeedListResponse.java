/*
 * Reply whose payload is a list of feed items, returned by the typed getData override.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.feed.FeedItem;

/**
 * 动态列表
 */

public class FeedListResponse extends BaseResponse {

    List<FeedItem> data;

    @Override
    public List<FeedItem> getData() {
        return data;
    }
}
