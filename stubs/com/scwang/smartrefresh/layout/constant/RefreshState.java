// Stand-in for SmartRefreshLayout 1.x's RefreshState (not served here): the states SmartRefreshLayout passes through
// during a pull-down, reported to OnMultiPurposeListener.onStateChanged.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullDownCanceled,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish
}
