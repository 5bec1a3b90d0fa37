/*
 * Renders a date header row: bindData puts MomentsListItemData.getShowDataStr into the title view
 * of velrorix_list_item_title, and GENERATOR creates the provider from a Context.
 */
package xyz.velrorix.android.ui.adapter.provider.moment;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class MomentTitleCardProvider extends AbsRecyclerViewItemCardProvider<MomentsListItemData> {
	public final static Generator GENERATOR = new Generator<MomentTitleCardProvider>(MomentTitleCardProvider.class, R.layout.velrorix_list_item_title) {
		@Override
		public MomentTitleCardProvider createProvider(Context context) {
			return new MomentTitleCardProvider(context);
		}
	};

	public MomentTitleCardProvider(Context context) {
		super(context);
	}

	@Override
	public void bindData(BaseViewHolder helper, MomentsListItemData item) {
		// Only the date string is read, so a header entry may carry a null moment.
		helper.setText(R.id.title, item.getShowDataStr());
	}
}
