/*
 * A title bar button that inflates one layout holding an image, a text label, a numeric badge and
 * a red dot, and lets callers set each of them. The title bar creates it in code and sets either
 * its image or its text. Badge updates either show the count directly or pass it through a
 * formatter supplied by the caller.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;

/**
 * 标题栏按钮
 *
 */
public class VelroRixCommonTitleBtn extends RelativeLayout {

    private static int STYLE_COMMON = 0x10;
    private static int STYLE_SMALL = 0x01;
    /**
     * Starts as STYLE_COMMON and changes only through setStyleSmall.
     */
    private int style = STYLE_COMMON;
    private ImageView btnImg;
    private TextView btnTv, btnBadge, redDot;

    public VelroRixCommonTitleBtn(Context context) {
        this(context, null);
    }

    public VelroRixCommonTitleBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VelroRixCommonTitleBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.velrorix_widget_btn_title_bar_item, this, true);
        initViews();
    }

    private void initViews() {
        btnImg = findViewById(R.id.iv);
        btnTv = findViewById(R.id.tv);
        btnBadge = findViewById(R.id.badge);
        redDot = findViewById(R.id.red_dot);
    }

    public void setText(String title) {
        btnTv.setText(title);
    }

    public void setText(@StringRes int resId){
        btnTv.setText(resId);
    }

    public void setImage(@DrawableRes int resource) {
        btnImg.setImageResource(resource);
    }

    public void updateRedDot(boolean show) {
        redDot.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A positive count is shown as plain decimal text, for example 3 shows "3". Zero and negative
     * counts hide the badge.
     */
    public void updateBadge(int size) {
        if (size > 0) {
            btnBadge.setVisibility(VISIBLE);
            btnBadge.setText(String.valueOf(size));
        } else {
            btnBadge.setVisibility(GONE);
        }
    }

    public void setBtnTxtSize(int size){
        btnTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Only a count of exactly zero hides the badge here. With no formatter the one-argument
     * version runs, which also hides negative counts. A formatter receives any nonzero count,
     * negatives included, and its string is shown as is.
     */
    public void updateBadge(int unreadCount, BadgeCountFormatter formatter) {
        if (unreadCount == 0) {
            btnBadge.setVisibility(GONE);
            return;
        }
        if (formatter == null) {
            updateBadge(unreadCount);
            return;
        }
        btnBadge.setVisibility(VISIBLE);
        btnBadge.setText(formatter.parseToStr(unreadCount));
    }

    public void setBtnTextColor(@ColorRes int colorRes) {
        // Takes a color resource id and resolves it through getResources, not an ARGB value.
        btnTv.setTextColor(getResources().getColor(colorRes));
    }

    public void setBold() {
        btnTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setStyleSmall(){
        style = STYLE_SMALL;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btnBadge.getLayoutParams();
    }

    /**
     * Turns a count into badge text. Only the two-argument updateBadge uses it.
     */
    public interface BadgeCountFormatter {
        String parseToStr(int count);
    }
}
