/*
 * An EditText that formats a phone number into 3-4-4 groups as the user types. onTextChanged works
 * out the cursor target (selectPosition). When a deletion removed only a space, it also removes
 * the character before that space from lastString. afterTextChanged re-spaces the whole text with
 * addSpaceByPoneNum, writes it back if it differs, places the cursor and reports the spaced text
 * to the listener. setText inside the watcher re-enters both callbacks; the nested pass finds the
 * text already spaced and does not set it again.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class PhoneNumSpaceEditText extends AppCompatEditText {

    /**
     * The spaced text from the most recent afterTextChanged, used to spot a deletion that removed
     * only a space.
     */
    private String lastString;
    private TextChangeListener listener;

    public PhoneNumSpaceEditText(Context context) {
        super(context);
        initView();
    }

    public PhoneNumSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneNumSpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Cursor target computed in onTextChanged and applied in afterTextChanged; TextWatcher calls
     * them in that order.
     */
    private int selectPosition = 0;

    private void initView() {
        // 监听文本变化
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips a change that replaces several characters starting at 0 while the cursor
                // is at 0, as a whole-text setText does, so such writes do not recompute the
                // cursor target.
                if (start == 0 && count > 1 && getSelectionStart() == 0) {
                    return;
                }
                String currentString = getText().toString();
                currentString = currentString.replaceAll(" ", "");
                if (TextUtils.isEmpty(currentString)) {
                    return;
                }

                // Example: lastString "138 1234", backspace removes the space at index 3. The
                // digits are unchanged, so the character at index 2 is dropped from lastString and
                // the cursor target becomes 2.
                if (before > 0 && count == 0) {
                    selectPosition = start;
                    //代表删除
                    if (TextUtils.isEmpty(lastString)) {
                        return;
                    }

                    if (currentString.equals(lastString.replaceAll(" ", ""))) {
                        // 如果新的值 == 旧的值 则是删除空格
                        StringBuilder stringBuilder = new StringBuilder(lastString);
                        stringBuilder.deleteCharAt(start - 1);
                        // 标记删除后的位置
                        selectPosition = start - 1;
                        setText(stringBuilder.toString());
                    }
                } else {
                    // Example: typing at index 3 gives start + count = 4, and the target 5 steps
                    // over the space that afterTextChanged inserts ("138 1"). Typing at index 8
                    // gives 9, so the target becomes 10.
                    if ((start + count) == 4 || (start + count) == 9) {
                        selectPosition = start + count + 1;
                    } else {
                        selectPosition = start + count;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentString = getText().toString();
                if (TextUtils.isEmpty(currentString)) {
                    if (listener != null) {
                        listener.textChange("");
                    }
                    return;
                }
                // 添加空格
                String spaced = addSpaceByPoneNum(currentString);
                // Saved before any setText so the nested pass and the next deletion compare
                // against the spaced form.
                lastString = spaced;
                if (!spaced.equals(currentString)) {
                    setText(spaced);
                    // 如果标记的值比文本大  将光标移动到最后 不然 移动到标记的位置
                    setSelection(selectPosition > spaced.length() ? spaced.length() : selectPosition);
                }

                if (listener != null) {
                    listener.textChange(spaced);
                }
            }
        });
    }


    /**
     * 手机号按 3-4-4 的格式加空格
     */
    public static String addSpaceByPoneNum(String strings) {
        // Example: "13812345678" becomes "138 1234 5678". "138" stays "138", because a space is
        // added only when another character follows. Characters past the 11th stay in the last
        // group with no further spaces.
        if (TextUtils.isEmpty(strings)) {
            return "";
        }
        // Existing spaces are stripped first, so formatting already-spaced text gives the same
        // result; the second check catches input made only of spaces.
        strings = strings.replaceAll(" ", "");
        if (TextUtils.isEmpty(strings)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strings.length(); i++) {
            stringBuilder.append(strings.charAt(i));
            //在第 3 位和第 7 位数字的后面添加一个空格
            if ((i == 2 || i == 6) && i != strings.length() - 1) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public interface TextChangeListener {
        void textChange(String txt);
    }
}
