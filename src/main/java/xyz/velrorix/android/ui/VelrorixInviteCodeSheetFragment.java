/*
 * Bottom sheet where the user enters an invite code and has the server check it. When
 * VerifyCodeView reports a completed code, the next button is enabled. Tapping it shows a blocking
 * progress dialog and calls VelroRixUserService.verifyInviteCode. On success the optional
 * VerifyInviteCodeCallBack is notified, AccountManager saves the code and the sheet dismisses; on
 * failure the server's message appears as a toast. The progress dialog is hidden in both cases,
 * and onStart stretches the sheet to full height with a transparent background.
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
import android.view.Window;
import android.widget.TextView;

import com.velrorix.lib.toast.ToastUtils;

import xyz.velrorix.android.R;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.manager.AccountManager;
import xyz.velrorix.android.network.BizCallback;
import xyz.velrorix.android.network.ErrorInfo;
import xyz.velrorix.android.service.VelroRixUserService;
import xyz.velrorix.android.service.request.account.VerifyInviteCodeRequest;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.ui.widget.VerifyCodeView;
import xyz.velrorix.android.ui.widget.dialog.VelroRixProgressDialog;
import xyz.velrorix.android.util.ActivityUtils;
import xyz.velrorix.android.util2.DensityUtils;

public class VelrorixInviteCodeSheetFragment extends BottomSheetDialogFragment {

    private View contentView;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private VelroRixProgressDialog velroRixProgressDialog;

    private VerifyCodeView verifyCodeView;
    private TextView btnNext;
    private String inviteCode;

    public static VelrorixInviteCodeSheetFragment newInstance(){
        return new VelrorixInviteCodeSheetFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's own bottom-sheet container is stretched to MATCH_PARENT and given a
        // transparent background, so only this layout's drawing shows.
        Dialog d = getDialog();
        if (d != null) {
            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            Window window = d.getWindow();

            View bottomSheet2 = window.findViewById(R.id.design_bottom_sheet);
            bottomSheet2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        final View view = getView();
        // Posted so it runs after the view sits inside the sheet's CoordinatorLayout child, whose
        // layout params carry the BottomSheetBehavior.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();

                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                // screen height minus 120dp
                int maxHeight = DensityUtils.getScreenHeight(getActivity());
                // Example: a 1920 px screen at density 3 makes 120dp 360 px, so 1560 is passed to
                // the behavior.
                maxHeight = maxHeight - DensityUtils.dp2px(getActivity(),120.0F);
                mBottomSheetBehavior.setPeekHeight(maxHeight);
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the invite-code layout when super returns no view. initViews runs here so the
        // fields exist before onViewCreated calls bindView.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.velrorix_layout_verify_invite_code, container, false);
        }
        initViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView();
    }

    private void initViews() {
        verifyCodeView = contentView.findViewById(R.id.verify_code_view);
        btnNext = contentView.findViewById(R.id.btn_next);
    }

    private void bindView() {
        verifyCodeView.setTextChangedListener(new VerifyCodeView.TextChangedListener() {
            @Override
            public void textChanged(CharSequence content) {

            }

            @Override
            public void textCompleted(CharSequence content) {
                // Completion stores the code and enables the button. The click listener is
                // attached only here, so the button does nothing until a full code is entered. A
                // later completion replaces both the code and the listener.
                inviteCode = content.toString();
                btnNext.setEnabled(true);
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        ServiceFactory.create(VelroRixUserService.class)
                                .verifyInviteCode(inviteCode, new VerifyInviteCodeRequest())
                                .enqueue(getActivity(), new BizCallback<BaseResponse>() {
                                    @Override
                                    public void onBizSuccess(BaseResponse response) {
                                        // Each callback checks that the activity is still alive
                                        // before touching the UI, because the response can arrive
                                        // after the screen is gone.
                                        if(!ActivityUtils.isActivityAlive(getActivity())){
                                            return;
                                        }

                                        // The callback is optional; the code is saved and the
                                        // sheet dismissed either way. dismissAllowingStateLoss
                                        // avoids an exception if the state was already saved.
                                        if(inviteCodeCallBack != null){
                                            inviteCodeCallBack.onSuccess();
                                        }
                                        AccountManager.saveInviteCode(inviteCode);
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onError(Call<BaseResponse> call, ErrorInfo error) {
                                        super.onError(call, error);
                                        if(!ActivityUtils.isActivityAlive(getActivity())) {
                                            return;
                                        }
                                        ToastUtils.makeToast(getActivity(), error.getMessage(), getResources()
                                                .getDrawable(R.mipmap.error_invite_code_icon), 0, true).show();
                                    }

                                    @Override
                                    public void onComplete(Call<BaseResponse> call) {
                                        super.onComplete(call);
                                        if(!ActivityUtils.isActivityAlive(getActivity())) {
                                            return;
                                        }
                                        // Hiding happens in onComplete, so the progress dialog
                                        // closes after both success and error.
                                        hideLoading();
                                    }
                                });
                    }
                });
            }
        });
    }

    public void showLoading() {
        if (getActivity().isFinishing()) {
            return;
        }

        // One progress dialog is reused. It is made non-cancelable while the request runs and
        // shown only if not already visible, so repeated taps do not stack dialogs.
        if (velroRixProgressDialog == null) {
            velroRixProgressDialog = new VelroRixProgressDialog(getActivity());
        }
        velroRixProgressDialog.setCancelable(false);
        if (!velroRixProgressDialog.isShowing()) {
            velroRixProgressDialog.show();
        }

    }

    public void hideLoading() {
        // Does nothing if loading was never shown. Otherwise it makes the dialog cancelable again
        // and ignores any exception from dismiss, so hiding never breaks the request callback.
        if (velroRixProgressDialog == null || getActivity().isFinishing()) {
            return;
        }
        velroRixProgressDialog.setCancelable(true);
        try {
            velroRixProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Optional listener that the host sets through setInviteCodeCallBack. When it is null, a
     * successful check still saves the code and dismisses.
     */
    private VerifyInviteCodeCallBack inviteCodeCallBack;

    public void setInviteCodeCallBack(VerifyInviteCodeCallBack inviteCodeCallBack){
        this.inviteCodeCallBack = inviteCodeCallBack;
    }


    public interface VerifyInviteCodeCallBack{
        void onSuccess();
    }
}
