/*
 * Single-method sink that receives a PromptMessage.
 */
package xyz.velrorix.android.network.message;

public interface MessageConsumer {
    void accept(PromptMessage message);
}
