// Stand-in for MagicIndicator's IPagerNavigator (not served here): what a MagicIndicator forwards the ViewPager's
// page events to; CommonNavigator is the one navigator here.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
