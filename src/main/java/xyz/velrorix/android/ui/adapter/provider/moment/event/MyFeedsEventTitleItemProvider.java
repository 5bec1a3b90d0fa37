/*
 * Binds a date header row in the feed events list by writing the item's display date from
 * getShowDataStr into the title view. GENERATOR links it to the shared list title layout.
 */
package xyz.velrorix.android.ui.adapter.provider.moment.event;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class MyFeedsEventTitleItemProvider extends AbsRecyclerViewItemCardProvider<FeedEventListItemData> {
    public static final Generator GENERATOR = new Generator<MyFeedsEventTitleItemProvider>(MyFeedsEventTitleItemProvider.class, R.layout.velrorix_list_item_title) {

        @Override
        public MyFeedsEventTitleItemProvider createProvider(Context context) {
            return new MyFeedsEventTitleItemProvider(context);
        }
    };

    public MyFeedsEventTitleItemProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, FeedEventListItemData item) {
        // Only the stored date is used; the header's event bean is never read here.
        helper.setText(R.id.title, item.getShowDataStr());
    }
}
