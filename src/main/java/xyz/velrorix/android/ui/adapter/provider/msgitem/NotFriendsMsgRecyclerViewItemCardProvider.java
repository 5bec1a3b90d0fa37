/*
 * Renders a text message classed as not-friends, meaning one with a non-blank extra in
 * MsgCardDataItem, by putting the message's text content into text1.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imkit.model.UIMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;

public class NotFriendsMsgRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<NotFriendsMsgRecyclerViewItemCardProvider>(
            NotFriendsMsgRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_not_friend_message) {
        @Override
        public NotFriendsMsgRecyclerViewItemCardProvider createProvider(Context context) {
            return new NotFriendsMsgRecyclerViewItemCardProvider(context);
        }
    };

    public NotFriendsMsgRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(BaseViewHolder helper, MsgCardDataItem item) {

        final UIMessage data = item.getMsg();
        // When the text content is null, setText is skipped and text1 keeps whatever text a
        // recycled row left there.
        if (item.getMsg().getTextMessageContent() != null) {
            helper.setText(R.id.text1, data.getTextMessageContent());
        }
    }
}
