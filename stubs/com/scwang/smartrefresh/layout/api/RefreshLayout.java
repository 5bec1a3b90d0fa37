// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (not served here): what the app configures on a
// pull-to-refresh layout (header, listeners, whether pulling refreshes). Implemented by SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);
}
