/*
 * Gson-mapped comment whose field names are the JSON keys.
 */
package xyz.velrorix.android.bean.feed.comment;

import java.util.List;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 一条评论及其回复
 */
public class CommentBean implements IGsonBean {

    private String comment_id;
    private String content;
    private SimpleUserBean replier;
    /**
     * Null when the JSON has no replies; CommentItemData.removeReplyItem edits this list in place.
     */
    private List<ReplyBean> replies;

    public String getComment_id() {
        return comment_id;
    }

    public String getContent() {
        return content;
    }

    public SimpleUserBean getReplier() {
        return replier;
    }

    public List<ReplyBean> getReplies() {
        return replies;
    }
}
