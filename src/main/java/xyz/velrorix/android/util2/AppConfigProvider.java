/*
 * Passes the context on to NetworkAwareHttpConfig and adds no behavior of its own.
 */
package xyz.velrorix.android.util2;

import android.content.Context;

/**
 * 应用的网络配置来源：按当前网络类型给出超时
 */
public class AppConfigProvider extends NetworkAwareHttpConfig {

    public AppConfigProvider(Context context) {
        super(context);
    }
}
