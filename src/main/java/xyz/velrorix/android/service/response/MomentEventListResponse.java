/*
 * Reply whose payload is a list of comment item data, returned by the typed getData override.
 */
package xyz.velrorix.android.service.response;

import java.util.List;

import xyz.velrorix.android.bean.feed.comment.CommentItemData;

/**
 * 动态点赞或下面对应的评论实体
 */

public class MomentEventListResponse extends BaseResponse {

    List<CommentItemData> data;

    @Override
    public List<CommentItemData> getData() {
        return data;
    }
}
