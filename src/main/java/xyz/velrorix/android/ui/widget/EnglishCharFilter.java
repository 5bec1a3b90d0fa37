/*
 * Input filter that limits text by a weighted length, in which chars up to 255 count 1 and all
 * others count 2. filter totals the whole current text, then adds the incoming chars one by one
 * and cuts the input before the char that goes past maxLen. calculateLength gives the same measure
 * for any text, halved unless asked to double.
 */
package xyz.velrorix.android.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class EnglishCharFilter implements InputFilter {
    /**
     * Limit in weighted units. With 0, any non-empty input is cut to nothing.
     */
    int maxLen = 0;

    public EnglishCharFilter(int maxLen) {
        super();
        this.maxLen = maxLen;
    }

    /**
     * Counts chars up to 255 as 0.5 and others as 1, then rounds half up. For example, "ab中" gives
     * 2, or 4 with twoEnglishCount, which matches filter's weights; "abc" gives 1.5, rounded to 2.
     */
    public static int calculateLength(CharSequence c, boolean twoEnglishCount) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp <= 255) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return (int) Math.round(twoEnglishCount ? len * 2 : len);
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int destCount = 0;
        int destCn=dest.length();

        boolean tooLong = false;

        // 统计输入框中已有内容的长度
        int i;
        // Counts all of dest, including any range from dstart to dend about to be replaced. Only a
        // total above maxLen stops input, so text exactly at maxLen still passes this loop.
        for (i = 0; !tooLong && i < destCn; i++) {
            int tmp = (int) dest.charAt(i);
            if (tmp <= 255)
                destCount++;
            else
                destCount += 2;

            // 输入框已经达到指定的最大长度,禁止在输入源字符串
            if (destCount > maxLen)
                tooLong = true;
        }
        // 输入框已有内容超过指定的最大长度,不再接收输入
        if (tooLong){
            // An empty result rejects the whole insertion.
            return "";
        }

        // 输入源小于指定的最大长度.输入源的字符串有一部分符合接收的范围
        i=0;
        // The whole source is weighed, not just start to end. i is bumped once more after the char
        // that crossed the limit, so i − 1 is that char's index.
        for(; !tooLong && i < source.length(); i++)
        {
            int tmp = (int) source.charAt(i);
            if (tmp <= 255)
                destCount++;
            else
                destCount += 2;

            // 输入框已经达到指定的最大长度,只接收符合长度的输入源字符串
            if (destCount > maxLen)
                tooLong = true;
        }
        // 输入源中有一小部分字符串符合条件
        if (tooLong){
            // Keeps the chars before the one that crossed. For example, with maxLen 4, dest "ab"
            // (2) and source "cde", the count goes 3, 4, 5, tooLong is set at index 2, i ends at
            // 3, and the result is "cd".
            return source.subSequence(0, i-1);
        }

        // Null accepts the source unchanged.
        return null;
    }
}
