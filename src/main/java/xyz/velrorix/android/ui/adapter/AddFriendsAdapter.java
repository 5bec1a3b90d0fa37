/*
 * Binds friend-request rows for a list adapter. Each row shows the sender's nickname, age, gender
 * icon and rounded avatar, and shows or hides three state containers. The agree, disagree and
 * say-hi buttons are registered as child clicks, so the list's child-click listener decides what
 * they do.
 */
package xyz.velrorix.android.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.AddFriendBean;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.util2.DensityUtils;

public class AddFriendsAdapter extends BaseQuickAdapter<AddFriendBean, BaseViewHolder> {
    public AddFriendsAdapter(int layoutResId, List<AddFriendBean> data) {
        super(layoutResId, data);
    }

    public AddFriendsAdapter(List<AddFriendBean> data) {
        super(data);
    }

    public AddFriendsAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Each state container is visible when its flag is true and set to GONE otherwise. A request
     * that is only approved shows just the approved block.
     */
    @Override
    protected void convert(BaseViewHolder helper, AddFriendBean item) {
        //绑定item的数据
        helper.setText(R.id.nick_name, item.getFromUserNickname())
                .setText(R.id.age, item.getFromUserAge() + "")
                .addOnClickListener(R.id.btn_agree)
                .addOnClickListener(R.id.btn_disagree)
                .addOnClickListener(R.id.btn_say_hi)
        .setGone(R.id.layout_created_container, item.isCreated())
        .setGone(R.id.layout_approved_container, item.isApproved())
        .setGone(R.id.layout_reject_container, item.isRejected());

        ImageView genderImg = helper.getView(R.id.gender_img);
        // Only the exact string male picks the male icon; any other value, including null, gets
        // the female one.
        if ("male".equals(item.getFromUserGender())) {
            genderImg.setImageResource(R.mipmap.male_little);
        } else {
            genderImg.setImageResource(R.mipmap.female_little);
        }

        ImageView avatarView = helper.getView(R.id.avatar);
        // The corner radius is 22dp, converted to pixels for the current screen density, and the
        // default avatar is passed as the fallback image.
        ImageLoaderProxy.getInstance().loadRoundedImage(mContext, item.getFromUserAvatar(), avatarView, R.mipmap.avatar_default, DensityUtils.dp2px(mContext, 22));
    }
}
