/*
 * Renders the friends list grouped under letter headers. convertHead sets the header letter, and
 * convert shows each friend's nickname with a circular avatar. Avatar taps are registered as child
 * clicks, so whoever listens on the adapter handles them.
 */
package xyz.velrorix.android.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;

public class FriendsListAdapter extends BaseSectionQuickAdapter<MyFriendListSection, BaseViewHolder> {

    public FriendsListAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final MyFriendListSection item) {
        helper.setText(R.id.first_letter, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyFriendListSection item) {
        helper.setText(R.id.rc_conversation_title, item.t.getUser().getNickname())
                .addOnClickListener(R.id.avatar);

        ImageView avatarView = helper.getView(R.id.avatar);
        // Falls back to the default avatar image.
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, item.t.getUser().getAvatar(), avatarView, R.mipmap.avatar_default);

    }
}
