/*
 * A reusable vertical title bar that inflates a fixed layout and offers a title, an optional
 * subtitle, left and right button rows and a bottom divider line. The constructor works in a fixed
 * order: it inflates the layout, looks up the child views, reads the theme attribute (and, inside
 * an Activity, uses the activity's label as the title), then paints the background from the theme.
 * Most setters read the shared theme field. Light gives a dark background with white text, and any
 * other value gives a white background with the dark font color. Buttons are built as
 * VelroRixCommonTitleBtn instances and added to the left or right row according to a position
 * constant.
 */
package xyz.velrorix.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import xyz.velrorix.android.R;

/**
 * 通用标题栏
 *
 */
public class VelroRixCommonTitleBar extends LinearLayout {
    /**
     * Position constants for the button rows. Only BTN_LEFT is tested, so any other value,
     * BTN_RIGHT included, selects the right row.
     */
    public static final int BTN_LEFT = 0x01;
    public static final int BTN_RIGHT = 0x10;
    public static final int THEME_DARK = 0x101;
    public static final int THEME_LIGHT = 0x100;
    /**
     * Read once from the titleTheme XML attribute and never changed afterwards. THEME_LIGHT is the
     * default when there are no attributes or the attribute has no value.
     */
    private int theme = THEME_LIGHT;
    private int currentTabIndex = 0;
    private RelativeLayout titleBarMainRl;
    private TextView tvTitle, tvSubTitle;
    private LinearLayout rightBtnsLl, leftBtnsLl;
    private View dividerLine;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ENUM_CARGO_COMMON_TITLE_THEME {
    }

    private int maxTitleEms;

    public VelroRixCommonTitleBar(Context context) {
        this(context, null);
    }

