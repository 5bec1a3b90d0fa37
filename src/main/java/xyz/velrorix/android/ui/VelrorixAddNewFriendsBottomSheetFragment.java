/*
 * Shows a full-height bottom sheet listing friend requests still in status CREATED between the
 * start of today and now, where the user can accept or reject each one or open a private chat.
 * onCreateView inflates the layout and shows the loading state, then onViewCreated attaches the
 * adapter and starts the fetch, whose result switches the sheet to the list or the empty view.
 * Accepting or rejecting shows a non-cancelable progress dialog, sends the decision, and on
 * success changes the matching item's status in place. Accepting also stores the friend locally,
 * starts a sync and sends a greeting message. Each request's onComplete hides the dialog, and
 * destroying the sheet clears all message counts.
 */
package xyz.velrorix.android.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chad.library.adapter.base.BaseQuickAdapter;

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
import xyz.velrorix.android.custom.msg.MessageSender;
import xyz.velrorix.android.manager.FriendDataSource;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.notify.MessageCountManager;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.request.friends.HandleAddFriendRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.friends.AddFriendRequestResponse;
import xyz.velrorix.android.ui.adapter.AddFriendsAdapter;
import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DateUtils;
import xyz.velrorix.android.util2.DensityUtils;

public class VelrorixAddNewFriendsBottomSheetFragment extends BottomSheetDialogFragment {

	/**
	 * Read from the sheet container's CoordinatorLayout params inside the runnable posted by
	 * onStart, so it stays null until that runnable has run.
	 */
	private BottomSheetBehavior<View> mBottomSheetBehavior;


	private RecyclerView recyclerView;

	private View loadingView;

	private View emptyView;

	private AddFriendsAdapter addFriendsAdapter;

	private VelroRixProgressDialog velroRixProgressDialog;

	private View contentView;

