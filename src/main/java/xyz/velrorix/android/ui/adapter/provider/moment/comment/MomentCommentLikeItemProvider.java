/*
 * Binds a reaction row for one comment: the sponsor's avatar, nickname and display time, with a
 * tap on the avatar opening the sponsor's profile. Unlike MomentCommentItemProvider it shows no
 * content, replies or popup menu.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.comment.CommentItemData;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class MomentCommentLikeItemProvider extends AbsRecyclerViewItemCardProvider<MomentCommentListItemData> {

    /**
     * Holds this provider's class and its layout; createProvider returns a new provider for the
     * given context.
     */
    public static final Generator GENERATOR = new Generator<MomentCommentLikeItemProvider>(MomentCommentLikeItemProvider.class, R.layout.velrorix_moment_detail_comment_like) {
        @Override
        public MomentCommentLikeItemProvider createProvider(Context context) {
            return new MomentCommentLikeItemProvider(context);
        }
    };

    public MomentCommentLikeItemProvider(Context context) {
        super(context);
    }

    /**
     * The avatar listener is set again on every bind and captures this bind's data, so a recycled
     * row opens the profile of the sponsor it now shows.
     */
    @Override
    public void bindData(BaseViewHolder helper, MomentCommentListItemData item) {
        final CommentItemData data = item.getData();
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoaderProxy.getInstance().loadImage(this.mContext, data.getSponsor().getAvatar(), avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivityNew.start(mContext, data.getSponsor().getUser_id());
            }
        });
        helper.setText(R.id.user_name, data.getSponsor().getNickname())
                .setText(R.id.tv_time, data.getDisplay_time());
    }
}
