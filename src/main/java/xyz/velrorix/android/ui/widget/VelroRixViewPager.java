/*
 * A ViewPager whose swipe paging can be turned off. While paging is off, it neither intercepts nor
 * handles touch events, which leaves them to its children and parents.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VelroRixViewPager extends ViewPager {

    /**
     * Defaults to false, so a new pager ignores swipes until setScrollable(true) is called.
     */
    private boolean scrollable = false;

    public VelroRixViewPager(Context context) {
        super(context);
    }

    public VelroRixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the superclass never sees the event while scrolling is
        // off, so no drag can begin.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }
}
