/*
 * Request body carrying the last-read marker as a string; it holds "now" until a caller sets
 * another value.
 */
package xyz.velrorix.android.service.request;

import xyz.velrorix.android.service.IGsonBean;

/**
 * 最后已读
 */
public class LastReadRequest implements IGsonBean {
    private String last_read_at = "now";

    public String getLast_read_at() {
        return last_read_at;
    }

    public void setLast_read_at(String last_read_at) {
        this.last_read_at = last_read_at;
    }
}
