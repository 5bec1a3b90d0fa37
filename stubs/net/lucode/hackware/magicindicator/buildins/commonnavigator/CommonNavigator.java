// Stand-in for MagicIndicator's CommonNavigator (not served here): a horizontally scrolling row of the adapter's
// title views with its indicator drawn beneath them. It tells titles about selection and swipe progress, gives the
// indicator the titles' positions and the page events, and scrolls so that the current title sits at the scroll
// pivot (fraction of the width, setScrollPivotX).
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private float scrollPivotX = 0.5f;

    private HorizontalScrollView scrollView;
    private LinearLayout titles;
    private IPagerIndicator indicator;
    private final List<PositionData> positions = new ArrayList<>();

    private int selected;
    private float lastScroll;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (scrollView != null) init();
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    private void init() {
        removeAllViews();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(getContext());
        scrollView.addView(content, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titles = new LinearLayout(getContext());
        titles.setOrientation(LinearLayout.HORIZONTAL);

        indicator = null;
        if (adapter != null) {
            indicator = adapter.getIndicator(getContext());
            if (indicator instanceof View) {
                content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                IPagerTitleView title = adapter.getTitleView(getContext(), i);
                if (title instanceof View) {
                    titles.addView((View) title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (i == selected) title.onSelected(i, count);
                    else title.onDeselected(i, count);
                }
            }
        }
        content.addView(titles, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titles.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                positions.clear();
                for (int i = 0; i < titles.getChildCount(); i++) {
                    // Only each title's left and right edges are recorded here; MagicIndicator's
                    // own navigator also fills in top, bottom and the title's content bounds for
                    // the indicator.
                    PositionData data = new PositionData();
                    data.mLeft = titles.getChildAt(i).getLeft();
                    data.mRight = titles.getChildAt(i).getRight();
                    positions.add(data);
                }
                if (indicator != null) {
                    indicator.onPositionDataProvide(positions);
                    indicator.onPageScrolled(selected, 0, 0);
                }
                scrollTo(selected, 0);
            }
        });
    }

    /** Scrolls so that the point between the two titles' centres sits at the scroll pivot. */
    private void scrollTo(int position, float offset) {
        if (scrollView == null || positions.isEmpty()) return;
        PositionData from = positions.get(Math.min(positions.size() - 1, position));
        PositionData to = positions.get(Math.min(positions.size() - 1, position + 1));
        float center = (from.mLeft + from.mRight) / 2f + ((to.mLeft + to.mRight) - (from.mLeft + from.mRight)) / 2f * offset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() * scrollPivotX), 0);
    }

    private IPagerTitleView titleAt(int index) {
        if (titles == null || index < 0 || index >= titles.getChildCount()) return null;
        View v = titles.getChildAt(index);
        return v instanceof IPagerTitleView ? (IPagerTitleView) v : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles == null) return;
        int count = titles.getChildCount();
        float scroll = position + positionOffset;
        if (positionOffset > 0 && position + 1 < count) {
            boolean forward = scroll >= lastScroll;
            IPagerTitleView from = titleAt(position);
            IPagerTitleView to = titleAt(position + 1);
            if (from != null) from.onLeave(position, count, positionOffset, forward);
            if (to != null) to.onEnter(position + 1, count, positionOffset, forward);
        }
        lastScroll = scroll;
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollTo(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        if (titles != null) {
            int count = titles.getChildCount();
            for (int i = 0; i < count; i++) {
                IPagerTitleView title = titleAt(i);
                if (title == null) continue;
                if (i == position) title.onSelected(i, count);
                else title.onDeselected(i, count);
            }
        }
        if (indicator != null) indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
