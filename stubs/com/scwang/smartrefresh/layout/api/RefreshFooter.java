// Stand-in for SmartRefreshLayout 1.x's RefreshFooter (not served here): the pull-up counterpart of RefreshHeader.
// The app only names it in OnMultiPurposeListener callbacks; this stand-in's layout has no pull-up, so no footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
