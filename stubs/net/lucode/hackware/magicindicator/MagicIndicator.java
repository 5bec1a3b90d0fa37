// Stand-in for MagicIndicator's MagicIndicator view (not served here): a FrameLayout (use it in XML as
// net.lucode.hackware.magicindicator.MagicIndicator) that shows one navigator and passes it the ViewPager's page
// events (see ViewPagerHelper.bind).
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {

    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IPagerNavigator navigator) {
        if (mNavigator == navigator) return;
        mNavigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            navigator.onAttachToMagicIndicator();
        }
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    void onPageSelected(int position) {
        if (mNavigator != null) mNavigator.onPageSelected(position);
    }

    void onPageScrollStateChanged(int state) {
        if (mNavigator != null) mNavigator.onPageScrollStateChanged(state);
    }
}
