// Stand-in for RongCloud Push's io.rong.push.pushconfig.PushConfig (SDK not served here): which vendor push channels
// are enabled and with what keys. No vendor push service exists here; the config is only kept.
package io.rong.push.pushconfig;

public class PushConfig {
    private String miAppId;
    private String miAppKey;
    private String meizuAppId;
    private String meizuAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;
    private boolean vivoEnabled;
    private boolean hwEnabled;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            config.meizuAppId = appId;
            config.meizuAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            config.vivoEnabled = enable;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.hwEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
