/*
 * Groups the data for a profile: the user's AccountInfoBean, a list of reaction counts and a total
 * mention count.
 */
package xyz.velrorix.android.bean;

import java.util.List;

import xyz.velrorix.android.service.IGsonBean;

public class PorfileInfoBean implements IGsonBean{

    /**
     * The nested AccountInfoBean keeps its own SerializedName mappings, so its keys inside
     * user_info are parsed the same way as at top level.
     */
    private AccountInfoBean  user_info;

    private List<ReactionBean> reactions_counts;

    private int total_mentioned_counts;

    public AccountInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(AccountInfoBean user_info) {
        this.user_info = user_info;
    }

    public List<ReactionBean> getReactions_counts() {
        return reactions_counts;
    }

    public void setReactions_counts(List<ReactionBean> reactions_counts) {
        this.reactions_counts = reactions_counts;
    }

    public int getTotal_mentioned_counts() {
        return total_mentioned_counts;
    }

    public void setTotal_mentioned_counts(int total_mentioned_counts) {
        this.total_mentioned_counts = total_mentioned_counts;
    }
}
