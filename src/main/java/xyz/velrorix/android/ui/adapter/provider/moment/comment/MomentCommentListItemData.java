/*
 * Wraps one CommentItemData as a list entry and derives the row type from it, with the title flag
 * overriding whatever the data holds.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.comment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import xyz.velrorix.android.bean.feed.comment.CommentItemData;
import xyz.velrorix.android.service.IGsonBean;

public class MomentCommentListItemData implements MultiItemEntity, IGsonBean {
    public static final int TYPE_TITLE = -1;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_MENTION = 3;

    private CommentItemData data;
    private boolean isTitle = false;

    public MomentCommentListItemData(CommentItemData data, boolean isTitle) {
        this.data = data;
        this.isTitle = isTitle;
    }

    public CommentItemData getData() {
        return data;
    }

    public void setData(CommentItemData data) {
        this.data = data;
    }

    /**
     * Checks run in this order: the title flag, then a "laugh" reaction, then any mentioned users,
     * and plain comment otherwise. For example, a non-title item whose reactions contain "laugh"
     * and that mentions three users gives TYPE_LIKE.
     */
    @Override
    public int getItemType() {
        if (isTitle) {
            return TYPE_TITLE;
        }

        if (this.data.getReactions().size() > 0 && this.data.getReactions().contains("laugh")) {
            return TYPE_LIKE;
        }

        if (this.data.getMentioned_users() != null && this.data.getMentioned_users().size() > 0) {
            return TYPE_MENTION;
        }

        return TYPE_COMMENT;
    }
}
