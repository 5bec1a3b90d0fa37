/*
 * Turns AppBarLayout offset callbacks into expanded, collapsed or in-between states and reports
 * each one to the subclass's onStateChanged with a collapse fraction. mCurrentState keeps the last
 * state, so each end state is reported only once per entry.
 */
package xyz.velrorix.android.ui.behavior;

import android.support.design.widget.AppBarLayout;

/**
 * 监听 AppBarLayout 状态变化
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//展开
        COLLAPSED,//折叠
        IDLE//中介状态
    }

    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED,0);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED,1);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            mCurrentState = State.IDLE;
            // Between the two ends, a report goes out on every offset change. The percent is
            // distance over range, so an offset of -150 on a 300 range gives 0.5.
            onStateChanged(appBarLayout, State.IDLE,(float) (Math.abs(verticalOffset)*1.0/appBarLayout.getTotalScrollRange()));
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state,float percent);
}
