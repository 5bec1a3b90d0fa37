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
    private MomentCommentItemProvider.OnMomentCommentReplyClickedListener momentCommentReplyClickListener;

    public MomentDetailAdapter(Context context) {
        super(context);
        registItem(-1, MomentCommentTitleItemProvider.GENERATOR);
        registItem(1, MomentCommentItemProvider.GENERATOR);
        registItem(2, MomentCommentLikeItemProvider.GENERATOR);
        registItem(3, MomentCommentMentionItemProvider.GENERATOR);
    }

    public void setMomentCommentReplyClickListener(MomentCommentItemProvider.OnMomentCommentReplyClickedListener momentCommentReplyClickListener) {
        this.momentCommentReplyClickListener = momentCommentReplyClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentCommentListItemData item) {
        AbsRecyclerViewItemCardProvider itemProvider = sparseArray.get(helper.getItemViewType()).generate(mContext);
        if (itemProvider instanceof MomentCommentItemProvider) {
            ((MomentCommentItemProvider) itemProvider).setMomentCommentReplyClickListener(momentCommentReplyClickListener);
        }
        itemProvider.bindData(helper, item);
    }
}
