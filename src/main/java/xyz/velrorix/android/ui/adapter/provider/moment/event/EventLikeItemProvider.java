/*
 * Binds a like event row: the sponsor's avatar and nickname, the moment thumbnail, and the display
 * time followed by a fixed liked-your-moment suffix. GENERATOR ties the class to the like layout,
 * and bindData fills each row it is handed.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.event;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.FeedEventBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.DensityUtils;

public class EventLikeItemProvider extends AbsRecyclerViewItemCardProvider<FeedEventListItemData> {
    public static final Generator GENERATOR = new Generator<EventLikeItemProvider>(EventLikeItemProvider.class, R.layout.velrorix_event_item_like) {

        @Override
        public EventLikeItemProvider createProvider(Context context) {
            return new EventLikeItemProvider(context);
        }
    };

    public EventLikeItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, FeedEventListItemData item) {
        FeedEventBean bean = item.getEventBean();
        ImageView imageView = helper.getView(R.id.event_like_avatar);
        ImageView imgView = helper.getView(R.id.moment_img);
        ImageLoaderProxy.getInstance().loadImage(mContext, bean.getSponsor().getAvatar(), imageView);
        ImageLoaderProxy.getInstance().loadImage(mContext, bean.getMoment().getThumbnail_image(), imgView);
        helper.setText(R.id.user_name, bean.getSponsor().getNickname())
                .setText(R.id.tv_time, bean.getDisplay_time() + "喜欢了你的时刻");
        // Avatar taps are not handled here; they go to the adapter's item-child click listener,
        // which tells them apart by view id.
        helper.addOnClickListener(R.id.event_like_avatar);
        CardView cardView = helper.getView(R.id.moment_img_container);
        // Setting the radius in both branches keeps a recycled card from showing the corner of its
        // earlier item; circle_sight moments get 20dp, others 8dp.
        if (item.getEventBean().getMoment().getType().equals("circle_sight")) {
            cardView.setRadius(DensityUtils.dp2px(mContext, 20.0F));
        } else {
            cardView.setRadius(DensityUtils.dp2px(mContext, 8.0F));
        }
    }
}
