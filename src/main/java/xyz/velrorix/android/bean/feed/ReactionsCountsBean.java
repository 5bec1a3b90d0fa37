/*
 * A reaction name with its count; Gson leaves counts at 0 when the key is absent.
 */
package xyz.velrorix.android.bean.feed;

import xyz.velrorix.android.service.IGsonBean;

public class ReactionsCountsBean implements IGsonBean {

    private String name;
    private int counts;

    public String getName() {
        return name;
    }

    public int getCounts() {
        return counts;
    }
}
