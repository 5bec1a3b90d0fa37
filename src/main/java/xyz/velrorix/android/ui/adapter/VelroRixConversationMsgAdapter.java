/*
 * Customizes the message list of the io.rong IM kit. newView inflates an app layout and fills an
 * extended view holder. getView reuses or creates rows and works out whether a message has the
 * same sender as the one above it. bindView runs the kit's own binding and then restyles the row:
 * every message is aligned left, a side bar, name and time are colored by direction, and name and
 * time appear only at the start of a run from one sender.
 */
package xyz.velrorix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.StringUtils;

public class VelroRixConversationMsgAdapter extends MessageListAdapter {
    private LayoutInflater mInflater;
    private Context mContext;

    public VelroRixConversationMsgAdapter(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The layout is inflated without a parent, so its root layout params from XML are not resolved
     * against the list.
     */
    @Override protected View newView(Context context, final int position, final ViewGroup group) {
        final View result =
                mInflater.inflate(R.layout.velrorix_item_conversation_item_message_custom, null);
        // The holder must be this subclass with itemPreView, because bindView casts the tag back
        // to it.
        final VelroRixViewHolder holder = new VelroRixViewHolder();
        holder.leftIconView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightIconView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.nameView = (TextView) findViewById(result, R.id.rc_title);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.layout = (ViewGroup) findViewById(result, R.id.rc_layout);
        holder.progressBar = (ProgressBar) findViewById(result, R.id.rc_progress);
        holder.warning = (ImageView) findViewById(result, R.id.rc_warning);
        holder.readReceipt = (TextView) findViewById(result, R.id.rc_read_receipt);
        holder.readReceiptRequest = (TextView) findViewById(result, R.id.rc_read_receipt_request);
        holder.readReceiptStatus = (TextView) findViewById(result, R.id.rc_read_receipt_status);
        holder.message_check = (CheckBox) findViewById(result, R.id.message_check);
        holder.checkboxLayout = (LinearLayout) findViewById(result, R.id.ll_message_check);
        holder.time = (TextView) findViewById(result, R.id.rc_time);
        holder.sentStatus = (TextView) findViewById(result, R.id.rc_sent_status);
        holder.layoutItem = (RelativeLayout) findViewById(result, R.id.rc_layout_item_message);
        holder.sendTimeView = (TextView) findViewById(result, R.id.countdown_time_send);
        holder.receiveTimeView = (TextView) findViewById(result, R.id.countdown_time_receive);
        holder.itemPreView = findViewById(result, R.id.item_pre_view);
        // Stores in the inherited timeGone field whether the layout starts with the time view
        // hidden.
        timeGone = holder.time.getVisibility() == View.GONE;
        result.setTag(holder);

        return result;
    }

    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled views already carry a holder from newView; only a missing view gets a new one.
        if (convertView == null) {
            convertView = newView(mContext, position, parent);
        }

        boolean preSame = false;
        // Position 0 never counts as the same sender. For messages from A, A, B, position 1 gets
        // true and position 2 gets false.
        if (position > 0) {
            UIMessage previousMsg = getItem(position - 1);
            UIMessage currentMsg = getItem(position);
            preSame = previousMsg.getSenderUserId().equals(currentMsg.getSenderUserId());
        }
        bindView(convertView, position, getItem(position), preSame);
        return convertView;
    }

    /**
     * Adds the side bar view to the kit's holder; newView fills in all of its fields.
     */
    public class VelroRixViewHolder extends MessageListAdapter.ViewHolder {

        public View itemPreView;

        protected VelroRixViewHolder() {
            super();
        }
    }

    /**
     * 将消息体转换为UI所需的格式。
     *
     * @param convertView 转换后的消息内容
     * @param position    消息数据在adapter中的位置
     * @param data        UI消息Model
     * @param preSame     是否与上一条消息的发送者相同
     */
    protected void bindView(View convertView, int position, UIMessage data, boolean preSame) {
        // The base binding runs first, so the padding, gravity, colors and visibility set below
        // override anything it set.
        super.bindView(convertView, position, data);

        final VelroRixViewHolder holder = (VelroRixViewHolder) convertView.getTag();
        holder.layoutItem.setPadding(RongUtils.dip2px(8), 0, RongUtils.dip2px(8), 0);
        // Every message is left-aligned, whichever direction it goes.
        setGravity(holder.layout, Gravity.LEFT);
        // 带extra的文本消息不显示前置条、名字和时间
        boolean showPreView = true;

        if (data.getContent() instanceof TextMessage) {
            TextMessage txtMsg = (TextMessage) data.getContent();
            // A text message with a non-empty extra hides the side bar and, through showPreView,
            // also hides the name and time.
            if (!StringUtils.isEmpty(txtMsg.getExtra())) {
                showPreView = false;
            }
        }

        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.itemPreView.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.velrorix_conversation_pre_color_mine));
            holder.nameView.setTextColor(mContext.getResources()
                    .getColor(R.color.velrorix_conversation_pre_color_mine));
            holder.time.setTextColor(
                    mContext.getResources().getColor(R.color.velrorix_conversation_pre_color_mine));
        } else {
            holder.itemPreView.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.velrorix_conversation_pre_color_others));
            holder.nameView.setTextColor(mContext.getResources()
                    .getColor(R.color.velrorix_conversation_pre_color_others));
            holder.time.setTextColor(mContext.getResources()
                    .getColor(R.color.velrorix_conversation_pre_color_others));
        }

        if (showPreView) {
            holder.itemPreView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the content does not shift
            // sideways.
            holder.itemPreView.setVisibility(View.INVISIBLE);
        }
        // Name and time appear only on the first message of a same-sender run that shows the bar.
        // For A, A, B, the second A shows neither.
        if (!preSame && showPreView) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                // Messages the user sent are labelled 我 instead of showing a user name.
                holder.nameView.setText("我");
            } else {
                // Falls back to an empty name when the message carries no user info.
                if (data.getContent().getUserInfo() != null) {
                    holder.nameView.setText(data.getContent().getUserInfo().getName());
                } else {
                    holder.nameView.setText("");
                }
            }
        } else {
            // The text is cleared as well as hidden, because this view is reused across rows.
            holder.nameView.setText("");
            holder.nameView.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        }
    }
}
