/*
 * Returns the velrorix.gateway system property if it is set, otherwise a fixed default gateway
 * URL.
 */
package xyz.velrorix.android.util2;

public class GatewayConfig {

    /**
     * 系统属性 velrorix.gateway 可把应用指向另一个网关（如本机的测试后端）
     */
    public static String getGatewayUrl() {
        return System.getProperty("velrorix.gateway", "https://gateway.chatservice.example");
    }

}
