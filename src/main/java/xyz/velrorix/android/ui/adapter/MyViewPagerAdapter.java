/*
 * Pages a fixed list of prepared views in a ViewPager, using each view itself as the page key.
 */
package xyz.velrorix.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> viewLists = new ArrayList<>();

    /**
     * Replaces the default empty list; it must not be null, since getCount reads its size.
     */
    public MyViewPagerAdapter(List<View> viewLists) {
        this.viewLists = viewLists;
    }


    @Override
    public int getCount() {
        return viewLists.size();
    }

    /**
     * Returns the view itself as the key, which isViewFromObject then matches by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
