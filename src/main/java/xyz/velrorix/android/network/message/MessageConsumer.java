package xyz.velrorix.android.network.message;

public interface MessageConsumer {
    void accept(TextMessage2 message);
}
