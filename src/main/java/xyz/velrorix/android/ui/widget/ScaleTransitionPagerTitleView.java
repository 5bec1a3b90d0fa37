/*
 * Pager tab title that blends colour and size with the scroll. A selected title is full size in
 * selectedColor; a deselected one is scaled to 0.75 in normalColor. onLeave and onEnter
 * interpolate between the two by the scroll fraction.
 */
package xyz.velrorix.android.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 随翻页渐变的标题: 选中时用选中色、原始大小, 未选中时用普通色并缩小到 MIN_SCALE.
 * 缩放以标题靠近相邻标题的那条边为轴心, 这样两个标题缩放时不会互相挤压:
 * pivotAtEnd 为 true 时以右下角为轴心, 否则以左下角.
 */
public class ScaleTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private static final float MIN_SCALE = 0.75f;

    private final boolean pivotAtEnd;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ScaleTransitionPagerTitleView(Context context, boolean pivotAtEnd) {
        super(context);
        this.pivotAtEnd = pivotAtEnd;
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pivots on the bottom edge so scaled text keeps its bottom aligned; the pivot depends on
        // the measured size, so it is reset whenever the size changes.
        setPivotX(pivotAtEnd ? w : 0);
        setPivotY(h);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) argbEvaluator.evaluate(leavePercent, selectedColor, normalColor));
        // Linear from 1 to MIN_SCALE: at leavePercent 0.5 the scale is 1 - 0.25 * 0.5 = 0.875, and
        // the colour moves from selected to normal by the same fraction.
        float scale = 1.0f + (MIN_SCALE - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) argbEvaluator.evaluate(enterPercent, normalColor, selectedColor));
        // Mirror of onLeave: enterPercent 0 gives 0.75 and 1 gives full size.
        float scale = MIN_SCALE + (1.0f - MIN_SCALE) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }
}
