/*
 * Shows a two-page swipeable guide. Both page views are inflated up front, and the second gets a
 * button that opens the main screen and finishes the host activity. A ViewPager shows the pages
 * through an adapter that adds and removes those same views instead of creating new ones.
 */
package xyz.velrorix.android.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.util.ActivityUtils;

public class GuideFragment extends Fragment {

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.velrorix_fragment_layout_splash_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of three covers both pages, so neither is destroyed while swiping between them.
        pager.setOffscreenPageLimit(3);

        // With a null parent, the root's layout params are ignored until the adapter adds the view
        // to the pager.
        View guide1View = getLayoutInflater().inflate(R.layout.velrorix_layout_guide_1,null);

        View guide2View = getLayoutInflater().inflate(R.layout.velrorix_layout_guide_2,null);
        guide2View.findViewById(R.id.enter_main_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips clicks that arrive after the activity is gone, since both the start and
                // finish calls need a live activity.
                if (!(ActivityUtils.isActivityAlive(getActivity()))){
                    return;
                }
                MainActivity.start(getActivity());
                // Finishing removes the guide from the back stack, so back from the main screen
                // does not return here.
                getActivity().finish();
            }
        });

        // Page order follows argument order: guide1View is page 0, and guide2View, with the enter
        // button, is page 1.
        pager.setAdapter(new GuideAdapter(getActivity(),guide1View,guide2View));
        pager.addOnPageChangeListener(new LogPageListener());
    }

    private class LogPageListener implements ViewPager.OnPageChangeListener {

        private int scrollPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (scrollPosition != position) {
                scrollPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            pager.getAdapter().getCount();
        }
    }

    /**
     * Each prebuilt view is its own page key, matched by identity in isViewFromObject.
     */
    private static class GuideAdapter extends PagerAdapter {

        private Activity activity;

        private int mScreenWith;
        private int mScreenHeight;
        private View[] pageRes;

        GuideAdapter(Activity activity,View... pages){
            this.activity = activity;
            this.pageRes = pages;
        }

        @Override
        public int getCount() {
            return pageRes.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so it can be re-added later
            // without inflating again.
            container.removeView(pageRes[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageRes[position]);
            return pageRes[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
