package xyz.velrorix.android.network.message;

/**
 * 要提示给用户的一段文字
 */
public class TextMessage2 {

    private final String text;

    private TextMessage2(String text) {
        this.text = text;
    }

    public static TextMessage2 create(String text) {
        return new TextMessage2(text);
    }

    public String getText() {
        return text;
    }
}
