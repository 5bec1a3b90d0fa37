// Stand-in for MagicIndicator's IPagerIndicator (not served here): the View drawn under the titles (the app's own
// indicator class implements it). CommonNavigator gives it the titles' positions once laid out and the
// ViewPager's page events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
