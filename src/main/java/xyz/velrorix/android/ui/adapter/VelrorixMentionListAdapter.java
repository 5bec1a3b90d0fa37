/*
 * Lists mention rows under a title row. On each bind, the generator in sparseArray for the
 * holder's view type yields a provider, which binds the whole list item.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.ui.adapter.provider.moment.mention.MentionListItemData;
import xyz.velrorix.android.ui.adapter.provider.moment.mention.MyMentionItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.mention.MyMentionTitleItemProvider;

public class VelrorixMentionListAdapter extends VelrorixBaseAdapter<MentionListItemData> {

    public VelrorixMentionListAdapter(Context context) {
        super(context);
        registItem(MentionListItemData.TYPE_TITLE, MyMentionTitleItemProvider.GENERATOR);
        registItem(MentionListItemData.TYPE_MENTION_ITEM, MyMentionItemProvider.GENERATOR);
    }

    @Override
    protected void convert(BaseViewHolder helper, MentionListItemData item) {
        // A provider is requested on every bind, and it receives the row item unchanged.
        sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
    }
}
