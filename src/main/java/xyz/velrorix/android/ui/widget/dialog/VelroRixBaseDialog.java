/*
 * Dialog without a title whose window becomes transparent and centred, 80% of the screen width
 * wide, once content is set.
 */
package xyz.velrorix.android.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中显示的通用对话框: 无标题, 透明背景, 内容由调用方的布局决定
 */
public class VelroRixBaseDialog extends Dialog {

    public VelroRixBaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Window settings are applied after the content, so the caller's layout supplies every
        // visible background. A 1080 px wide display gives a width of 864 px, and the height wraps
        // the content.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
