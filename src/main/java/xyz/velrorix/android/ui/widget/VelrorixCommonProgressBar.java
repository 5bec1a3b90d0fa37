/*
 * Frame layout holding a single small indeterminate spinner, centred; callers show or hide the
 * whole view.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 通用加载中提示: 一个居中的转圈进度条, 用 setVisibility 显示/隐藏
 */
public class VelrorixCommonProgressBar extends FrameLayout {

    public VelrorixCommonProgressBar(Context context) {
        this(context, null);
    }

    public VelrorixCommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the platform small spinner style through the default style attribute.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
