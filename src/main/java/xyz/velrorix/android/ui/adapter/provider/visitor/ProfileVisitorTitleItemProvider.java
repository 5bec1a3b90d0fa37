/*
 * Fills title rows of the visitor list. GENERATOR pairs the class with a title layout, and
 * bindData shows the row's date string.
 */
package xyz.velrorix.android.ui.adapter.provider.visitor;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

/**
 * 显示标题item
 */

public class ProfileVisitorTitleItemProvider extends AbsRecyclerViewItemCardProvider<ProfileVisitorListItemData> {
    public static final Generator GENERATOR = new Generator<ProfileVisitorTitleItemProvider>(ProfileVisitorTitleItemProvider.class, R.layout.velrorix_list_item_title) {
        @Override
        public ProfileVisitorTitleItemProvider createProvider(Context context) {
            return new ProfileVisitorTitleItemProvider(context);
        }
    };

    public ProfileVisitorTitleItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder holder, ProfileVisitorListItemData data) {
        // Only the date is read, so a title row needs no visit bean.
        holder.setText(R.id.title, data.getShowDataStr());
    }
}
