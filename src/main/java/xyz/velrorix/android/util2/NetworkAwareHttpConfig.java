/*
 * Supplies HTTP timeouts chosen by the current network type: 10 seconds for every timeout
 * normally, and 15 seconds on 2G or 3G.
 */
package xyz.velrorix.android.util2;

import android.content.Context;

import xyz.velrorix.android.api.Timeout;
import xyz.velrorix.android.api.Timeouts;
import xyz.velrorix.android.api.TimeoutsProvider;

import java.util.concurrent.TimeUnit;

/**
 * Netwrok aware http config.
 */
public class NetworkAwareHttpConfig implements TimeoutsProvider {
    private Context context;

    private static final Timeouts shortTimeoutConfig = new Timeouts.Builder()
            .setAllTimeouts(new Timeout(10000L, TimeUnit.MILLISECONDS)).build();
    private static final Timeouts longTimeoutConfig = new Timeouts.Builder()
            .setAllTimeouts(new Timeout(15 * 1000L, TimeUnit.MILLISECONDS)).build();

    public NetworkAwareHttpConfig(Context context) {
        this.context = context;
    }


    @Override
    public Timeouts getTimeouts() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        // Every other type, including unknown or disconnected values, gets the shorter config. The
        // type is read on each call, so the choice follows network changes.
        if (networkType != NetworkUtils.NetworkType._3G && networkType != NetworkUtils.NetworkType._2G) {
            return shortTimeoutConfig;
        }
        return longTimeoutConfig;
    }

}
