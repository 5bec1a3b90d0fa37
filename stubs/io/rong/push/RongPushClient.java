// Stand-in for RongCloud Push's io.rong.push.RongPushClient (SDK not served here): takes the vendor push config, which
// nothing here uses. Messages reach the app through RongIMClient's connection to the stand-in backend, not vendor push.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    public static void setPushConfig(PushConfig config) {
    }
}
