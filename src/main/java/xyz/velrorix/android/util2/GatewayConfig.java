package xyz.velrorix.android.util2;

public class GatewayConfig {

    public static String getGatewayUrl() {
        return "https://gateway.chatservice.example";
    }

}
