/*
 * Null-tolerant string helpers for emptiness checks, mainland mobile numbers and display
 * formatting.
 */
package xyz.velrorix.android.util2;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * Eleven digits, starting with 1 and then a digit from 3 to 9, e.g. 13812345678 matches and
     * 12812345678 does not.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 为空或只包含空白字符
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty string has no characters to check and counts as blank.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * 中国大陆手机号
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE_PATTERN.matcher(phone).matches();
    }

    /**
     * 手机号中间四位显示为*, 如 138****0000
     */
    public static String maskMiddleDigits(String phone) {
        // Null or shorter input comes back as it is; longer input keeps everything after the
        // seventh character, so 138123456789 becomes 138****56789.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 每 groupSize 个字符之间插入一个空格, 如 ABC DEF GH
     */
    public static String formatInviteCode(String code, int groupSize) {
        // Null code or a group size of zero or less returns the code unchanged.
        if (code == null || groupSize <= 0) {
            return code;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A space goes before each index that is a multiple of groupSize, never at the start,
            // so "ABCDEFGHIJ" with 4 gives "ABCD EFGH IJ".
            if (i > 0 && i % groupSize == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 非 ASCII 字符 (中文等) 的个数, 这些字符按两个长度计算时的额外长度
     */
    public static int getWideCharCount(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units above 127; adding the count to length() gives a width where each
            // such unit counts twice, e.g. "ab中文" gives 2 and a width of 6.
            if (text.charAt(i) > 127) {
                count++;
            }
        }
        return count;
    }
}
