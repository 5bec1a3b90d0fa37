/*
 * Shows the user's private Rong IM conversations in a list. The list is rebuilt on every resume
 * and whenever EventBus reports that a message was received, sent, recalled or deleted. A rebuild
 * asks RongIM for the conversation list asynchronously and wraps each conversation in a
 * ConversationHolder for the adapter. Local typing-status broadcasts separately update single rows
 * through the adapter. Both listeners are registered when the view is created and removed when it
 * is destroyed.
 */
package xyz.velrorix.android.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import xyz.velrorix.android.R;
import xyz.velrorix.android.custom.msg.ConversationHolder;
import xyz.velrorix.android.ui.VelrorixFriendsInfoCardActivity;
import xyz.velrorix.android.ui.adapter.VelrorixConversationListAdapter;
import xyz.velrorix.android.util2.UserStatusManager;

/**
 * 会话列表: 单聊会话, 收到或发出消息、撤回、删除时刷新, 显示对方的输入状态
 */
public class VelrorixConversationListFragment extends Fragment {
    /**
     * The adapter is created once with the fragment and outlives view recreation, so each new
     * RecyclerView gets the same instance.
     */
    private final VelrorixConversationListAdapter adapter = new VelrorixConversationListAdapter();

    private final BroadcastReceiver typingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A row is marked as typing only when the broadcast status equals STATUS_INPUTING. Any
            // other value, or a missing one, clears the mark for that target id.
            adapter.updateTyping(intent.getStringExtra(UserStatusManager.KEY_TARGET_ID),
                    UserStatusManager.STATUS_INPUTING.equals(intent.getStringExtra(UserStatusManager.KEY_STATUS)));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.velrorix_layout_common_recyclerview_with_refresh_load, container, false);
        // Pull-to-refresh is switched off, so the list changes only through refresh() and the
        // typing receiver.
        root.findViewById(R.id.refreshLayout).setEnabled(false);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Tapping a row opens the Rong IM chat screen, using that conversation's type, target id
        // and title.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                UIConversation conversation = adapter.getItem(position).getConversation();
                RongIM.getInstance().startConversation(getContext(), conversation.getConversationType(),
                        conversation.getConversationTargetId(), conversation.getUIConversationTitle());
            }
        });
        // A click on a child view of a row opens the friend's info card instead of the chat,
        // tagged as coming from the conversation list.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                startActivity(VelrorixFriendsInfoCardActivity.buildIntent(getActivity(), adapter.getItem(position).getConversation().getConversationTargetId(),
                        VelrorixFriendsInfoCardActivity.FROM_TYPE_CONVERSATION));
            }
        });
        // These registrations are paired with the unregister calls in onDestroyView. Registering
        // here instead of in onCreate keeps them tied to the view's lifetime, since a view can be
        // created again.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(typingReceiver, UserStatusManager.createIntentFilter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made while the fragment was hidden show
        // up.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(typingReceiver);
    }

    /**
     * EventBus calls each onEventMainThread overload on the main thread for its event type. Every
     * one of them simply reloads the whole list.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.MessageSentStatusUpdateEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        refresh();
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        refresh();
    }

    /**
     * Loads private conversations asynchronously and replaces the adapter's whole data set.
     */
    private void refresh() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The callback can arrive after the fragment has been detached. getContext() is
                // then null, and UIConversation.obtain needs a context, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                List<ConversationHolder> holders = new ArrayList<>();
                // A null result yields an empty list, which clears the rows.
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        // The second argument is true when UserStatusManager.statusMap holds an
                        // entry for this conversation's target id.
                        holders.add(new ConversationHolder(UIConversation.obtain(getContext(), conversation, false),
                                UserStatusManager.statusMap.containsKey(conversation.getTargetId())));
                    }
                }
                adapter.setNewData(holders);
            }

            // Errors are ignored and the rows currently shown are kept.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
    }
}
