/*
 * Shows a pull-to-refresh, paged list of feed items fetched with the "followed" argument, and
 * handles taps on those items. fetchDatas is the one loading path. Pull-to-refresh, login, an
 * empty list on resume, the retry button and the end of pending sends all call it with refresh
 * true, which restarts from the first page. The adapter's load-more trigger calls it with false
 * and continues after the id found by findNextFeedId. A header row, driven by a broadcast
 * receiver, shows thumbnails of moments still being sent. Item children open a comment popup, a
 * mention picker, a profile or a visitor list, and the comment and mention flows keep per-moment
 * state in fields and closures until their network calls return.
 */
package xyz.velrorix.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velrorix.lib.toast.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.SelectedUserInfo;
import xyz.velrorix.android.bean.feed.MomentDetail;
import xyz.velrorix.android.broadcast.AccountStateReceiver;
import xyz.velrorix.android.broadcast.VelrorixSendMomentReceiver;
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.db.entity.PendingMomentModel;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.manager.VelrorixMomentSendManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.request.MomentCommentRequest;
import xyz.velrorix.android.service.request.MomentMentionUserListRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.FeedListResponse;
import xyz.velrorix.android.ui.adapter.VelrorixFeedsAdapter;
import xyz.velrorix.android.ui.adapter.loadmore.MomentListLoadingMoreView;
import xyz.velrorix.android.ui.adapter.provider.moment.FeedsListItemData;
import xyz.velrorix.android.ui.refresh.IRefreshLoadingCallBack;
import xyz.velrorix.android.ui.widget.CommentInputEdit;
import xyz.velrorix.android.ui.widget.VelrorixCommonProgressBar;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.EventTracker;

/**
 * Acts as its adapter's item and item-child click listener; its views and receivers are built in
 * onViewCreated and the receivers are released in onDestroyView.
 */
