/*
 * Comment text with its parent id, Gson-mapped and Serializable so it can travel in an Intent or
 * Bundle.
 */
package xyz.velrorix.android.bean.feed.comment;

import java.io.Serializable;
import xyz.velrorix.android.service.IGsonBean;

public class SimpleCommentBean implements Serializable, IGsonBean {

    private String content;
    private String parent_id;

    public String getContent() {
        return content;
    }

    public String getParent_id() {
        return parent_id;
    }
}
