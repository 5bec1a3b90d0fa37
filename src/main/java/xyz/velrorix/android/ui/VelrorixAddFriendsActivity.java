/*
 * Shows today's pending friend requests below two fixed header rows, one to add a friend by ID and
 * one to share the user's invite card. onCreate plays a slide-in animation, inflates the layout,
 * then runs initViews and bindData. bindData builds the adapter, fetches requests and wires row
 * buttons. Agree and disagree send handleAddFriendRequest, then mark the matching row's status
 * locally and redraw the list. Say-hi sends a text message and opens the private chat. finish
 * slides the screen out and clears all message counts through MessageCountManager.
 */
package xyz.velrorix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrorix.lib.toast.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AddFriendBean;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.FriendDataSource;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.notify.MessageCountManager;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.request.friends.HandleAddFriendRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.friends.AddFriendRequestResponse;
import xyz.velrorix.android.ui.adapter.AddFriendsAdapter;
import xyz.velrorix.android.util2.DateUtils;

public class VelrorixAddFriendsActivity extends VelroRixBaseActivity implements View.OnClickListener {
    private ImageView closeBtn;
    private RecyclerView recyclerView;
    private AddFriendsAdapter addFriendsAdapter;
    /**
     * Created on the first tap of the add-by-ID header and reused on later taps.
     */
    private VelrorixAddFriendByIdBottomSheetFragment addFriendByIdBottomSheetFragment;

