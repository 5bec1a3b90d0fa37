/*
 * Carries the server's update-check reply, which Gson parses using the snake_case field names as
 * JSON keys. The top level gives the latest version and build, a need_check flag and a link. Two
 * UpdateBean blocks, update and force_update, share one shape: a title and body, build numbers and
 * a remind interval.
 */
package xyz.velrorix.android.bean;

import java.util.List;

import xyz.velrorix.android.service.IGsonBean;

public class VelrorixUpdateBean implements IGsonBean{


    private String latest_version;
    /**
     * Primitive fields default to 0 or false when their key is missing, so an absent latest_build
     * cannot be told apart from build 0.
     */
    private long latest_build;
    private UpdateBean update;
    private boolean need_check;
    private String update_link;
    /**
     * update and force_update stay null when their keys are absent, so callers must check before
     * reading them.
     */
    private UpdateBean force_update;

    /**
     * Static nested, so Gson can create it without an enclosing VelrorixUpdateBean instance.
     */
    public static class UpdateBean {

        private long alert_under_build;
        private String title;

        public long getAlert_under_build() {
            return alert_under_build;
        }

        public void setAlert_under_build(long alert_under_build) {
            this.alert_under_build = alert_under_build;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public List<Long> getAlert_builds() {
            return alert_builds;
        }

        public void setAlert_builds(List<Long> alert_builds) {
            this.alert_builds = alert_builds;
        }

        public long getRemind_interval() {
            return remind_interval;
        }

        public void setRemind_interval(long remind_interval) {
            this.remind_interval = remind_interval;
        }

        /**
         * Declared after the accessors, which is fine because Gson binds by name, not by order;
         * alert_builds is null rather than empty when the key is missing.
         */
        private String body;
        private List<Long> alert_builds;
        private long remind_interval;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }

    public long getLatest_build() {
        return latest_build;
    }

    public void setLatest_build(long latest_build) {
        this.latest_build = latest_build;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    public boolean isNeed_check() {
        return need_check;
    }

    public void setNeed_check(boolean need_check) {
        this.need_check = need_check;
    }

    public String getUpdate_link() {
        return update_link;
    }

    public void setUpdate_link(String update_link) {
        this.update_link = update_link;
    }

    public UpdateBean getForce_update() {
        return force_update;
    }

    public void setForce_update(UpdateBean force_update) {
        this.force_update = force_update;
    }
}
