/*
 * Converts Chinese characters to lowercase toneless pinyin with pinyin4j, writing ü as v.
 * charToPinyin handles one character and returns null for anything it cannot convert; the public
 * methods call it per character and fall back to the character itself, so "张a" gives "zhanga" in
 * full, "za" as initials and "Z" as first letter.
 */
package xyz.velrorix.android.util2;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j), 用于好友排序和搜索
 */
public class PinyinUtil {

    /**
     * A new format is built on each public call and shared by all characters of that call.
     */
    private static HanyuPinyinOutputFormat createFormat() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * 单个字符的拼音, 非汉字返回 null
     */
    private static String charToPinyin(char c, HanyuPinyinOutputFormat format) {
        // Characters up to 128 are taken as non-Chinese without asking pinyin4j.
        if (c <= 128) {
            return null;
        }
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Characters with several readings yield several strings; only the first is used, so a
            // name always sorts under the same reading.
            return pinyins != null && pinyins.length > 0 ? pinyins[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 首字母大写 A-Z, 其它字符返回 "#"
     */
    public static String toFirstLetter(String text) {
        if (StringUtils.isEmpty(text)) {
            return "#";
        }
        char first = text.charAt(0);
        String pinyin = charToPinyin(first, createFormat());
        // A first character that is not Chinese is used as it is, so "bob" gives "B" while "1" or
        // "@" gives "#".
        char letter = pinyin != null ? pinyin.charAt(0) : first;
        letter = Character.toUpperCase(letter);
        if (letter >= 'A' && letter <= 'Z') {
            return String.valueOf(letter);
        }
        return "#";
    }

    /**
     * 全拼, 小写, 非汉字原样保留
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = createFormat();
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = charToPinyin(c, format);
            // Unconverted characters are lowercased, so "李Ming" gives "liming".
            sb.append(pinyin != null ? pinyin : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    /**
     * 每个字的拼音首字母, 小写, 非汉字原样保留
     */
    public static String toPinyinInitials(String text) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = createFormat();
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = charToPinyin(c, format);
            // Uses the first letter of each reading, so "李Ming" gives "lming".
            sb.append(pinyin != null ? pinyin.charAt(0) : Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
