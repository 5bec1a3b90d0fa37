/*
 * Immutable holder for one text string. Instances come only from create, because the constructor
 * is private.
 */
package xyz.velrorix.android.network.message;

/**
 * 要提示给用户的一段文字
 */
public class PromptMessage {

    private final String text;

    private PromptMessage(String text) {
        this.text = text;
    }

    public static PromptMessage create(String text) {
        return new PromptMessage(text);
    }

    public String getText() {
        return text;
    }
}
