/*
 * Binds a mention event row: sponsor avatar and nickname, the moment thumbnail, a time line with a
 * mentioned-you suffix, and a wrapping row with one avatar per mentioned user. bindData sets the
 * WrapLayout spacing and clears it. It then has initMentionIcons inflate a clickable icon for each
 * user, and each icon opens that user's profile.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.event;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.FeedEventBean;
import xyz.velrorix.android.bean.feed.comment.SimpleUserBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.UserProfileActivityNew;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.ui.widget.wraplayout.WrapLayout;
import xyz.velrorix.android.util2.DensityUtils;

public class EventMentionItemProvider extends AbsRecyclerViewItemCardProvider<FeedEventListItemData> {
    public static final Generator GENERATOR = new Generator<EventMentionItemProvider>(EventMentionItemProvider.class, R.layout.velrorix_item_event_mention) {

        @Override
        public EventMentionItemProvider createProvider(Context context) {
            return new EventMentionItemProvider(context);
        }
    };

    public EventMentionItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, FeedEventListItemData item) {
        FeedEventBean bean = item.getEventBean();
        ImageView imageView = helper.getView(R.id.event_mention_avatar);
        ImageView imgView = helper.getView(R.id.moment_img);
        ImageLoaderProxy.getInstance().loadImage(mContext, bean.getSponsor().getAvatar(), imageView);
        ImageLoaderProxy.getInstance().loadImage(mContext, bean.getMoment().getThumbnail_image(), imgView);
        helper.setText(R.id.user_name, bean.getSponsor().getNickname())
                .setText(R.id.tv_time, bean.getDisplay_time() + "在你的时刻提到")
                .addOnClickListener(R.id.event_mention_avatar);
        WrapLayout wrapLayout = helper.getView(R.id.mention_container);
        wrapLayout.setHorizontalSpacing(DensityUtils.dp2px(mContext, 14.0F));
        wrapLayout.setVerticalSpacing(DensityUtils.dp2px(mContext, 12.0F));
        // The holder is reused across rows, so icons from the previously bound item must go first;
        // without this the icons would pile up on every rebind.
        wrapLayout.removeAllViews();
        initMentionIcons(wrapLayout, bean);
        CardView cardView = helper.getView(R.id.moment_img_container);
        // circle_sight moments get a 20dp corner radius, all others 8dp, set on every bind so no
        // recycled value survives.
        if (item.getEventBean().getMoment().getType().equals("circle_sight")) {
            cardView.setRadius(DensityUtils.dp2px(mContext, 20.0F));
        } else {
            cardView.setRadius(DensityUtils.dp2px(mContext, 8.0F));
        }
    }

    /**
     * Fills the container from getMentioned_users in list order, and a null or empty list leaves
     * it empty. Each icon is inflated from the mention icon layout, its avatar is loaded, and it
     * is added before its listener is set.
     */
    private void initMentionIcons(WrapLayout mentionContainer, FeedEventBean eventBean) {
        if (eventBean.getMentioned_users() == null || eventBean.getMentioned_users().size() <= 0) {
            mentionContainer.removeAllViews();
        } else {
            for (final SimpleUserBean user : eventBean.getMentioned_users()) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.velrorix_moment_detail_comment_mention_user_icon_item, null);
                ImageView imageView = view.findViewById(R.id.avatar);
                ImageLoaderProxy.getInstance().loadImage(mContext, user.getAvatar(), imageView);
                mentionContainer.addView(view);
                // The listener captures the loop's final user variable, so each icon opens the
                // profile for its own user id even though all icons are built in one loop.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileActivityNew.start(mContext, user.getUser_id());
                    }
                });
            }
        }
    }
}
