/*
 * Code entry built from a row of equal-width boxes with a transparent EditText stacked over them.
 * The EditText holds the real text, limited to codeLength characters. Every change redraws the
 * boxes from that text and notifies the listener, and a change that fills all boxes also triggers
 * textCompleted. The box count and input type come from the layout's maxLength and inputType
 * attributes, falling back to 6 and number.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 验证码/ID 输入框: 一排 N 个格子, 每格显示一个字符.
 * 输入由盖在格子上的透明 EditText 接收; 格子数取布局里的 android:maxLength (默认 6),
 * 输入类型取 android:inputType (默认数字).
 */
public class VerifyCodeView extends FrameLayout {

    private static final int DEFAULT_CODE_LENGTH = 6;

    private int codeLength = DEFAULT_CODE_LENGTH;
    private EditText editText;
    private LinearLayout boxContainer;
    private TextView[] boxes;
    private TextChangedListener textChangedListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (attrs != null) {
            // Each attribute is read on its own; a missing one yields the default, and a length of
            // zero or below is replaced by 6 before any box is built.
            TypedArray lengthArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
            codeLength = lengthArray.getInt(0, DEFAULT_CODE_LENGTH);
            lengthArray.recycle();
            TypedArray typeArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inputType});
            inputType = typeArray.getInt(0, InputType.TYPE_CLASS_NUMBER);
            typeArray.recycle();
        }
        if (codeLength <= 0) {
            codeLength = DEFAULT_CODE_LENGTH;
        }
        init(context, inputType);
    }

    private void init(Context context, int inputType) {
        boxContainer = new LinearLayout(context);
        boxContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int margin = DensityUtils.dp2px(context, 4);
        boxes = new TextView[codeLength];
        for (int i = 0; i < codeLength; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(getResources().getColor(R.color.tv_242424));
            // Each box takes an equal share of the width, with 4dp margins on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(margin, 0, margin, 0);
            boxContainer.addView(box, lp);
            boxes[i] = box;
        }

        // Added after the box row, so it lies on top; its text, background and cursor are
        // invisible and long-press is off, so only the boxes show what was typed.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setInputType(inputType);
        // Longer typed or pasted input is truncated to codeLength, so the text never has more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn even when no listener is set.
                refreshBoxes(s);
                if (textChangedListener != null) {
                    textChangedListener.textChanged(s);
                    // textCompleted follows textChanged on every change that leaves exactly
                    // codeLength characters, for example when the sixth of 6 digits is typed.
                    if (s.length() == codeLength) {
                        textChangedListener.textCompleted(s);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
        // The first draw with empty text outlines box 0 as the next to fill.
        refreshBoxes("");
    }

    private void refreshBoxes(CharSequence text) {
        int highlight = getResources().getColor(R.color.velrorix_color_highlight);
        int normal = getResources().getColor(R.color.tv_848484);
        // Rebuilds each box's text and border. Example with 6 boxes and "12": boxes 0 and 1 show 1
        // and 2, and box 2 gets the highlight stroke. Once all 6 are filled, no index equals the
        // length, so no box is highlighted.
        for (int i = 0; i < codeLength; i++) {
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DensityUtils.dp2px(getContext(), 4));
            // 下一个待输入的格子高亮
            bg.setStroke(DensityUtils.dp2px(getContext(), 1), i == text.length() ? highlight : normal);
            boxes[i].setBackground(bg);
        }
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void clearText() {
        // Goes through the watcher, so the boxes reset and the listener gets textChanged with
        // empty text.
        editText.setText("");
    }

    public interface TextChangedListener {
        void textChanged(CharSequence text);

        void textCompleted(CharSequence text);
    }
}
