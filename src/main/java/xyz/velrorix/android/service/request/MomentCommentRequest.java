package xyz.velrorix.android.service.request;

import xyz.velrorix.android.service.IGsonBean;

/**
 * Comment body for a moment. The constructor fixes the moment id and text, while parent_id and
 * reply_to_uid stay null unless their setters are called.
 */
public class MomentCommentRequest implements IGsonBean {

    /**
     * By default, Gson takes the JSON keys from these snake_case field names as they stand.
     */
    private String moment_id;
    private String content;
    private String parent_id;
    private String reply_to_uid;

    public MomentCommentRequest(String moment_id, String content) {
        this.moment_id = moment_id;
        this.content = content;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setReply_to_uid(String reply_to_uid) {
        this.reply_to_uid = reply_to_uid;
    }
}
