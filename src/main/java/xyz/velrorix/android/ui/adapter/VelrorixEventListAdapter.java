/*
 * Lists feed event rows (title, like, comment and mention). On each bind it asks the generator in
 * sparseArray for the holder's view type for a provider, which then binds the whole row item.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.ui.adapter.provider.moment.event.EventCommentItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.event.EventLikeItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.event.EventMentionItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.event.FeedEventListItemData;
import xyz.velrorix.android.ui.adapter.provider.moment.event.MyFeedsEventTitleItemProvider;

public class VelrorixEventListAdapter extends VelrorixBaseAdapter<FeedEventListItemData> {

    public VelrorixEventListAdapter(Context context) {
        super(context);
        registItem(FeedEventListItemData.TYPE_TITLE, MyFeedsEventTitleItemProvider.GENERATOR);
        registItem(FeedEventListItemData.TYPE_LIKE, EventLikeItemProvider.GENERATOR);
        registItem(FeedEventListItemData.TYPE_COMMENT, EventCommentItemProvider.GENERATOR);
        registItem(FeedEventListItemData.TYPE_MENTION, EventMentionItemProvider.GENERATOR);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedEventListItemData item) {
        // The provider gets the list item itself, so each provider reads the fields its own row
        // type needs.
        sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
    }
}
