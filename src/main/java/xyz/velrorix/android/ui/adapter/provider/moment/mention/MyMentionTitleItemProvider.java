/*
 * Binds a date header in the mentions list, writing the display date from getShowDataStr into the
 * title view of the shared list title layout.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.mention;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class MyMentionTitleItemProvider extends AbsRecyclerViewItemCardProvider<MentionListItemData> {
    public static final Generator GENERATOR = new Generator<MyMentionTitleItemProvider>(MyMentionTitleItemProvider.class, R.layout.velrorix_list_item_title) {

        @Override
        public MyMentionTitleItemProvider createProvider(Context context) {
            return new MyMentionTitleItemProvider(context);
        }
    };

    public MyMentionTitleItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MentionListItemData item) {
        // Only the stored date string is formatted and shown; the header's FeedItem is not read.
        helper.setText(R.id.title, item.getShowDataStr());
    }
}
