// Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.MessageListAdapter (SDK not served here): a ListView
// adapter of UIMessage rows (the app adds none through it). Subclasses inflate the row in newView and fill a
// ViewHolder; bindView sets the parts the kit owns: avatar side and gravity by direction, send time, sending progress,
// failed marker and sent status.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imlib.model.Message;

public class MessageListAdapter extends BaseAdapter {
    private final List<UIMessage> list = new ArrayList<>();
    private final Context context;
    protected boolean timeGone = false;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public static class ViewHolder {
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public ProviderContainerView contentView;
        public ViewGroup layout;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
        public CheckBox message_check;
        public LinearLayout checkboxLayout;
        public TextView time;
        public TextView sentStatus;
        public RelativeLayout layoutItem;
        public TextView sendTimeView;
        public TextView receiveTimeView;

        protected ViewHolder() {
        }
    }

    @Override public int getCount() {
        return list.size();
    }

    @Override public UIMessage getItem(int position) {
        return position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override public long getItemId(int position) {
        UIMessage m = getItem(position);
        return m == null ? -1 : m.getMessageId();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(context, position, parent);
        }
        bindView(convertView, position, getItem(position));
        return convertView;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        throw new UnsupportedOperationException("newView must inflate the message row");
    }

    protected void bindView(View v, int position, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null || data == null) {
            return;
        }
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        if (holder.leftIconView != null) {
            holder.leftIconView.setVisibility(send ? View.GONE : View.VISIBLE);
        }
        if (holder.rightIconView != null) {
            holder.rightIconView.setVisibility(send ? View.VISIBLE : View.GONE);
        }
        if (holder.layout != null) {
            setGravity(holder.layout, send ? Gravity.RIGHT : Gravity.LEFT);
        }
        if (holder.time != null) {
            holder.time.setText(DateFormat.format("HH:mm", new Date(data.getSentTime())));
            if (!timeGone) {
                holder.time.setVisibility(View.VISIBLE);
            }
        }
        Message.SentStatus status = data.getSentStatus();
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(send && status == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        }
        if (holder.warning != null) {
            holder.warning.setVisibility(send && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        }
        if (holder.sentStatus != null) {
            holder.sentStatus.setVisibility(send && status == Message.SentStatus.READ ? View.VISIBLE : View.GONE);
        }
    }

    protected View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    protected void setGravity(View view, int gravity) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
            p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(gravity == Gravity.RIGHT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            view.setLayoutParams(p);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = gravity;
            view.requestLayout();
        } else if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        }
    }
}
