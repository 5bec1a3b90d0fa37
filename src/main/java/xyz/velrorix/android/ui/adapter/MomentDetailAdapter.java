/*
 * Lists the rows of a moment's detail screen, where each row is a title, comment, like or mention
 * entry. The constructor pairs each row type with a provider generator. On each bind, convert
 * picks the generator for the holder's view type, gets a provider from it and lets that provider
 * fill the row. The reply-click listener lives on the adapter and is handed to comment providers
 * at bind time, so it must be set before rows bind for them to receive it.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentLikeItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentListItemData;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentMentionItemProvider;
import xyz.velrorix.android.ui.adapter.provider.moment.comment.MomentCommentTitleItemProvider;

public class MomentDetailAdapter extends VelrorixBaseAdapter<MomentCommentListItemData> {
    /**
     * Null until the setter runs; comment rows bound while it is null receive a null listener.
     */
    private MomentCommentItemProvider.OnMomentCommentReplyClickedListener momentCommentReplyClickListener;

    public MomentDetailAdapter(Context context) {
        super(context);
        registItem(MomentCommentListItemData.TYPE_TITLE, MomentCommentTitleItemProvider.GENERATOR);
        registItem(MomentCommentListItemData.TYPE_COMMENT, MomentCommentItemProvider.GENERATOR);
        registItem(MomentCommentListItemData.TYPE_LIKE, MomentCommentLikeItemProvider.GENERATOR);
        registItem(MomentCommentListItemData.TYPE_MENTION, MomentCommentMentionItemProvider.GENERATOR);
    }

    public void setMomentCommentReplyClickListener(MomentCommentItemProvider.OnMomentCommentReplyClickedListener momentCommentReplyClickListener) {
        this.momentCommentReplyClickListener = momentCommentReplyClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentCommentListItemData item) {
        // A provider is requested from the generator on every bind rather than kept per holder.
        AbsRecyclerViewItemCardProvider itemProvider = sparseArray.get(helper.getItemViewType()).generate(mContext);
        // Only comment rows take the reply listener; other row types bind without it.
        if (itemProvider instanceof MomentCommentItemProvider) {
            ((MomentCommentItemProvider) itemProvider).setMomentCommentReplyClickListener(momentCommentReplyClickListener);
        }
        itemProvider.bindData(helper, item);
    }
}
