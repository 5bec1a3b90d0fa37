/*
 * Converts dp to pixels and reads screen and navigation-bar metrics. getVisibleNavigationBarHeight
 * asks hasNavigationBar whether the window shows its navigation-bar background view, and only then
 * reads the system dimension through getNavigationBarHeight. isNavigationSettingOn reads a global
 * setting whose key getNavigationSettingKey picks by device brand.
 */
package xyz.velrorix.android.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 单位转换辅助类
 */
public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 屏幕宽度
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // getRealMetrics includes system decorations such as the navigation bar, so this can
            // exceed the usable height; any failure returns 0.
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
            return outMetrics.heightPixels ;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isNavigationSettingOn(Context context) {
        // A missing setting reads as 0, so the result is false when the key is absent.
        return Settings.Global.getInt(context.getContentResolver(), getNavigationSettingKey(), 0) != 0;
    }

    /**
     * The brand comparison ignores case; an empty or unrecognised brand falls back to the default
     * key.
     */
    public static String getNavigationSettingKey(){
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return "navigationbar_is_min";
        }
        if (brand.equalsIgnoreCase("HUAWEI")) {
            return "navigationbar_is_min";
        }
        if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        }
        if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        }
        if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        }
        return "navigationbar_is_min";
    }

    public static int getVisibleNavigationBarHeight(Activity context){
        if (hasNavigationBar(context)){
            return getNavigationBarHeight(context);
        }
        return 0;
    }

    public static boolean hasNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        // The view is absent when the window draws no navigation bar background, and that counts
        // as no bar.
        if (view == null) {
            return false;
        }

        int visibility = view.getVisibility();
        return !(visibility == View.GONE || visibility == View.INVISIBLE);
    }
    public static int getNavigationBarHeight(Context context) {

        //获取虚拟键高度
        int barHeight = 0;
        // Looks up the framework dimension by name; an id of 0 means the platform does not define
        // it, so the height stays 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen","android");
        if (resourceId > 0){
            barHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return barHeight;
    }

}
