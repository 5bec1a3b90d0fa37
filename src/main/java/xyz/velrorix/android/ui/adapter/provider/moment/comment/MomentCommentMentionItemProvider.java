/*
 * Binds a mention row: the sponsor's avatar, name and time, then one avatar icon per mentioned
 * user laid out in a WrapLayout spaced 14 dp across and 12 dp down. The sponsor's avatar and each
 * mentioned user's icon open that user's profile. The container is cleared on every bind before
 * icons are added, so a recycled row never keeps an earlier item's icons.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.comment.CommentItemData;
import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.ui.widget.wraplayout.WrapLayout;
import xyz.velrorix.android.util2.DensityUtils;

public class MomentCommentMentionItemProvider extends AbsRecyclerViewItemCardProvider<MomentCommentListItemData> {

    public static final Generator GENERATOR = new Generator<MomentCommentMentionItemProvider>(MomentCommentMentionItemProvider.class, R.layout.velrorix_moment_detail_comment_mention) {
        @Override
        public MomentCommentMentionItemProvider createProvider(Context context) {
            return new MomentCommentMentionItemProvider(context);
        }
    };

    public MomentCommentMentionItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MomentCommentListItemData item) {
        final CommentItemData data = item.getData();

        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoaderProxy.getInstance().loadImage(this.mContext, data.getSponsor().getAvatar(), avatar);
        helper.setText(R.id.user_name, data.getSponsor().getNickname())
                .setText(R.id.tv_time, data.getDisplay_time());


        WrapLayout wrapLayout = helper.getView(R.id.mention_container);
        // The spacing is converted from dp through DensityUtils and set again on every bind.
        wrapLayout.setHorizontalSpacing(DensityUtils.dp2px(mContext, 14.0F));
        wrapLayout.setVerticalSpacing(DensityUtils.dp2px(mContext, 12.0F));
        // Without this clear, rebinding a recycled holder would add a second set of icons after
        // the old ones.
        wrapLayout.removeAllViews();
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivityNew.start(mContext, data.getSponsor().getUser_id());
            }
        });
        initMentionIcons(wrapLayout, data);
    }

    /**
     * Adds icons in list order; a null or empty list clears the container and returns. Each icon's
     * listener captures the user id read while the icon is built, so a later change to that user
     * bean does not change which profile a tap opens.
     */
    private void initMentionIcons(WrapLayout wrapLayout, CommentItemData data) {
        if (data.getMentioned_users() == null || data.getMentioned_users().size() <= 0) {
            wrapLayout.removeAllViews();
            return;
        }
        for (final SimpleUserBean user : data.getMentioned_users()) {
            // Inflated with no parent, so the icon gets the WrapLayout's default layout params
            // when it is added.
            View view = LayoutInflater.from(mContext).inflate(R.layout.velrorix_moment_detail_comment_mention_user_icon_item, null);
            ImageView icon = view.findViewById(R.id.avatar);
            ImageLoaderProxy.getInstance().loadImage(this.mContext, user.getAvatar(), icon);
            wrapLayout.addView(view);
            String userId = user.getUser_id();
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileActivityNew.start(mContext, userId);
                }
            });
        }
    }
}
