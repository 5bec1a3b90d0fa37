// Stand-in for PagerBottomTabStrip's NavigationController (not served here): selects a tab when it is tapped or
// when the bound ViewPager changes page (tapping also turns the pager, without animation), and sets the tabs'
// badges by index.
package me.majiajie.pagerbottomtabstrip;

import android.support.v4.view.ViewPager;
import android.view.View;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import java.util.List;

public class NavigationController {

    private final List<BaseTabItem> items;
    private ViewPager viewPager;
    private int selected = -1;

    NavigationController(List<BaseTabItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setChecked(false);
            items.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        select(0);
    }

    private void select(int index) {
        if (index < 0 || index >= items.size()) return;
        if (index != selected) {
            if (selected >= 0) items.get(selected).setChecked(false);
            items.get(index).setChecked(true);
            selected = index;
        }
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setHasMessage(int index, boolean hasMessage) {
        items.get(index).setHasMessage(hasMessage);
    }

    public void setMessageNumber(int index, int number) {
        items.get(index).setMessageNumber(number);
    }
}
