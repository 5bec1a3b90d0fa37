/*
 * Draws a rounded bar under the pager titles and moves it while the pager scrolls. The navigator
 * first supplies title bounds through onPositionDataProvide. Each onPageScrolled then computes the
 * bar's left and right from the current and next titles, easing each end with its own
 * interpolator, and invalidates. onDraw only paints the stored rectangle, so until the first
 * scroll callback the rectangle is empty and nothing shows.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 标题下方的圆角短线指示器. 翻页时线的左端按 startInterpolator、右端按 endInterpolator
 * 从当前标题移到下一个标题, 形成先拉长再收回的效果.
 * MODE_MATCH_EDGE: 线与标题等宽; MODE_EXACTLY: 固定宽度, 居中于标题.
 */
public class VelrorixNowPagerIndicator extends View implements IPagerIndicator {

    /**
     * Any mode other than MODE_EXACTLY behaves as MODE_MATCH_EDGE.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final float lineHeight;
    private final float lineWidth;
    private final float yOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionData> positionDataList;

    public VelrorixNowPagerIndicator(Context context) {
        super(context);
        // Bar sizes in pixels: 4dp high, 16dp wide in MODE_EXACTLY, and lifted 2dp above the
        // view's bottom.
        lineHeight = DensityUtils.dp2px(context, 4);
        lineWidth = DensityUtils.dp2px(context, 16);
        yOffset = DensityUtils.dp2px(context, 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.velrorix_color_highlight));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear, so onPageScrolled always has an interpolator.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height turns the short ends into semicircles.
        float radius = lineHeight / 2;
        canvas.drawRoundRect(lineRect, radius, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        // Indices are clamped, so on the last page next equals current and the bar stays put; a
        // position past the end of the list draws under the last title.
        int last = positionDataList.size() - 1;
        PositionData current = positionDataList.get(Math.max(0, Math.min(position, last)));
        PositionData next = positionDataList.get(Math.max(0, Math.min(position + 1, last)));

        float currentLeft = lineLeft(current);
        float currentRight = lineRight(current);
        float nextLeft = lineLeft(next);
        float nextRight = lineRight(next);

        // Each end moves from the current title toward the next by its own eased fraction.
        // Example, linear in match-edge mode: current spans 0..100 and next spans 100..260, so an
        // offset of 0.5 gives left 50 and right 180. An end interpolator running ahead of the
        // start one stretches the bar before the left end catches up.
        lineRect.left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = currentRight + (nextRight - currentRight) * endInterpolator.getInterpolation(positionOffset);
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    private float lineLeft(PositionData data) {
        if (mode == MODE_EXACTLY) {
            // Fixed-width bar centred on the title: a title spanning 100..200 with a 48 px width
            // gives 126..174.
            return (data.mLeft + data.mRight) / 2f - lineWidth / 2;
        }
        return data.mLeft;
    }

    private float lineRight(PositionData data) {
        if (mode == MODE_EXACTLY) {
            return (data.mLeft + data.mRight) / 2f + lineWidth / 2;
        }
        return data.mRight;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Only stored; the bar moves on the next onPageScrolled.
        positionDataList = dataList;
    }
}
