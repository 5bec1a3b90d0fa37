/*
 * Renders the notice left when a message is recalled, choosing the wording by which side recalled
 * it.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imlib.model.Message;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class RecallBackRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<RecallBackRecyclerViewItemCardProvider>(
            RecallBackRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_recall_back) {
        @Override
        public RecallBackRecyclerViewItemCardProvider createProvider(Context context) {
            return new RecallBackRecyclerViewItemCardProvider(context);
        }
    };

    public RecallBackRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MsgCardDataItem item) {

        // Only RECEIVE gives the text saying the other side recalled a message; SEND and any other
        // direction give the text saying you recalled one.
        if (item.getMsg().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            helper.setText(R.id.text1, "对方撤回了一条消息");
        } else {
            helper.setText(R.id.text1, "你撤回了一条消息");
        }

    }
}
