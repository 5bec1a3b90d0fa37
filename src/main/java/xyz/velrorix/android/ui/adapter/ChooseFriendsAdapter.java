/*
 * Renders a sectioned friend picker. Letter headers go through convertHead and each row goes
 * through convert. A row is either a real friend or the placeholder entry built by
 * ChooseFriendsListSection, which gets a fixed title and icon instead of user data. Both kinds
 * show a check mark driven by the section's choosed flag.
 */
package xyz.velrorix.android.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.util2.DensityUtils;

public class ChooseFriendsAdapter extends BaseSectionQuickAdapter<ChooseFriendsListSection, BaseViewHolder> {

    public ChooseFriendsAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final ChooseFriendsListSection item) {
        helper.setText(R.id.first_letter, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ChooseFriendsListSection item) {
        // The placeholder's model has only the sentinel user id set, so it is handled here instead
        // of reading user data from item.t.
        if (item.isHeyNowSection()) {
            helper.setText(R.id.rc_conversation_title, "我的时刻");
            ImageView avatarView = helper.getView(R.id.avatar);
            ImageLoaderProxy.getInstance().loadRoundedImage(mContext, null, avatarView, R.mipmap.heynow_icon, DensityUtils.dp2px(mContext, 22));
            helper.setVisible(R.id.choosed_status, item.isChoosed());
        } else {
            helper.setText(R.id.rc_conversation_title, item.t.getUser().getNickname());
            ImageView avatarView = helper.getView(R.id.avatar);
            ImageLoaderProxy.getInstance().loadRoundedImage(mContext, item.t.getUser().getAvatar(), avatarView, R.mipmap.avatar_default, DensityUtils.dp2px(mContext, 22));
            helper.setVisible(R.id.choosed_status, item.isChoosed());
        }

        // getData() holds headers as well as rows, so with 6 entries only position 5 gets the 80dp
        // bottom padding. Every other row is reset to 0 because a recycled view may still carry
        // the padding.
        if (helper.getAdapterPosition() == getData().size() - 1) {
            helper.getView(R.id.item_container).setPadding(0, 0, 0, DensityUtils.dp2px(mContext, 80));
        } else {
            helper.getView(R.id.item_container).setPadding(0, 0, 0, 0);
        }
    }
}
