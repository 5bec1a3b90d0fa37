/*
 * Records one profile visit: a log id, the visit time as a string, and the visitor's account.
 */
package xyz.velrorix.android.bean;

import xyz.velrorix.android.service.IGsonBean;

public class ProfileVistLogBean implements IGsonBean{


    private String visitor_log_id;
    private String visit_time;
    /**
     * user_info is an AccountBean here, whereas in PorfileInfoBean the same key holds an
     * AccountInfoBean.
     */
    private AccountBean user_info;

    public String getVisitor_log_id() {
        return visitor_log_id;
    }

    public void setVisitor_log_id(String visitor_log_id) {
        this.visitor_log_id = visitor_log_id;
    }

    public String getVisit_time() {
        return visit_time;
    }

    public void setVisit_time(String visit_time) {
        this.visit_time = visit_time;
    }

    public AccountBean getUser_info() {
        return user_info;
    }

    public void setUser_info(AccountBean user_info) {
        this.user_info = user_info;
    }
}
