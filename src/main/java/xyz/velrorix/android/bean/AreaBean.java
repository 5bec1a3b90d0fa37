/*
 * Gson fills name and areas from same-named keys; areas stays null when its key is absent.
 */
package xyz.velrorix.android.bean;

import java.util.List;
import xyz.velrorix.android.service.IGsonBean;

/**
 * 省份及其城市
 */
public class AreaBean implements IGsonBean {

    private String name;
    private List<String> areas;

    public String getName() {
        return name;
    }

    public List<String> getAreas() {
        return areas;
    }
}
