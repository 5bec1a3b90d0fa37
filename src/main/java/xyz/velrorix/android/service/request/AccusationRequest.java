/*
 * Gson body for a report. The three string fields are set one at a time, and any field left unset
 * stays null.
 */
package xyz.velrorix.android.service.request;

import xyz.velrorix.android.service.IGsonBean;

public class AccusationRequest implements IGsonBean {

    private String accused_id;
    private String content;
    private String title;

    public void setAccused_id(String accused_id) {
        this.accused_id = accused_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
