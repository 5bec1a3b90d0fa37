/*
 * Shows a placeholder card for message items that this version cannot display. GENERATOR pairs the
 * class with its layout and builds instances from a Context, and bindData ignores the data item.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

/**
 * 当前版本不支持消息
 */

public class UnSupportRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<UnSupportRecyclerViewItemCardProvider>(UnSupportRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_unsupport_message) {
        @Override
        public UnSupportRecyclerViewItemCardProvider createProvider(Context context) {
            return new UnSupportRecyclerViewItemCardProvider(context);
        }
    };

    public UnSupportRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder holder, MsgCardDataItem data) {
        // The text is looked up in resources on each bind, so it follows the current locale.
        holder.setText(R.id.text1,mContext.getResources().getString(R.string.velrorix_unsupport_msg_item));
    }
}
