/*
 * Builds Toasts whose view is a rounded TextView: the background comes from the shared Builder's
 * committed color or a fixed red for errors, and the text turns black or white by the background's
 * luminance. Every public method ends in build, which also places an optional icon above the text
 * and can center the toast.
 */
package com.velrorix.lib.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * description: 统一的 Toast 工具，样式由 {@link Builder} 设置
 */
public class ToastUtils {

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        // Reads the Builder's color at call time, so a toast made before Builder.show keeps the
        // old color.
        return build(context, text, duration, Builder.getInstance().backgroundColor, null, false);
    }

    public static Toast makeToast(Context context, String text) {
        return makeText(context, text);
    }

    public static Toast create(Context context, String text) {
        return makeText(context, text);
    }

    public static Toast makeErrorText(Context context, String text) {
        return build(context, text, Toast.LENGTH_SHORT, Color.parseColor("#FF2E22"), null, false);
    }

    public static Toast makeToast(Context context, String text, Drawable icon, int duration, boolean center) {
        return build(context, text, duration, Builder.getInstance().backgroundColor, icon, center);
    }

    private static Toast build(Context context, String text, int duration, int backgroundColor, Drawable icon, boolean center) {
        // The application context outlives any Activity; context itself is used only when it has
        // none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(appContext, text, duration);
        TextView view = new TextView(appContext);
        // 12dp in pixels: at density 3.0 this gives 36 px side padding, 18 px top and bottom
        // padding and a 36 px corner radius.
        int padding = (int) (12 * appContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(padding);
        view.setBackground(background);
        // Luminance above 0.5 means a light background, so the text goes black; darker colors get
        // white text, and alpha plays no part in the test.
        view.setTextColor(Color.luminance(backgroundColor) > 0.5f ? Color.BLACK : Color.WHITE);
        if (icon != null) {
            // A drawable needs bounds before setCompoundDrawables can draw it; the intrinsic size
            // keeps it unscaled.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            view.setCompoundDrawables(null, icon, null, null);
            view.setGravity(Gravity.CENTER);
        }
        // The custom view replaces the one Toast.makeText created; that toast still supplies the
        // duration.
        toast.setView(view);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    /**
     * 全局 Toast 样式：设置后调用 show() 生效
     */
    public static class Builder {
        /**
         * Single shared instance; setBackgroundColor only stages a color in
         * pendingBackgroundColor, and show() copies it into backgroundColor, which build reads.
         */
        private static final Builder INSTANCE = new Builder();
        private int backgroundColor = Color.parseColor("#CC242424");
        private int pendingBackgroundColor = backgroundColor;

        public static Builder getInstance() {
            return INSTANCE;
        }

        public Builder setBackgroundColor(int color) {
            this.pendingBackgroundColor = color;
            return this;
        }

        public void show() {
            this.backgroundColor = pendingBackgroundColor;
        }
    }
}
