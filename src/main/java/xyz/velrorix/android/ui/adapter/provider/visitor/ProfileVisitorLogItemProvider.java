/*
 * Fills one visitor log row from the user info nested in the row's bean: the gender icon, age,
 * nickname and avatar. GENERATOR pairs the class with its row layout and creates instances from a
 * Context.
 */
package xyz.velrorix.android.ui.adapter.provider.visitor;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class ProfileVisitorLogItemProvider extends AbsRecyclerViewItemCardProvider<ProfileVisitorListItemData> {

    public static final Generator GENERATOR = new Generator<ProfileVisitorLogItemProvider>(ProfileVisitorLogItemProvider.class, R.layout.velrorix_layout_profile_visit_log_item) {
        @Override
        public ProfileVisitorLogItemProvider createProvider(Context context) {
            return new ProfileVisitorLogItemProvider(context);
        }
    };

    public ProfileVisitorLogItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder holder, ProfileVisitorListItemData data) {
        ImageView genderImg = holder.getView(R.id.gender_img);
        // When isMale is false, the female icon is chosen, so any user not flagged male gets it.
        genderImg.setImageResource(data.getVistLogBean().getUser_info().isMale() ? R.mipmap.male_little : R.mipmap.female_little);
        // setText returns the holder, which lets age and nickname be set in one chain.
        holder.setText(R.id.age, data.getVistLogBean().getUser_info().getAge())
                .setText(R.id.user_name, data.getVistLogBean().getUser_info().getNickname());
        ImageView view = holder.getView(R.id.visitor_log_avatar);
        // Passes the avatar URL, the target view and the default avatar resource to the shared
        // image loader.
        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(mContext, data.getVistLogBean().getUser_info().getAvatar(), view, R.mipmap.avatar_default);
    }
}
