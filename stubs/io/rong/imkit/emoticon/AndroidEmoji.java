// Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.AndroidEmoji (SDK not served here). IMKit draws emoji with
// its own images; the stand-in leaves drawing to the system font: isEmoji finds emoji code points, ensure returns the
// text as a Spannable, replaceEmojiWithText drops stray variation selectors so each emoji is one code point.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    public static boolean isEmoji(String input) {
        if (input == null) {
            return false;
        }
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF);
    }

    public static String replaceEmojiWithText(String input) {
        return input == null ? null : input.replace("\uFE0F", "");
    }

    public static CharSequence ensure(String input) {
        return new SpannableStringBuilder(input == null ? "" : input);
    }
}
