/*
 * Renders a chat row for a mention message that refers to a moment. It loads the publisher's
 * avatar and the moment's image, then shows the publisher's nickname and the moment text. Clicks
 * and long clicks on mention_container are handed to the adapter's child listeners.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.custom.msg.VelrorixMentionMessage;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.util2.StringUtils;

public class MentionMsgRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<MentionMsgRecyclerViewItemCardProvider>(
            MentionMsgRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_mention) {
        @Override
        public MentionMsgRecyclerViewItemCardProvider createProvider(Context context) {
            return new MentionMsgRecyclerViewItemCardProvider(context);
        }
    };

    public MentionMsgRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MsgCardDataItem item) {

        // The cast requires VelrorixMentionMessage content, which MsgCardDataItem maps to the two
        // mention types.
        VelrorixMentionMessage data = (VelrorixMentionMessage) item.getMsg().getContent();

        ImageView avatar = helper.getView(R.id.mention_moment_avatar);
        ImageView img = helper.getView(R.id.mention_moment_img);

        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, data.getMoment().getPublisher().getAvatar(), avatar,  R.mipmap.velrorix_img_placeholder);

        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, data.getMoment().getContent().getSource_url(), img,  R.mipmap.velrorix_img_placeholder);

        helper.setText(R.id.moment_user_name, data.getMoment().getPublisher().getNickname());

        // Blank moment text is replaced by "分享的图片" (a shared picture), so image-only moments still
        // show a caption.
        helper.setText(R.id.moment_content, StringUtils.isBlank(data.getMoment().getContent().getText())? "分享的图片": data.getMoment().getContent().getText());

        helper.addOnClickListener(R.id.mention_container);
        helper.addOnLongClickListener(R.id.mention_container);
    }
}
