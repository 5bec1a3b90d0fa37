// Stand-in for MagicIndicator's PositionData (not served here): where one title sits inside CommonNavigator
// (mLeft..mBottom: the title view; mContent*: its text, for a TextView title, else the same as the view), in
// pixels, for an IPagerIndicator to draw under.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
