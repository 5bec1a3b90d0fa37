package xyz.velrorix.android.service.request;

import java.util.List;
import xyz.velrorix.android.service.IGsonBean;

/**
 * Body holding one list of user ids under mentioned_user_ids.
 */
public class MomentMentionUserListRequest implements IGsonBean {

    private List<String> mentioned_user_ids;

    public void setMentioned_user_ids(List<String> mentioned_user_ids) {
        this.mentioned_user_ids = mentioned_user_ids;
    }
}
