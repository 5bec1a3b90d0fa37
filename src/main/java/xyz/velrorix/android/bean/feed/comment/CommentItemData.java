/*
 * Gson-mapped event under a moment, holding the comment, its sponsor, reactions and mentioned
 * users.
 */
package xyz.velrorix.android.bean.feed.comment;

import java.util.Iterator;
import java.util.List;
import xyz.velrorix.android.bean.feed.SponsorBean;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 动态下的一条事件：评论、点赞或提及
 */
public class CommentItemData implements IGsonBean {

    private String event_id;
    private String display_time;
    private CommentBean comment;
    private SponsorBean sponsor;
    private List<String> reactions;
    private List<SimpleUserBean> mentioned_users;

    public String getEvent_id() {
        return event_id;
    }

    public String getDisplay_time() {
        return display_time;
    }

    public CommentBean getComment() {
        return comment;
    }

    public SponsorBean getSponsor() {
        return sponsor;
    }

    public List<String> getReactions() {
        return reactions;
    }

    public List<SimpleUserBean> getMentioned_users() {
        return mentioned_users;
    }

    /**
     * Removes every reply whose id equals commentId, not only the first, and goes through the
     * iterator so the list can change during the loop. Nothing happens without a comment or
     * replies, and each reply it reaches must have a non-null id; Gson builds lists as ArrayList,
     * which supports this removal.
     */
    public void removeReplyItem(String commentId) {
        if (comment == null || comment.getReplies() == null) {
            return;
        }
        Iterator<ReplyBean> iterator = comment.getReplies().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getComment_id().equals(commentId)) {
                iterator.remove();
            }
        }
    }

}
