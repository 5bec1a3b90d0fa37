/*
 * Runs a bottom sheet where the user types a nine-character ID, looks that account up through
 * FriendsService, and shows one of three states: the empty placeholder, a not-found hint, or the
 * found profile. onStart stretches the sheet to full height and, in a posted runnable, sets the
 * peek height to the screen height minus 120dp. Callbacks from VerifyCodeView drive
 * doSearchResult, whose response switches the three containers through resetViews, showUnFound and
 * updateResult. updateSearchResult then picks the action area from the friendship state and can
 * send an invite. One progress dialog is shown before each request and dismissed when the call
 * completes.
 */
package xyz.velrorix.android.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AccountInfoBean;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.imageloader.ImageLoaderProxy;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.FriendsService;
import xyz.velrorix.android.service.request.friends.InviteFriendRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.service.response.friends.SearchAccountResponse;
import xyz.velrorix.android.ui.widget.VerifyCodeView;
import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;
import xyz.velrorix.android.util2.DensityUtils;

public class VelrorixAddFriendByIdBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Taken from the sheet's parent layout params inside the runnable posted in onStart, so it
     * stays null until that runnable has run.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;

    private View contentView;
    private VerifyCodeView velrorixIdInput;
    private LinearLayout emptyContainer;
    private LinearLayout searchResult;
    private TextView unfundTv;

    /**
     * Created lazily by showLoading and reused for every search and invite request made from this
     * sheet.
     */
    private VelroRixProgressDialog velroRixProgressDialog;
    /**
     * Set when a search completes. The next text change that leaves fewer than nine characters
     * wipes the whole code, restores the placeholder and clears the flag. Example: after a search
     * for a nine-character code, deleting one character leaves eight, so the input is cleared
     * entirely.
     */
    private boolean willDelAllCode = false;

    public static VelrorixAddFriendByIdBottomSheetFragment newInstance() {
        return new VelrorixAddFriendByIdBottomSheetFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the support library's sheet container. Forcing it to
            // MATCH_PARENT lets the sheet reach full screen height, and the transparent background
            // lets the inflated layout's own background show.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final View view = getView();
        // Posted so that the parent's CoordinatorLayout params and its behavior are read on a
        // later main-thread pass, after the dialog's hierarchy is in place.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior<View>) behavior;
                // The peek height leaves a 120dp gap at the top. Example: a 1920px screen at
                // density 3 gives 120dp = 360px, so the peek height is 1560px.
                int peekHeight = DensityUtils.getScreenHeight(getActivity()) - DensityUtils.dp2px(getActivity(), 120.0F);
                mBottomSheetBehavior.setPeekHeight(peekHeight);
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // contentView must be assigned before initViews, because every lookup there goes through
        // it.
        contentView = inflater.inflate(R.layout.velrorix_layout_add_friend_by_id, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindData runs only once the view exists, so the listener is attached to an input that
        // initViews has already resolved.
        bindData();
    }

    private void initViews() {
        velrorixIdInput = (VerifyCodeView) contentView.findViewById(R.id.velrorix_id);
        emptyContainer = (LinearLayout) contentView.findViewById(R.id.empty_container);
        searchResult = (LinearLayout) contentView.findViewById(R.id.search_result_container);
        unfundTv = (TextView) contentView.findViewById(R.id.unfund_hint);
        // Starts each new view with an empty code.
        velrorixIdInput.clearText();
    }

    @Override
    public void onDestroy() {
        // Closes the soft keyboard tied to the ID input before the fragment is torn down.
        KeyboardUtil.hideKeyboard(velrorixIdInput);
        super.onDestroy();
    }

    private void bindData() {
        velrorixIdInput.clearText();
        velrorixIdInput.setTextChangedListener(new VerifyCodeView.TextChangedListener() {
            @Override
            public void textChanged(CharSequence text) {
                // Only reacts after a finished search. Without the flag, ordinary typing below
                // nine characters would keep wiping the input.
                if (willDelAllCode && text.length() < 9) {
                    willDelAllCode = false;
                    velrorixIdInput.clearText();
                    resetViews();
                }
            }

            @Override
            public void textCompleted(CharSequence text) {
                // Only a complete nine-character code starts a search. Any other length restores
                // the placeholder.
                if (text.length() == 9) {
                    doSearchResult(text.toString());
                } else {
                    resetViews();
                }
            }
        });
    }

    /**
     * Shows the blocking dialog, then enqueues the lookup tied to this fragment. Each callback
     * first checks that the activity is alive before it touches any view.
     */
    private void doSearchResult(String heyCode) {
        showLoading();
        ServiceFactory
                .create(FriendsService.class)
                .searchUserByHeyCode(heyCode)
                .enqueue(this, new BizCallback<SearchAccountResponse>(getActivity()) {
                    @Override
                    public void onBizSuccess(SearchAccountResponse responseData) {
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        updateResult(responseData.getData());
                    }

                    @Override
                    public void onError(Call<SearchAccountResponse> call, ErrorInfo error) {
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        // Any error delivered here shows the not-found hint rather than a separate
                        // error state.
                        showUnFound();
                    }

                    @Override
                    public void onComplete(Call<SearchAccountResponse> call) {
                        super.onComplete(call);
                        if (!ActivityUtils.isActivityAlive(getActivity())) {
                            return;
                        }
                        // Dismisses the dialog and arms willDelAllCode, so the next deletion
                        // resets the whole search.
                        hideUncancelableLoading();
                        willDelAllCode = true;
                    }
                });
    }

    /**
     * Each of the three view-state methods leaves exactly one of emptyContainer, unfundTv and
     * searchResult visible.
     */
    private void showUnFound() {
        emptyContainer.setVisibility(View.GONE);
        unfundTv.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.GONE);
    }

    private void resetViews() {
        emptyContainer.setVisibility(View.VISIBLE);
        unfundTv.setVisibility(View.GONE);
        searchResult.setVisibility(View.GONE);
    }

    private void updateResult(AccountInfoBean accountInfoBean) {
        emptyContainer.setVisibility(View.GONE);
        unfundTv.setVisibility(View.GONE);
        searchResult.setVisibility(View.VISIBLE);
        updateSearchResult(accountInfoBean);
    }

    /**
     * 更新界面UI
     */
    private void updateSearchResult(final AccountInfoBean searchAccountBean) {
        // The child views are looked up inside searchResult on every call, so repeated searches
        // reuse the same result card.
        ImageView avatarView = (ImageView) searchResult.findViewById(R.id.avatar);
        TextView nameView = (TextView) searchResult.findViewById(R.id.name);
        TextView ageView = (TextView) searchResult.findViewById(R.id.age);
        TextView cityView = (TextView) searchResult.findViewById(R.id.city);
        TextView profileIdView = (TextView) searchResult.findViewById(R.id.profile_id);
        final LinearLayout addLayout = (LinearLayout) searchResult.findViewById(R.id.add_btn);
        final TextView hintResult = (TextView) searchResult.findViewById(R.id.hint_result);

        ImageLoaderProxy.getInstance().loadRoundedImage(this, searchAccountBean.getAvatar(), avatarView, R.mipmap.avatar_default, DensityUtils.dp2px(getActivity(), 36.0F));
        nameView.setText(searchAccountBean.getNickname());
        ageView.setText(searchAccountBean.getAge());
        cityView.setText(searchAccountBean.getCity());
        profileIdView.setText("ID：" + searchAccountBean.getHeyCode());

        // The branches are checked in order: already a friend, then self, then the status strings
        // none, created and rejected. Any other status matches no branch, so the button and hint
        // keep the visibility set by an earlier result.
        if (searchAccountBean.isAlreadyFriend()) {
            addLayout.setVisibility(View.GONE);
            hintResult.setVisibility(View.VISIBLE);
            hintResult.setText("已经是朋友啦");
        } else if (searchAccountBean.isMyself()) {
            addLayout.setVisibility(View.GONE);
            hintResult.setVisibility(View.VISIBLE);
            hintResult.setText("我");
        } else if ("none".equals(searchAccountBean.getFriendshipStatus())) {
            addLayout.setVisibility(View.VISIBLE);
            // The click shows the dialog and sends an invite with a fixed message to the found
            // user. On success, the button is replaced by the awaiting-reply hint.
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    InviteFriendRequest request = new InviteFriendRequest();
                    request.setToUserId(searchAccountBean.getUserId());
                    request.setMessage("Hi my friends.");
                    ServiceFactory
                            .create(FriendsService.class)
                            .requestAddFriend(request)
                            .enqueue(getActivity(), new BizCallback<BaseResponse>(getActivity()) {
                                @Override
                                public void onBizSuccess(BaseResponse responseData) {
                                    if (!ActivityUtils.isActivityAlive(getActivity())) {
                                        return;
                                    }
                                    addLayout.setVisibility(View.GONE);
                                    hintResult.setVisibility(View.VISIBLE);
                                    hintResult.setText("等待答复");
                                }

                                @Override
                                public void onComplete(Call<BaseResponse> call) {
                                    super.onComplete(call);
                                    if (!ActivityUtils.isActivityAlive(getActivity())) {
                                        return;
                                    }
                                    hideUncancelableLoading();
                                }
                            });
                }
            });
            // Hides the hint so that only the add button shows for a user with no friendship
            // record.
            hintResult.setVisibility(View.GONE);
        } else if ("created".equals(searchAccountBean.getFriendshipStatus())) {
            addLayout.setVisibility(View.GONE);
            hintResult.setVisibility(View.VISIBLE);
            hintResult.setText("等待答复");
        } else if ("rejected".equals(searchAccountBean.getFriendshipStatus())) {
            addLayout.setVisibility(View.GONE);
            hintResult.setVisibility(View.VISIBLE);
            hintResult.setText("对方拒绝添加");
        }
    }

    /**
     * Returns without showing anything if the activity is finishing. The dialog is non-cancelable,
     * so back cannot close it while a request is pending, and it is shown only if not already
     * showing, so repeated calls do not stack.
     */
    private void showLoading() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (velroRixProgressDialog == null) {
            velroRixProgressDialog = new VelroRixProgressDialog(getActivity());
        }
        velroRixProgressDialog.setCancelable(false);
        if (!velroRixProgressDialog.isShowing()) {
            velroRixProgressDialog.show();
        }
    }

    /**
     * Restores cancelability before dismissing. Any exception thrown by dismiss is swallowed.
     */
    private void hideUncancelableLoading() {
        if (velroRixProgressDialog != null && !getActivity().isFinishing()) {
            velroRixProgressDialog.setCancelable(true);
            try {
                velroRixProgressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The null check matters because the host activity calls this before the sheet's first show,
     * when onCreateView has not yet run.
     */
    public void resetInputCode() {
        if (velrorixIdInput != null) {
            velrorixIdInput.clearText();
        }
    }
}
