/*
 * Binds the section title row of the comment list by setting its title text on every bind.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.comment;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class MomentCommentTitleItemProvider extends AbsRecyclerViewItemCardProvider<MomentCommentListItemData> {


    public static final Generator GENERATOR = new Generator<MomentCommentTitleItemProvider>(MomentCommentTitleItemProvider.class, R.layout.velrorix_list_item_title) {
        @Override
        public MomentCommentTitleItemProvider createProvider(Context context) {
            return new MomentCommentTitleItemProvider(context);
        }
    };

    public MomentCommentTitleItemProvider(Context context) {
        super(context);
    }

    /**
     * The item is never read, so every title row shows the same text whatever entry it stands for.
     */
    @Override
    public void bindData(BaseViewHolder helper, MomentCommentListItemData item) {
        helper.setText(R.id.title, "");
    }
}
