/*
 * Lists profile visitors under a title row. Each bind asks the generator in sparseArray for the
 * holder's view type for a provider, which binds the whole list item.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.ui.adapter.provider.visitor.ProfileVisitorListItemData;
import xyz.velrorix.android.ui.adapter.provider.visitor.ProfileVisitorLogItemProvider;
import xyz.velrorix.android.ui.adapter.provider.visitor.ProfileVisitorTitleItemProvider;

public class VelrorixProfileVisitorAdapter extends VelrorixBaseAdapter<ProfileVisitorListItemData> {

    public VelrorixProfileVisitorAdapter(Context context) {
        super(context);
        registItem(ProfileVisitorListItemData.TYPE_TITLE, ProfileVisitorTitleItemProvider.GENERATOR);
        registItem(ProfileVisitorListItemData.TYPE_VISIT_LOG, ProfileVisitorLogItemProvider.GENERATOR);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProfileVisitorListItemData item) {
        // A provider is requested on every bind; title and visit-log rows both receive the item
        // unchanged.
        sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
    }
}
