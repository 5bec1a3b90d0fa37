// Stand-in for MagicIndicator's PositionData (not served here): where one title view sits inside CommonNavigator
// (its left and right edge, in pixels), for an IPagerIndicator to draw under.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mRight;
}