	public static VelrorixAddNewFriendsBottomSheetFragment newInstance(){
		return new VelrorixAddNewFriendsBottomSheetFragment();
	}
	/**
	 * Makes the dialog's sheet fill the screen with a transparent background, then sets the peek
	 * height once the view is attached.
	 */
	@Override public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
			ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
			// Match-parent height lets the sheet grow to the whole screen instead of wrapping its
			// content.
			layoutParams.height =ViewGroup.LayoutParams.MATCH_PARENT;
			Window window = dialog.getWindow();
			//transparent bottom sheet background
			window.findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		final View view = getView();
		// Posted to the view's queue so it runs after the current layout pass, when getParent
		// returns the sheet container whose params carry the BottomSheetBehavior.
		view.post(new Runnable() {
			@Override public void run() {
				final View parent = (View) view.getParent();
				final CoordinatorLayout.LayoutParams layoutParams =
						(CoordinatorLayout.LayoutParams) parent.getLayoutParams();
				final CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
				mBottomSheetBehavior = (BottomSheetBehavior) behavior;
				// Peek height is the screen height minus 120dp, e.g. a 1920px screen where dp2px
				// gives 360 yields 1560px, leaving a strip of the screen above the sheet.
				int height = DensityUtils.getScreenHeight(getActivity()) - DensityUtils.dp2px(getActivity(),120.0F);
				mBottomSheetBehavior.setPeekHeight(height);
				parent.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the view from super when there is one, and otherwise inflates the friend-request
		// layout.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.velrorix_layout_new_friends_request, container, false);
		}
		// initViews must run after inflation because it looks its views up inside contentView.
		initViews();
		return contentView;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindData relies on recyclerView having been set by initViews in onCreateView.
		bindData();
	}

	private void initViews(){
		recyclerView = contentView.findViewById(R.id.recyclerview);
		loadingView = contentView.findViewById(R.id.loading_view);
		emptyView = contentView.findViewById(R.id.empty_view);
		showLoadingView();
	}

	private void bindData(){
		addFriendsAdapter = new AddFriendsAdapter(R.layout.velrorix_layout_item_add_friends);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(addFriendsAdapter);
		fetchAddRequestList();
		// Dispatches on the id of the tapped child view and reads that row's request with the
		// given position.
		addFriendsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				AddFriendBean friendBean = (AddFriendBean) adapter.getItem(position);
				if (view.getId() == R.id.btn_agree){
					agreeFriendRequest(friendBean.getFromUserId());
				} else if (view.getId() == R.id.btn_disagree){
					disAgreeFriendRequest(friendBean.getFromUserId());
				} else if (view.getId() == R.id.btn_say_hi){
					// Opens a private conversation with the requester, using an empty title, and
					// closes the sheet.
					RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, friendBean.getFromUserId(), "");
					dismiss();
				}
			}
		});
	}

	private void fetchAddRequestList(){
		// Only requests whose status is CREATED are asked for, i.e. ones not yet approved or
		// rejected.
		List<String> statusList = new ArrayList<>();
		statusList.add("CREATED");
		String beginTime = DateUtils.getTodayStart();
		String endTime = DateUtils.formatTime(System.currentTimeMillis(),false);

		ServiceFactory.create(FriendsService.class).getFriendsRequestList(statusList,beginTime,endTime)
				.enqueue(getActivity(), new BizCallback<AddFriendRequestResponse>(getActivity()) {
					@Override
					public void onBizSuccess(AddFriendRequestResponse addFriendRequestResponse) {
						// Drops the result when the host activity is no longer alive, so views are
						// not touched after it goes away.
						if(!ActivityUtils.isActivityAlive(getActivity())) return;
						updateFriendRequest(addFriendRequestResponse.getData());
					}

				});
	}

	/**
	 * Replaces the adapter's data; an empty list shows the empty view, any other list shows the
	 * RecyclerView.
	 */
	private void updateFriendRequest(List<AddFriendBean> dataList){
		addFriendsAdapter.setNewData(dataList);
		if (dataList.size() == 0){
			showEmptyView();
		} else {
			showListData();
		}
	}

	private void agreeFriendRequest(final String userId){
		// Puts up the modal progress dialog so the row cannot be tapped again while the decision
		// is being sent.
		showLoading(false);


		HandleAddFriendRequest request = HandleAddFriendRequest.generateAgreeRequest();
		ServiceFactory.create(FriendsService.class).handleAddFriendRequest(userId,request)
				.enqueue(getActivity(), new BizCallback<BaseResponse>(getActivity()) {
					@Override
					public void onBizSuccess(BaseResponse baseResponse) {
						if(!ActivityUtils.isActivityAlive(getActivity())) return;
						// The local list and friend store are updated before the greeting goes
						// out.
						updateAgreeAdapterByUserId(userId);

						// A fixed greeting text is sent to the requester as a private text
						// message; the send callbacks do nothing, so the outcome of the send is
						// not shown.
						TextMessage mGreetingMaster = TextMessage.obtain("我通过了你的好友申请");
						Message message = Message.obtain(userId, Conversation.ConversationType.PRIVATE, mGreetingMaster);

						MessageSender.sendMessage(userId, message, new IRongCallback.ISendMessageCallback() {
							@Override
							public void onAttached(Message message) {

							}

							@Override
							public void onSuccess(Message message) {


							}

							@Override
							public void onError(Message message, RongIMClient.ErrorCode errorCode) {
							}
						});
					}

					// Hides the progress dialog when the call completes, unless the activity has
					// gone.
					@Override public void onComplete(Call<BaseResponse> call) {
						super.onComplete(call);
						if(!ActivityUtils.isActivityAlive(getActivity())) return;
						hideUncancelableLoading();
					}
				});
	}

	/**
	 * Scans the adapter's rows for the first one whose fromUserId equals userId, marks it
	 * APPROVED, refreshes the list, adds it to the local friend store and starts a friend sync;
	 * when nothing matches, nothing changes.
	 */
	private void updateAgreeAdapterByUserId(String userId){
		if (addFriendsAdapter != null){
			for (AddFriendBean addFriendBean : addFriendsAdapter.getData()){
				if (addFriendBean.getFromUserId().equals(userId)){
					addFriendBean.setStatus("APPROVED");
					addFriendsAdapter.notifyDataSetChanged();
					FriendDataSource.addNewFriendLocal(addFriendBean);
					FriendDataSource.syncFriends();
					break;
				}
			}
		}
	}

	/**
	 * Same flow as accepting, with the disagree request and without a greeting or local friend
	 * store changes.
	 */
	private void disAgreeFriendRequest(final String userId){
		showLoading(false);
		HandleAddFriendRequest request = HandleAddFriendRequest.generateDisagreeRequest();
		ServiceFactory.create(FriendsService.class).handleAddFriendRequest(userId,request)
				.enqueue(getActivity(), new BizCallback<BaseResponse>(getActivity()) {
					@Override
					public void onBizSuccess(BaseResponse baseResponse) {
						if(!ActivityUtils.isActivityAlive(getActivity())) return;
						updateDisAgreeAdapterByUserId(userId);

					}

					@Override public void onComplete(Call<BaseResponse> call) {
						super.onComplete(call);
						if(!ActivityUtils.isActivityAlive(getActivity())) return;
						hideUncancelableLoading();
					}
				});
	}

	/**
	 * Marks only the first row from userId as REJECTED and refreshes the list.
	 */
	private void updateDisAgreeAdapterByUserId(String userId){
		if (addFriendsAdapter != null){
			for (AddFriendBean addFriendBean : addFriendsAdapter.getData()){
				if (addFriendBean.getFromUserId().equals(userId)){
					addFriendBean.setStatus("REJECTED");
					addFriendsAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * The three state methods each make exactly one of loading view, empty view and list visible.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
	}

	public void showListData() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	public void showEmptyView() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	/**
	 * Shows the inline loading view without hiding the list or empty view.
	 */
	public void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns early once detached; otherwise hides the inline loading view and shows the
	 * non-cancelable progress dialog with an empty message.
	 */
	public void showLoading(boolean cancelable) {
		if (isDetached()) return;
		loadingView.setVisibility(View.GONE);
		showUncancelableLoading("");
	}

	public void hideLoading() {
		if (velroRixProgressDialog != null && !isDetached()) {
			try {
				// Exceptions from dismiss are swallowed so hiding the dialog never crashes the
				// sheet.
				velroRixProgressDialog.dismiss();
			} catch (Exception ex) {
				//ignore
			}
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Runs when the sheet is destroyed, so every message count is cleared after the requests
		// have been seen.
		MessageCountManager.INSTANCE.clearAllMsgCount();
	}


	public void showUncancelableLoading(String message) {
		// The progress dialog is created on first use and reused afterwards.
		if (velroRixProgressDialog  == null) {
			velroRixProgressDialog = new VelroRixProgressDialog(getActivity());
		}
		velroRixProgressDialog.setCancelable(false);
		velroRixProgressDialog.setMessage(message);
		velroRixProgressDialog.show();
	}

	public void hideUncancelableLoading() {
		if (velroRixProgressDialog != null && !isDetached()) {
			// Cancelable is restored before dismissing, so a later reuse starts from a cancelable
			// dialog until showUncancelableLoading sets it again.
			velroRixProgressDialog.setCancelable(true);
			try {
				velroRixProgressDialog.dismiss();
			} catch (Exception ex) {
				//ignore
			}
		}
	}
}