public class FriendsHeyNowFragment extends VelrorixBaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private VelrorixFeedsAdapter velrorixFeedsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private View emptyView;
    private View errorView;
    private RefreshLayout refreshLayout;

    /**
     * Optional host hook for a loading indicator, set through bindCallBack; every use checks it
     * for null, so the fragment works without one.
     */
    private IRefreshLoadingCallBack callBack;

    /**
     * Latest selection reported by the mention picker; starts as an empty list, is replaced
     * wholesale by the picker callback, and is read by doSendMention.
     */
    private List<SelectedUserInfo> selectedMentionUserList = new ArrayList<>();
    /**
     * Moment id captured when the mention icon is tapped and used as the target of the mention
     * request.
     */
    private String mentionMomentId = "";

    //用于mention发送消息
    private MomentDetail momentDetail;

    /**
     * Root view kept across onCreateView calls, so a recreated view reuses the same inflated
     * layout instead of inflating again.
     */
    View mContentView;

    private AccountStateReceiver accountStateReceiver;
    private VelrorixSendMomentReceiver velrorixSendMomentReceiver;

    public FriendsHeyNowFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once per fragment instance; later calls return the cached view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.velrorix_layout_common_recyclerview_with_refresh_load, null);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void bindCallBack(IRefreshLoadingCallBack callBack) {
        this.callBack = callBack;
    }

    private void initViews() {
        // Must run after onCreateView, since every lookup goes through mContentView.
        refreshLayout = (RefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        velrorixFeedsAdapter = new VelrorixFeedsAdapter(getActivity());

        recyclerView = mContentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(velrorixFeedsAdapter);

        // With no item animator, changes such as setNewData or a header insertion redraw rows
        // directly instead of animating them.
        recyclerView.setItemAnimator(null);

        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        // Pulling down gives haptic feedback and reloads from the first page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                EventTracker.vibrate();
                fetchDatas(true);
            }
        });

        velrorixFeedsAdapter.setOnItemClickListener(this);
        velrorixFeedsAdapter.setEnableLoadMore(true);
        // Load-more fires when the list reaches its end and asks for the page after the last
        // regular feed item.
        velrorixFeedsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                fetchDatas(false);
            }
        }, recyclerView);

        // Keeps the load-more footer from triggering while the rows do not fill the screen.
        velrorixFeedsAdapter.disableLoadMoreIfNotFullPage();
        velrorixFeedsAdapter.setLoadMoreView(new MomentListLoadingMoreView());

        velrorixFeedsAdapter.setOnItemChildClickListener(this);

        // A login reloads the list from the first page; logout has no handling here.
        accountStateReceiver = new AccountStateReceiver() {
            @Override
            public void onLogin() {
                fetchDatas(true);
            }

            @Override
            public void onLogout() {

            }
        };
        accountStateReceiver.register(getActivity());

        initHeaderViews();
    }

    /**
     * Single header view, inflated once and refilled on every pending-list change; adding and
     * removing it by reference keeps at most one copy in the adapter.
     */
    private View headerView;

    private void initHeaderViews() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_moment_header_sending, null);
        velrorixSendMomentReceiver = new VelrorixSendMomentReceiver() {
            @Override
            public void onMomentListChanged() {
                // Snapshot of the moments the send manager still holds as sending; the header is
                // rebuilt from it on each broadcast.
                List<PendingMomentModel> momentModelList = VelrorixMomentSendManager.INSTANCE.getSendingMoments();
                if (momentModelList.size() > 0) {
                    LinearLayout imgContainer = headerView.findViewById(R.id.moment_list_container);
                    // Clears old thumbnails so each broadcast shows just the current pending list,
                    // with no copies left from earlier broadcasts.
                    imgContainer.removeAllViews();
                    for (PendingMomentModel pendingMomentModel : momentModelList) {
                        View imgView = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_header_sending_moment_img_item, imgContainer, false);
                        imgContainer.addView(imgView);
                        CardView container = (CardView) imgView.findViewById(R.id.img_container);
                        // Moments of type "circle_sight" get a 22dp corner radius, for example
                        // about 66px on a 3x density screen.
                        if (pendingMomentModel.getType().equals("circle_sight")) {
                            container.setRadius(DensityUtils.dp2px(getActivity(), 22.0F));
                        }
                        ImageView imageView = (ImageView) imgView.findViewById(R.id.img);
                        ImageLoaderProxy.getInstance().loadImageWithPlaceholder(getActivity(), pendingMomentModel.getLocalPath(), imageView, R.mipmap.velrorix_img_placeholder);
                    }
                    // The header is attached only when none exists, and the list then scrolls to
                    // the top so the new sending row is visible; later broadcasts only refresh its
                    // thumbnails.
                    if (velrorixFeedsAdapter.getHeaderLayoutCount() == 0) {
                        velrorixFeedsAdapter.addHeaderView(headerView);
                        recyclerView.smoothScrollToPosition(0);
                    }
                } else {
                    // Once nothing is pending, the header is dropped and the first page is
                    // reloaded so the finished moments appear in the list.
                    velrorixFeedsAdapter.removeHeaderView(headerView);
                    fetchDatas(true);
                }
            }
        };
        velrorixSendMomentReceiver.register(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered in initViews, which runs on each onViewCreated, so they
        // are released here to match.
        accountStateReceiver.unregister();
        velrorixSendMomentReceiver.unregister();
    }

    /**
     * Loads one page of up to 10 items. With refresh true it shows the host loading state, jumps
     * to the top, sends "-1" as the cursor and replaces the adapter data; otherwise it appends,
     * using the id from findNextFeedId. Every callback returns early once the activity is no
     * longer alive, so late responses do not touch views.
     */
    public void fetchDatas(final boolean refresh) {
        if (refresh) {
            if (callBack != null) {
                callBack.showLoading();
            }
            linearLayoutManager.scrollToPosition(0);
        }
        String next_feed_id;
        if (refresh) {
            next_feed_id = "-1";
        } else {
            next_feed_id = findNextFeedId();
        }

        // Passes "followed", the cursor, "-1" and a page size of 10; the same 10 is the
        // end-of-list threshold checked below.
        ServiceFactory.create(HeyNowFeedService.class)
                .getFeedsList("followed", next_feed_id, "-1", 10)
                .enqueue(getActivity(), new BizCallback<FeedListResponse>(getActivity()) {
                    @Override
                    public void onBizSuccess(FeedListResponse response) {
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        // Ends the footer's loading state before the data changes so another
                        // load-more can start.
                        velrorixFeedsAdapter.loadMoreComplete();
                        if (refresh) {
                            velrorixFeedsAdapter.setNewData(FeedsListItemData.parse(response.getData()));
                        } else {
                            velrorixFeedsAdapter.addData(FeedsListItemData.parse(response.getData()));
                        }

                        // A short page marks the end: asking for 10 and getting 7 calls
                        // loadMoreEnd, so the footer stops requesting, while exactly 10 leaves
                        // load-more on for one more request.
                        if (response.getData().size() < 10) {
                            velrorixFeedsAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onComplete(Call<FeedListResponse> call) {
                        super.onComplete(call);
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        if (refresh) {
                            // On refresh, the host loading state is hidden 500 ms after the call
                            // completes, so the indicator stays up at least that long after the
                            // response.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.hideLoading();
                                    }
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Call<FeedListResponse> call, ErrorInfo errorInfo) {
                        super.onError(call, errorInfo);
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        // Puts the footer into its failed state so the user can retry the
                        // load-more.
                        velrorixFeedsAdapter.loadMoreFail();
                        // The full-page error with a retry button replaces the list only when a
                        // refresh fails and no rows are shown; a failure with existing rows keeps
                        // them.
                        if (refresh && velrorixFeedsAdapter.getData().size() == 0) {
                            velrorixFeedsAdapter.setEmptyView(getNetworkErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchDatas(true);
                                }
                            }));
                        }
                    }
                });
    }

    /**
     * Walks the list from the end and returns the feed_id of the last row whose feed item exists
     * and is not of type "dynamic". Example: rows A, B, C, where C is "dynamic" and B has no feed
     * item, give A's feed_id. An empty list, or one with no qualifying row, gives "-1", the same
     * cursor a refresh sends.
     */
    private String findNextFeedId() {
        if (velrorixFeedsAdapter.getData().size() == 0) {
            return "-1";
        }
        for (int i = velrorixFeedsAdapter.getData().size() - 1; i >= 0; i--) {
            if (velrorixFeedsAdapter.getData().get(i).getFeedItem() != null && !"dynamic".equals(velrorixFeedsAdapter.getData().get(i).getFeedItem().getType())) {
                return velrorixFeedsAdapter.getData().get(i).getFeedItem().getFeed_id();
            }
        }
        return "-1";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on resume only while the list is empty, which covers the first display and an
        // earlier empty or failed load without reloading a populated list.
        if (velrorixFeedsAdapter.getData().size() == 0) {
            fetchDatas(true);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //跳转到momentdetail
        FeedsListItemData data = (FeedsListItemData) adapter.getItem(position);
        // A row tap opens the moment detail for that row's moment id; the row must carry a feed
        // item with a moment.
        MomentDetailActivity.start(getActivity(), data.getFeedItem().getMoment().getMoment_id());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        FeedsListItemData data = (FeedsListItemData) adapter.getItem(position);
        // Dispatches by the id of the tapped child view; ids not listed here are ignored.
        if (view.getId() == R.id.icon_comment) {
            showPopupCommnet(view, data.getFeedItem().getMoment().getMoment_id());
        } else if (view.getId() == R.id.icon_mention) {
            // Both fields are stored before the picker opens because the send happens later, from
            // the picker's send-button callback.
            mentionMomentId = data.getFeedItem().getMoment().getMoment_id();
            momentDetail = data.getFeedItem().getMoment();
            showMentionSelecteFragment();
        } else if (view.getId() == R.id.avatar || view.getId() == R.id.user_name) {
            //跳转到用户主页
            UserProfileActivityNew.start(getActivity(), data.getFeedItem().getMoment().getPublisher().getUser_id());
        } else if (view.getId() == R.id.views_count) {
            // The visitor list receives the moment id and its current view count.
            MomentVisitorListActivity.start(getActivity(), data.getFeedItem().getMoment().getMoment_id(), data.getFeedItem().getMoment().getView_counts());
        }
    }

    private void showMentionSelecteFragment() {
        // A new picker instance in mention-friends mode is created on each tap.
        final VelrorixSendMsgChooseFriendBottomSheetFragment bottomSheetFragment = VelrorixSendMsgChooseFriendBottomSheetFragment.newInstance(VelrorixSendMsgChooseFriendBottomSheetFragment.MODE_CHOOSE_MENTION_FRIENDS);
        if (bottomSheetFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(bottomSheetFragment).commit();
        }
        // The picker reports each selection change, so the field holds the latest list when send
        // is pressed; send dismisses the picker first and then posts the mention.
        bottomSheetFragment.setCallBack(new VelrorixSendMsgChooseFriendBottomSheetFragment.FriendsChooseFragmentCallBack() {
            @Override
            public void onSelectedUserInfoChanged(List<SelectedUserInfo> selectedUserInfoList) {
                selectedMentionUserList = selectedUserInfoList;
            }

            @Override
            public void onSendBtnClicked() {
                bottomSheetFragment.dismissAllowingStateLoss();
                doSendMention();
            }
        });
        bottomSheetFragment.show(getChildFragmentManager(), "choose_mentions_fragment");
    }

    /**
     * Does nothing for a null or empty selection. Otherwise it posts the selected user ids for
     * mentionMomentId and, from the success callback only, sends each selected user a mention
     * message carrying momentDetail.
     */
    private void doSendMention() {
        if (selectedMentionUserList != null && selectedMentionUserList.size() != 0) {
            List<String> user_ids = new ArrayList<>();
            for (SelectedUserInfo selectedUserInfo : selectedMentionUserList) {
                user_ids.add(selectedUserInfo.getUserId());
            }

            MomentMentionUserListRequest momentMentionUserListRequest = new MomentMentionUserListRequest();
            momentMentionUserListRequest.setMentioned_user_ids(user_ids);

            ServiceFactory.create(HeyNowFeedService.class).doMentionUsersForMoment(mentionMomentId, momentMentionUserListRequest).enqueue(getActivity(), new BizCallback<BaseResponse>() {
                @Override
                public void onBizSuccess(BaseResponse response) {
                    for (SelectedUserInfo info : selectedMentionUserList) {
                        MessageSender.sendMomentMention(info.getUserId(), momentDetail, null);
                    }
                }
            });
        }
    }

    /**
     * Returns the view's top edge in screen coordinates, the second slot filled by
     * getLocationOnScreen.
     */
    private int getY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Opens a bottom comment popup for one moment and restores and saves a per-moment draft on
     * every edit. The IME send action or Enter posts the trimmed text if it is non-empty and at
     * most 140 characters. Success clears the draft and closes the popup; failure shows a toast
     * and keeps it open. Finally the list scrolls so the tapped row sits above the keyboard.
     */
    private void showPopupCommnet(View holderView, final String mMomentId) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.velrorix_layout_moment_edit_input, null);
        final CommentInputEdit inputComment = (CommentInputEdit) view.findViewById(R.id.et_discuss);

        final TextView tvCount = view.findViewById(R.id.edit_txt_count);

        final VelrorixCommonProgressBar velrorixCommonProgressBar = view.findViewById(R.id.sending_progress);

        // Created non-focusable, then made focusable before it is shown so the edit field can take
        // keyboard input.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        // Touches outside the popup close it; returning false leaves the event to the popup's
        // normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // The window is dimmed to 0.6 alpha while the popup is open, and the dismiss listener
        // restores 1 however it closes: outside touch, back button or a sent comment.
        darkenBackground(0.6f);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        popupWindow.setOutsideTouchable(true);
        // Adjust-resize lets the popup move up with the keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The input's back callback closes the popup and hides the keyboard together.
        inputComment.setCommentBackClickListener(new CommentInputEdit.OnCommentBackClickListener() {
            @Override
            public void onBackClicked() {
                popupWindow.dismiss();
                KeyboardUtil.hideKeyboard(inputComment);
            }
        });

        popupWindow.update();
        //强制弹出输入法
        popupInputMethodWindow();
        //实现输入框的监听并进行字数控制
        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live count against 140, for example "141 / 140" in the warning color;
                // the count keeps updating past the limit, and the send handler rejects such text.
                tvCount.setText(s.toString().length() + " / " + 140);
                if (s.toString().length() > 140) {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_warning));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.velrorix_input_common));
                }
                // Each edit is saved as the draft for this moment id, so closing and reopening the
                // popup keeps the text.
                AccountManager.saveVelrorixMomentDraft(mMomentId, s.toString());
            }
        });

        // A saved draft is put back with the cursor at its end; because the watcher is already
        // attached, setText also refreshes the counter and saves the draft again.
        String momentDraft = AccountManager.getVelrorixMomentDraft(mMomentId);
        if (momentDraft.length() > 0) {
            inputComment.setText(momentDraft);
            inputComment.setSelection(momentDraft.length());
        }

        inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and a hardware Enter key event; other actions
                // return false so the editor keeps its default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is checked after trimming, so whitespace-only input counts as empty
                    // and the 140 limit applies to the trimmed text: 141 characters ending in a
                    // space are sent as 140.
                    String comment = inputComment.getText().toString().trim();
                    if (null == comment || "".equals(comment)) {
                        ToastUtils.makeText(getActivity(), "").show();
                        return true;
                    }

                    if (comment.length() > 140) {
                        ToastUtils.makeText(getActivity(), "").show();
                        return true;
                    }

                    // The progress bar stays visible until a response arrives; the action is
                    // consumed so Enter does not insert a line.
                    velrorixCommonProgressBar.setVisibility(View.VISIBLE);
                    MomentCommentRequest request = new MomentCommentRequest(mMomentId, comment);
                    ServiceFactory.create(HeyNowFeedService.class).doSendComment(mMomentId, request).enqueue(getActivity(), new BizCallback<BaseResponse>() {
                        @Override
                        public void onBizSuccess(BaseResponse response) {
                            // The draft is cleared before the liveness check, so this happens even
                            // when the activity has gone.
                            AccountManager.clearMomentDraft();
                            if (!ActivityUtils.isActivityAlive(getActivity())) {
                                return;
                            }
                            velrorixCommonProgressBar.setVisibility(View.GONE);
                            popupWindow.dismiss();
                        }

                        @Override
                        public void onError(Call<BaseResponse> call, ErrorInfo errorInfo) {
                            super.onError(call, errorInfo);
                            if (!ActivityUtils.isActivityAlive(getActivity())) {
                                return;
                            }
                            // On failure the popup and its text stay, so the user can send again.
                            ToastUtils.makeText(getActivity(), "").show();
                            velrorixCommonProgressBar.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Scroll distance that brings the tapped row to just above the keyboard plus 90dp: a row
        // at y=1500px with an 800px keyboard and 270px for 90dp scrolls by 430px, and a negative
        // result scrolls up.
        int y = getY(holderView) - KeyboardUtil.getKeyboardHeight(getActivity()) - DensityUtils.dp2px(getActivity(), 90.0F);
        recyclerView.smoothScrollBy(0, y);
    }

    /**
     * Sets the alpha of the whole activity window; 0.6 dims it and 1 restores full opacity.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    //强制弹出软键盘
    private void popupInputMethodWindow() {
        // Posting, even with zero delay, runs the toggle on a later pass of the main loop, after
        // the popup and its focus are set up.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }
}
