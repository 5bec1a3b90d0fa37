/*
 * Lays out children from left to right and starts a new row when the next child would cross the
 * right padding edge. It keeps fixed gaps between children and between rows. onMeasure and
 * onLayout walk the visible children with the same row-breaking rule: the first finds the size,
 * the second places each child. Both must change together if the rule changes. GONE children take
 * no space, and the spacing setters request a new layout.
 */
package xyz.velrorix.android.ui.widget.wraplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子 View 从左到右排列, 一行放不下就换到下一行.
 * 子 View 之间横向间隔 horizontalSpacing, 行与行之间纵向间隔 verticalSpacing.
 */
public class WrapLayout extends ViewGroup {

    /**
     * Gap in pixels between neighbours in a row. It is never added before the first child or after
     * the last child of a row.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every visible child stays on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild passes on the parent's specs less its padding. Child margins are not
            // taken into account.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A row breaks only when it already holds a child, so a child wider than the row gets
            // a row to itself and no empty row appears. Example: with a limit of 300, spacing 10
            // and widths 120, 120, 100: 120 + 10 + 120 = 250, then 250 + 10 + 100 = 360 > 300, so
            // the last child starts row two.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxLineWidth) {
                // Vertical spacing goes only between rows and is never added above the first row.
                totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last row, which the loop leaves open. With no visible children the content
        // height stays 0.
        if (lineWidth > 0) {
            totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }

        // An EXACTLY width is used as given. Otherwise the width is the widest row plus padding,
        // capped at the given size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Here x already includes the spacing after the previous child, so x + childWidth
            // matches onMeasure's lineWidth + horizontalSpacing + childWidth against the same
            // inner width.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Spacing is added after every child. At a row break it is dropped when x resets to
            // the left padding.
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
