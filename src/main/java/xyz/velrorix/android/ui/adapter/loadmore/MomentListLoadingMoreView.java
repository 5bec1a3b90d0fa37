/*
 * Supplies the load-more footer for the moment list, mapping its loading, no-more and failure
 * states to view ids in its layout.
 */
package xyz.velrorix.android.ui.adapter.loadmore;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import xyz.velrorix.android.R;

public class MomentListLoadingMoreView extends LoadMoreView {

    public static final int MOMENT_LOAD_MORE_LAYOUT = R.layout.velrorix_moment_loading_more;

    @Override
    public int getLayoutId() {
        return MOMENT_LOAD_MORE_LAYOUT;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.moment_loading_more_container;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.no_more_moment;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_moment_failed;
    }
}
