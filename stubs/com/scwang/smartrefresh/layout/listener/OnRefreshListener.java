// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (not served here): told when a pull-down is released past
// the header's height.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
