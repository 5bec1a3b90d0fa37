/*
 * Binds a mention row showing who mentioned the user: their avatar, their nickname and a time line
 * ending in a mentioned-you suffix. The row also previews the moment with its publisher's avatar
 * and name, its text and its thumbnail. Every image loads with a placeholder: the default avatar
 * for faces, the image placeholder for the thumbnail.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.mention;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.feed.FeedItem;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.StringUtils;

public class MyMentionItemProvider extends AbsRecyclerViewItemCardProvider<MentionListItemData> {
    public static final Generator GENERATOR = new Generator<MyMentionItemProvider>(MyMentionItemProvider.class, R.layout.velrorix_my_mention_item) {

        @Override
        public MyMentionItemProvider createProvider(Context context) {
            return new MyMentionItemProvider(context);
        }
    };

    public MyMentionItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MentionListItemData item) {
        FeedItem dataBean = item.getFeedItem();
        ImageView imageView = helper.getView(R.id.avatar);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, dataBean.getSponsor().getAvatar(), imageView, R.mipmap.avatar_default);
        helper.setText(R.id.user_name, dataBean.getSponsor().getNickname())
                .setText(R.id.tv_time, dataBean.getDisplay_time() + "提到了你");
        // Both the avatar and the nickname forward taps to the adapter's item-child click
        // listener, which tells them apart by view id.
        helper.addOnClickListener(R.id.avatar, R.id.user_name);
        ImageView momentAvatar = helper.getView(R.id.mention_moment_avatar);
        ImageView momentImg = helper.getView(R.id.mention_moment_img);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, dataBean.getMoment().getPublisher().getAvatar(), momentAvatar, R.mipmap.avatar_default);
        helper.setText(R.id.moment_user_name, dataBean.getMoment().getPublisher().getNickname());
        // When StringUtils.isBlank reports the moment text blank, a fixed shared-image label is
        // shown instead, so a picture-only moment still has a preview line.
        String content = dataBean.getMoment().getContent().getText();
        helper.setText(R.id.moment_content, StringUtils.isBlank(content) ? "分享的图片": content);
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, dataBean.getMoment().getThumbnail_image(), momentImg, R.mipmap.velrorix_img_placeholder);
    }
}