    public VelroRixCommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VelroRixCommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(LinearLayout.VERTICAL);
        // Attaching to this view makes the layout's children part of the bar, so findViewById in
        // findViews can reach them.
        LayoutInflater.from(context).inflate(R.layout.velrorix_layout_widget_common_title, this, true);
        // Views must be found before initAttrs, because initAttrs may call setTitle, which writes
        // into tvTitle.
        findViews();
        initAttrs(attrs);
        // Runs after initAttrs so the background follows the theme just read.
        initViews();
    }

    private void initAttrs(AttributeSet attrs) {
        // A bar created from code passes null attrs, so it keeps the light theme and gets no
        // automatic title.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.VelroRixCommonTitleBar);
            theme = a.getInt(R.styleable.VelroRixCommonTitleBar_titleTheme, THEME_LIGHT);
            a.recycle();
            // Inside an Activity the title defaults to that activity's manifest label, so a screen
            // shows its name without a setTitle call. If the lookup fails, the stack trace is
            // printed and the title stays unset.
            if (getContext() instanceof Activity) {
                PackageManager packageManager = getContext().getPackageManager();
                try {
                    ActivityInfo ai = packageManager.getActivityInfo(((Activity) getContext()).getComponentName(), 0);
                    String title = ai.loadLabel(packageManager).toString();
                    setTitle(title);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void findViews() {
        titleBarMainRl = findViewById(R.id.common_title_main_layout_title_bar);
        tvTitle = findViewById(R.id.common_title_tv_title);
        tvSubTitle = findViewById(R.id.common_title_tv_sub_title);
        leftBtnsLl = findViewById(R.id.common_title_left_btns_ll);
        rightBtnsLl = findViewById(R.id.common_title_right_btns_ll);
        dividerLine = findViewById(R.id.common_title_title_bar_divider);
    }

    private void initViews() {
        // The light theme uses the dark font color as the background and pairs it with white text
        // in setTitle and the buttons. The dark theme reverses the two colors.
        if (isThemeLight()) {
            setTitleBackgroundColor(R.color.title_main_font_color);
        } else {
            setTitleBackgroundColor(R.color.color_white);
        }
    }

    /**
     * Takes a color resource id, not a packed ARGB value, and resolves it through getResources
     * before applying it.
     */
    public void setTitleBackgroundColor(int colorId) {
        titleBarMainRl.setBackgroundColor(getResources().getColor(colorId));
    }

    public void setTitleBackgroundResource(int resId) {
        titleBarMainRl.setBackgroundResource(resId);
    }

    /**
     * Also makes the title visible and sets its text color again from the theme, which overwrites
     * any earlier setTitleColor. Call setTitleColor after this to keep a custom color.
     */
    public void setTitle(String title) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(isThemeLight() ? R.color.color_white : R.color.title_main_font_color));
    }

    public void setTitleColor(@ColorRes int color) {
        tvTitle.setTextColor(getResources().getColor(color));
    }

    public void setTitleSize(int sp) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
    }

    public void setTitleWidth(int px) {
        tvTitle.setWidth(px);
        tvSubTitle.setWidth(px);
    }

    /**
     * Showing a subtitle sets the title to a fixed 16 dip, replacing any size set earlier with
     * setTitleSize. Call setTitleSize afterwards to change it.
     */
    public void setSubTitle(String text) {
        tvSubTitle.setVisibility(VISIBLE);
        tvSubTitle.setText(text);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvSubTitle.setTextColor(getResources().getColor(isThemeLight() ? R.color.color_white : R.color.title_main_font_color));
    }

    /**
     * 添加文字按钮
     */
    public VelroRixCommonTitleBtn addTextBtn(@ENUM_BTN_POSITION int index, String title, OnClickListener listener) {
        // Each call creates a new button and adds it after those already in the chosen row, so a
        // row fills in call order. The text color follows the theme, as the title's does.
        VelroRixCommonTitleBtn titleBtn = generateBtn();
        titleBtn.setOnClickListener(listener);
        titleBtn.setText(title);
        titleBtn.setBtnTextColor(isThemeLight() ? R.color.color_white : R.color.title_main_font_color);
        LinearLayout secBtnsLl = getBtnParentLayout(index);
        secBtnsLl.addView(titleBtn);
        return titleBtn;
    }

    public VelroRixCommonTitleBtn addTextBtn(@ENUM_BTN_POSITION int index, @StringRes int resId, OnClickListener listener) {
        VelroRixCommonTitleBtn titleBtn = generateBtn();
        titleBtn.setOnClickListener(listener);
        titleBtn.setText(resId);
        titleBtn.setBtnTextColor(isThemeLight() ? R.color.color_white : R.color.title_main_font_color);
        LinearLayout secBtnsLl = getBtnParentLayout(index);
        secBtnsLl.addView(titleBtn);
        return titleBtn;
    }

    /**
     * Clears every view in the chosen row, including back buttons and views added through
     * addViewBtn.
     */
    public void removeAllButtons(@ENUM_BTN_POSITION int index ){
        LinearLayout btnsLl = getBtnParentLayout(index);
        btnsLl.removeAllViews();
    }

    /**
     * 添加图片按钮
     */
    public VelroRixCommonTitleBtn addImageBtn(@ENUM_BTN_POSITION int index, @DrawableRes int resource, OnClickListener listener) {
        VelroRixCommonTitleBtn titleBtn = generateBtn();
        titleBtn.setOnClickListener(listener);
        // Image buttons get no text color because they show only the drawable.
        titleBtn.setImage(resource);
        LinearLayout btnsLl = getBtnParentLayout(index);
        btnsLl.addView(titleBtn);
        return titleBtn;
    }

    private VelroRixCommonTitleBtn generateBtn() {
        return new VelroRixCommonTitleBtn(getContext());
    }

    public void addViewBtn(@ENUM_BTN_POSITION int index, View itemView, OnClickListener listener) {
        // A null view is ignored and nothing is added.
        if (itemView == null)
            return;
        itemView.setOnClickListener(listener);
        LinearLayout btnsLl = getBtnParentLayout(index);
        btnsLl.addView(itemView);
    }

    /**
     * 隐藏/显示左侧按钮栏
     *
     * @param visibility
     */
    public void setLeftVisibility(int visibility) {
        leftBtnsLl.setVisibility(visibility);
    }

    /**
     * 隐藏/显示右侧按钮栏
     *
     * @param visibility
     */
    public void setRightVisibility(int visibility) {
        rightBtnsLl.setVisibility(visibility);
    }

    public void setLeftBack(Activity activity) {
        // Each call adds another back button to the left row. The icon is picked by theme, and a
        // click finishes the given activity.
        addImageBtn(BTN_LEFT, isThemeLight() ? R.mipmap.title_bar_back_light : R.mipmap.title_bar_back_dark, new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setLeftBackListener(OnClickListener backListener) {
        addImageBtn(BTN_LEFT, isThemeLight() ? R.mipmap.title_bar_back_light : R.mipmap.title_bar_back_dark, backListener);
    }

    public void setLeftBackListener(@DrawableRes int resId, OnClickListener backListener) {
        addImageBtn(BTN_LEFT, resId, backListener);
    }

    public void showTitle() {
        if (tvTitle != null) {
            tvTitle.setVisibility(VISIBLE);
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public void hideBottomDividerLine() {
        dividerLine.setVisibility(View.GONE);
    }

    public void showBottomDividerLine(){
        dividerLine.setVisibility(View.VISIBLE);
    }

    private LinearLayout getBtnParentLayout(@ENUM_BTN_POSITION int index) {
        // Maps a position constant to its row container, so every add and remove call shares the
        // same left or right choice.
        return isLeft(index) ? leftBtnsLl : rightBtnsLl;
    }

    private boolean isLeft(int index) {
        return index == BTN_LEFT;
    }

    private boolean isThemeLight() {
        return theme == THEME_LIGHT;
    }

    public void setLeftVisible(boolean visible) {
        // False maps to GONE, so the row gives up its space instead of only being hidden.
        leftBtnsLl.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMaxTitleEms(int maxTitleEms) {
        if (tvTitle != null) {
            tvTitle.setMaxEms(maxTitleEms);
        }
    }

    public interface OnTabChoseListener {
        void onTabChose(int oldTabIndex, String title);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ENUM_BTN_POSITION {
    }
}
