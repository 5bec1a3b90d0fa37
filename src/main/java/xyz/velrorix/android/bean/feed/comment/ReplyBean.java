/*
 * Data holder for one reply: its own id, the moment and parent it belongs to, its text, and two
 * SimpleUserBean references for the author and the addressee. Accessors only read or write fields,
 * and the class is not Serializable.
 */
package xyz.velrorix.android.bean.feed.comment;

import xyz.velrorix.android.service.IGsonBean;

public class ReplyBean implements IGsonBean {
    private String comment_id;
    private String moment_id;
    /**
     * A plain String link; nothing here resolves it to a parent object or checks that it differs
     * from comment_id.
     */
    private String parent_id;
    /**
     * Here content is text, unlike MomentDetail's content, which is a MomentContentBean.
     */
    private String content;
    private SimpleUserBean replier;
    private SimpleUserBean reply_to;
    private String created_at;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SimpleUserBean getReplier() {
        return replier;
    }

    public void setReplier(SimpleUserBean replier) {
        this.replier = replier;
    }

    public SimpleUserBean getReply_to() {
        return reply_to;
    }

    public void setReply_to(SimpleUserBean reply_to) {
        this.reply_to = reply_to;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
