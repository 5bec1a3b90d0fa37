// Stand-in for MagicIndicator's IPagerTitleView (not served here): a tab title View (the app's own title class
// implements it) that CommonNavigator tells when its page is selected or deselected, and how far its page is
// entering or leaving during a swipe (percent 0..1).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
