// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (not served here): a FrameLayout around one content view
// (use it in XML as com.scwang.smartrefresh.layout.SmartRefreshLayout). When the content cannot scroll further up,
// a downward drag pulls the content down with the header sliding in above it; releasing past the header's height
// calls onRefresh, and the layout then springs back at once (no caller waits on a finishRefresh, so none is kept
// open). Every step is reported to the OnMultiPurposeListener. Pull-up / load-more is not offered.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATIO = 2.5f;

    private RefreshHeader mRefreshHeader;
    private OnRefreshListener mRefreshListener;
    private OnMultiPurposeListener mMultiPurposeListener;
    private boolean mEnableRefresh = true;
    private RefreshState mState = RefreshState.None;

    private final int mTouchSlop;
    private final int mHeaderHeight;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header height is fixed at 100dp, and the constructor reads none of the srl XML
        // attributes. The library instead takes height, drag rates and enable flags from
        // attributes such as srlHeaderHeight.
        mHeaderHeight = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        View view = header.getView();
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        view.setTranslationY(mOffset - mHeaderHeight);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    private View getContentView() {
        View headerView = mRefreshHeader == null ? null : mRefreshHeader.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) return child;
        }
        return null;
    }

    private static boolean canScrollUp(View view) {
        if (view == null || view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private boolean canPull() {
        // With no header set, pulling stays off in this stub, whereas the library makes a default
        // header when none is given.
        return mEnableRefresh && mRefreshHeader != null && mState == RefreshState.None && isEnabled();
    }

    /** Records the down point and starts a pull on a downward move past the touch slop; true while pulling. */
    private boolean detectPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                if (!mDragging && dy > mTouchSlop && dy > Math.abs(dx) && !canScrollUp(getContentView())) {
                    mDragging = true;
                    mDownY += mTouchSlop;
                    setState(RefreshState.PullDownToRefresh);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mDragging && !canPull()) {
            return super.onInterceptTouchEvent(ev);
        }
        return detectPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            if (!canPull()) return super.onTouchEvent(event);
            detectPull(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = Math.max(0, event.getY() - mDownY);
                int offset = (int) Math.min(dy * DRAG_RATE, maxDragHeight());
                moveSpinner(offset, true);
                setState(offset >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                onRelease();
                return true;
            default:
                return true;
        }
    }

    private int maxDragHeight() {
        return (int) (mHeaderHeight * MAX_DRAG_RATIO);
    }

    private void moveSpinner(int offset, boolean isDragging) {
        mOffset = offset;
        View content = getContentView();
        if (content != null) content.setTranslationY(offset);
        mRefreshHeader.getView().setTranslationY(offset - mHeaderHeight);
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onHeaderMoving(mRefreshHeader, isDragging, offset * 1f / mHeaderHeight,
                    offset, mHeaderHeight, maxDragHeight());
        }
    }

    private void onRelease() {
        boolean refresh = mState == RefreshState.ReleaseToRefresh;
        if (refresh) {
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderReleased(mRefreshHeader, mHeaderHeight, maxDragHeight());
            }
            setState(RefreshState.Refreshing);
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderStartAnimator(mRefreshHeader, mHeaderHeight, maxDragHeight());
                mMultiPurposeListener.onRefresh(this);
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
            // The state moves to Refreshing and then to RefreshFinish within this one call, so
            // onStateChanged reports both at once. In the library, Refreshing lasts until
            // finishRefresh is called.
            setState(RefreshState.RefreshFinish);
        } else {
            setState(RefreshState.PullDownCanceled);
        }
        springBack(refresh);
    }

    private void springBack(final boolean refreshed) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mOffset, 0);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (mOffset != 0) moveSpinner(0, false);
                if (refreshed && mMultiPurposeListener != null) {
                    mMultiPurposeListener.onHeaderFinish(mRefreshHeader, true);
                }
                setState(RefreshState.None);
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        RefreshState oldState = mState;
        if (oldState == state) return;
        mState = state;
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onStateChanged(this, oldState, state);
        }
    }
}
