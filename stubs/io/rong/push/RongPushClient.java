// Stand-in for RongCloud Push's io.rong.push.RongPushClient (SDK not served here): holds the vendor push config.
// Messages reach the app through RongIMClient's connection to the stand-in backend, not through vendor push.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
