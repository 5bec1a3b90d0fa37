/*
 * Lists moment visitors with one fixed layout, showing each viewer's nickname and avatar.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.MomentVistLogBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;

public class VelrorixMomentVisitorAdapter extends BaseQuickAdapter<MomentVistLogBean, BaseViewHolder> {

    public VelrorixMomentVisitorAdapter(Context context) {
        // Every row uses this one layout, so there is a single view type and no provider lookup.
        super(R.layout.velrorix_layout_moment_visit_log_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentVistLogBean item) {
        helper.setText(R.id.user_name, item.getViewer().getNickname());
        ImageView ivAvatar = helper.getView(R.id.visitor_log_avatar);
        // The default avatar image serves as the placeholder while the viewer's avatar loads.
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, item.getViewer().getAvatar(), ivAvatar, R.mipmap.avatar_default);
    }
}