    public static void start(Activity activity) {
        activity.startActivity(buildIntent(activity));
    }

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, VelrorixAddFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen in from the bottom. finish plays the matching exit.
        overridePendingTransition(R.anim.bottom_in, R.anim.anim_no);
        setContentView(R.layout.velrorix_layout_add_new_friends);
        initViews();
        bindData();
    }

    private void initViews() {
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void bindData() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addFriendsAdapter = new AddFriendsAdapter(R.layout.velrorix_layout_item_add_friends);
        // Header order is fixed: add-by-ID first, then invite. updateFriendRequest may later
        // append a list title after them.
        addFriendsAdapter.addHeaderView(initViewAddById());
        addFriendsAdapter.addHeaderView(initViewByInvite());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addFriendsAdapter);
        // Runs asynchronously. The list fills in when the response arrives, after the click
        // listener below is already attached.
        fetchAddRequestList();
        addFriendsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final AddFriendBean addFriendBean = (AddFriendBean) adapter.getItem(position);
                // Dispatches on which child button in the row was tapped. All three actions act on
                // the requesting user's ID.
                if (view.getId() == R.id.btn_agree) {
                    agreeFriendRequest(addFriendBean.getFromUserId());
                } else if (view.getId() == R.id.btn_disagree) {
                    disAgreeFriendRequest(addFriendBean.getFromUserId());
                } else if (view.getId() == R.id.btn_say_hi) {
                    // Sends a fixed acceptance text through MessageSender.
                    TextMessage message = TextMessage.obtain("我通过了你的好友申请");
                    Message myMessage = Message.obtain(addFriendBean.getFromUserId(), Conversation.ConversationType.PRIVATE, message);
                    MessageSender.sendMessage(addFriendBean.getFromUserId(), myMessage, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {}

                        @Override
                        public void onSuccess(Message message) {
                            // Only after a successful send does the screen open the private
                            // conversation, with an empty title, and then close itself.
                            RongIM.getInstance().startConversation(VelrorixAddFriendsActivity.this, Conversation.ConversationType.PRIVATE, addFriendBean.getFromUserId(), "");
                            finish();
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            // A failed send only shows an error toast and leaves this screen open.
                            ToastUtils.makeErrorText(VelrorixAddFriendsActivity.this, "发送失败").show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows loading, then sends the agree request for the given user. The row is updated only on
     * business success.
     */
    private void agreeFriendRequest(final String userId) {
        showLoading(false);
        HandleAddFriendRequest request = HandleAddFriendRequest.generateAgreeRequest();
        ServiceFactory
                .create(FriendsService.class)
                .handleAddFriendRequest(userId, request)
                .enqueue(this, new BizCallback<BaseResponse>(this) {
                    @Override
                    public void onBizSuccess(BaseResponse responseData) {
                        if (!ActivityUtils.isActivityAlive(VelrorixAddFriendsActivity.this)) {
                            return;
                        }
                        updateAgreeAdapterByUserId(userId);
                    }

                    @Override
                    public void onComplete(Call<BaseResponse> call) {
                        super.onComplete(call);
                        hideUncancelableLoading();
                    }
                });
    }

    /**
     * Marks only the first row whose requester matches as APPROVED. It then triggers
     * FriendDataSource.syncFriends so the friend list picks up the new friend, refreshes the
     * adapter, and returns. If nothing matches, the list is left unchanged.
     */
    private void updateAgreeAdapterByUserId(String userId) {
        if (addFriendsAdapter != null) {
            List<AddFriendBean> list = addFriendsAdapter.getData();
            for (AddFriendBean bean : list) {
                if (bean.getFromUserId().equals(userId)) {
                    bean.setStatus("APPROVED");
                    FriendDataSource.syncFriends();
                    addFriendsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Mirrors agreeFriendRequest with the disagree request. On completion, the loading dialog is
     * hidden only while the activity is alive.
     */
    private void disAgreeFriendRequest(final String userId) {
        showLoading(false);
        HandleAddFriendRequest request = HandleAddFriendRequest.generateDisagreeRequest();
        ServiceFactory
                .create(FriendsService.class)
                .handleAddFriendRequest(userId, request)
                .enqueue(this, new BizCallback<BaseResponse>(this) {
                    @Override
                    public void onBizSuccess(BaseResponse responseData) {
                        if (!ActivityUtils.isActivityAlive(VelrorixAddFriendsActivity.this)) {
                            return;
                        }
                        updateDisAgreeAdapterByUserId(userId);
                    }

                    @Override
                    public void onComplete(Call<BaseResponse> call) {
                        super.onComplete(call);
                        if (!ActivityUtils.isActivityAlive(VelrorixAddFriendsActivity.this)) {
                            return;
                        }
                        hideUncancelableLoading();
                    }
                });
    }

    /**
     * Same first-match update as the agree path, but sets REJECTED and does not sync the friend
     * list.
     */
    private void updateDisAgreeAdapterByUserId(String userId) {
        if (addFriendsAdapter != null) {
            List<AddFriendBean> list = addFriendsAdapter.getData();
            for (AddFriendBean bean : list) {
                if (bean.getFromUserId().equals(userId)) {
                    bean.setStatus("REJECTED");
                    addFriendsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Asks only for requests in the CREATED state, within a window from DateUtils.getTodayStart()
     * to the current time.
     */
    private void fetchAddRequestList() {
        List<String> statusList = new ArrayList<>();
        statusList.add("CREATED");
        String beginTime = DateUtils.getTodayStart();
        String endTime = DateUtils.formatTime(System.currentTimeMillis(), false);
        ServiceFactory
                .create(FriendsService.class)
                .getFriendsRequestList(statusList, beginTime, endTime)
                .enqueue(this, new BizCallback<AddFriendRequestResponse>(this) {
                    @Override
                    public void onBizSuccess(AddFriendRequestResponse responseData) {
                        if (!ActivityUtils.isActivityAlive(VelrorixAddFriendsActivity.this)) {
                            return;
                        }
                        updateFriendRequest(responseData.getData());
                    }
                });
    }

    /**
     * 使用心聊ID加好友
     *
     * @return View
     */
    private View initViewAddById() {
        // Inflated with no parent because the adapter attaches it as a header view.
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_add_new_friends_header_add_by_id, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFriendByIdBottomSheetFragment == null) {
                    addFriendByIdBottomSheetFragment = new VelrorixAddFriendByIdBottomSheetFragment();
                }
                // A fragment that is still added is removed first, so show does not try to add the
                // same instance a second time.
                if (addFriendByIdBottomSheetFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(addFriendByIdBottomSheetFragment).commit();
                }
                // Clears any previously entered code before showing again. It does nothing on the
                // first show, while the sheet has no view yet.
                addFriendByIdBottomSheetFragment.resetInputCode();
                addFriendByIdBottomSheetFragment.show(getSupportFragmentManager(), "add_friend_by_id");
            }
        });
        return view;
    }

    private View initViewByInvite() {
        View view = LayoutInflater.from(this).inflate(R.layout.velrorix_layout_add_new_friends_header_invite, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the card dialog with the signed-in account's avatar, nickname and ID code,
                // each read from AccountManager.getAccount().
                VelrorixCardDialogActivity.start(VelrorixAddFriendsActivity.this,
                        AccountManager.getAccount().getAvatar(),
                        AccountManager.getAccount().getNickname(),
                        AccountManager.getAccount().getHeyCode());
            }
        });
        return view;
    }

    private View initListHeader() {
        return LayoutInflater.from(this).inflate(R.layout.velrorix_layout_add_new_friends_title, null);
    }


    /**
     * The title header is appended only for a non-empty result. setNewData then replaces all
     * request rows with the fetched list.
     */
    private void updateFriendRequest(List<AddFriendBean> list) {
        if (list.size() > 0) {
            addFriendsAdapter.addHeaderView(initListHeader());
        }
        addFriendsAdapter.setNewData(list);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no, R.anim.bottom_out);
        // Every close of this screen clears all message counts, whether or not any request was
        // handled.
        MessageCountManager.INSTANCE.clearAllMsgCount();
    }

    @Override
    public void onClick(View v) {

    }

}
