/*
 * Shows the avatars of users who have already been picked, drawn from a plain list of
 * SelectedUserInfo entries. Each item is drawn as a rounded image. The placeholder item marked by
 * isHeyNowItem passes no image address, so it relies on the icon given as the fallback.
 */
package xyz.velrorix.android.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.util2.DensityUtils;

public class ChoosedFriendsAvatarAdapter extends BaseQuickAdapter<SelectedUserInfo, BaseViewHolder> {
    public ChoosedFriendsAvatarAdapter(int layoutResId, List<SelectedUserInfo> data) {
        super(layoutResId, data);
    }

    public ChoosedFriendsAvatarAdapter(List<SelectedUserInfo> data) {
        super(data);
    }

    public ChoosedFriendsAvatarAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedUserInfo item) {
        //绑定item的数据
        ImageView avatarView = helper.getView(R.id.avatar);
        // The heynow icon is the fallback for every item, and the corner radius is 22dp converted
        // to pixels.
        ImageLoaderProxy.getInstance().loadRoundedImage(mContext, item.isHeyNowItem() ? null : item.getAvatar(), avatarView, R.mipmap.heynow_icon, DensityUtils.dp2px(mContext, 22));

    }
}
