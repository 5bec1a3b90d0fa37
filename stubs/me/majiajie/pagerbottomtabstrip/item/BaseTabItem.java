// Stand-in for PagerBottomTabStrip's BaseTabItem (not served here): one tab of the bottom navigation, a FrameLayout
// the app subclasses to draw its icon, title and message badges.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setChecked(boolean checked);

    /** A count badge; 0 or less hides it. */
    public abstract void setMessageNumber(int number);

    /** A dot badge without a number. */
    public abstract void setHasMessage(boolean hasMessage);

    public abstract void setTitle(String title);

    public abstract void setDefaultDrawable(Drawable drawable);

    public abstract void setSelectedDrawable(Drawable drawable);

    public abstract String getTitle();
}
