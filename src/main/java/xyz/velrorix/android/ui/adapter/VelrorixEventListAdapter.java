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
        registItem(-1, MyFeedsEventTitleItemProvider.GENERATOR);
        registItem(3, EventLikeItemProvider.GENERATOR);
        registItem(2, EventCommentItemProvider.GENERATOR);
        registItem(1, EventMentionItemProvider.GENERATOR);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedEventListItemData item) {
        sparseArray.get(helper.getItemViewType()).generate(mContext).bindData(helper, item);
    }
}
