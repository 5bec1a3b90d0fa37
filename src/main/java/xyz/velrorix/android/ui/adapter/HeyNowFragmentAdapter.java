package xyz.velrorix.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * HeyNow 页的两个子页面(好友动态、提到我的)
 */
public class HeyNowFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public HeyNowFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
