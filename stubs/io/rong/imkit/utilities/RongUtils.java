// Stand-in for RongCloud IMKit's io.rong.imkit.utilities.RongUtils (SDK not served here): dp to px.
package io.rong.imkit.utilities;

import android.content.res.Resources;

public class RongUtils {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
