/*
 * Startup step that calls GlobalDataMananger.initCities only when the cached city list is null or
 * empty, so a populated cache skips it.
 */
package xyz.velrorix.android.startup;

import java.util.List;

import xyz.velrorix.android.bean.AreaBean;
import xyz.velrorix.android.manager.GlobalDataMananger;

public class CityInitTask implements StartupTask {
    @Override
    public void run() {
        List<AreaBean> cities = GlobalDataMananger.getCachedCities();
        if (cities == null || cities.size() == 0) {
            GlobalDataMananger.initCities();
        }
    }
}
