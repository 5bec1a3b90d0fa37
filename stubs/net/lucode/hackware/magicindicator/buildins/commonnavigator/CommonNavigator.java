// Stand-in for MagicIndicator's CommonNavigator (not served here): a horizontally scrolling row of the adapter's
// title views with its indicator drawn beneath them. It tells titles about selection and swipe progress, gives the
// indicator the titles' positions and the page events, and scrolls so that the current title sits at the scroll
// pivot (fraction of the width, setScrollPivotX).
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter mAdapter;
    private float mScrollPivotX = 0.5f;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    private int mSelectedIndex;
    private float mLastPositionOffsetSum = -1;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (mScrollView != null) init();
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    private void init() {
        removeAllViews();
        mScrollView = new HorizontalScrollView(getContext());
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(getContext());
        mScrollView.addView(content, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorContainer = new FrameLayout(getContext());
        content.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mTitleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = null;
        if (mAdapter == null) return;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (i == mSelectedIndex) title.onSelected(i, count);
                else title.onDeselected(i, count);
            }
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mTitleContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                preparePositionData();
                if (mIndicator != null) {
                    mIndicator.onPositionDataProvide(mPositionDataList);
                    mIndicator.onPageScrolled(mSelectedIndex, 0, 0);
                }
                scrollToPosition(mSelectedIndex, 0);
            }
        });
    }

    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            data.mContentLeft = data.mLeft;
            data.mContentTop = data.mTop;
            data.mContentRight = data.mRight;
            data.mContentBottom = data.mBottom;
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                Paint paint = tv.getPaint();
                int textWidth = (int) paint.measureText(tv.getText().toString());
                int textHeight = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
                int innerLeft = data.mLeft + tv.getPaddingLeft();
                int innerWidth = v.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                data.mContentLeft = innerLeft + Math.max(0, (innerWidth - textWidth) / 2);
                data.mContentRight = data.mContentLeft + Math.min(textWidth, innerWidth);
                data.mContentBottom = data.mBottom - tv.getPaddingBottom();
                data.mContentTop = Math.max(data.mTop, data.mContentBottom - textHeight);
            }
            mPositionDataList.add(data);
        }
    }

    private void scrollToPosition(int position, float positionOffset) {
        if (mScrollView == null || mPositionDataList.isEmpty()) return;
        int index = Math.min(mPositionDataList.size() - 1, position);
        int next = Math.min(mPositionDataList.size() - 1, position + 1);
        float center = mPositionDataList.get(index).horizontalCenter()
                + (mPositionDataList.get(next).horizontalCenter() - mPositionDataList.get(index).horizontalCenter()) * positionOffset;
        mScrollView.scrollTo((int) (center - mScrollView.getWidth() * mScrollPivotX), 0);
    }

    private IPagerTitleView titleAt(int index) {
        if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) return null;
        View v = mTitleContainer.getChildAt(index);
        return v instanceof IPagerTitleView ? (IPagerTitleView) v : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleContainer == null) return;
        int count = mTitleContainer.getChildCount();
        float sum = position + positionOffset;
        if (positionOffset > 0 && position + 1 < count) {
            boolean leftToRight = sum >= mLastPositionOffsetSum;
            IPagerTitleView current = titleAt(position);
            IPagerTitleView next = titleAt(position + 1);
            if (leftToRight) {
                if (current != null) current.onLeave(position, count, positionOffset, true);
                if (next != null) next.onEnter(position + 1, count, positionOffset, true);
            } else {
                if (next != null) next.onLeave(position + 1, count, 1 - positionOffset, false);
                if (current != null) current.onEnter(position, count, 1 - positionOffset, false);
            }
        }
        mLastPositionOffsetSum = sum;
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollToPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        if (mTitleContainer != null) {
            int count = mTitleContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                IPagerTitleView title = titleAt(i);
                if (title == null) continue;
                if (i == position) title.onSelected(i, count);
                else title.onDeselected(i, count);
            }
        }
        if (mIndicator != null) mIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) mIndicator.onPageScrollStateChanged(state);
    }
}
