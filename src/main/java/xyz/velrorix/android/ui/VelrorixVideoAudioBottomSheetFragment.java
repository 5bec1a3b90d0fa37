/*
 * Shows a full-screen, transparent bottom sheet that offers an audio call, a video call or cancel
 * for one peer, whose id comes from the fragment arguments. newInstance stores the id in a Bundle.
 * onCreateView inflates the menu and finds its three rows, then onViewCreated reads the id back
 * and attaches the click handlers, so the id is set before any tap can reach them. Each call row
 * checks runtime permissions first. It starts a RongCallKit single call and dismisses the sheet
 * only when they are already held; otherwise it requests them and shows a toast if they are
 * denied.
 */
package xyz.velrorix.android.ui;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.velrorix.lib.toast.ToastUtils;

import io.rong.callkit.RongCallKit;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

public class VelrorixVideoAudioBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key written by newInstance and read by onViewCreated; both sides must use this same
     * constant or the id is lost.
     */
    private static final String KEY_TARGET_ID = "TARGET_ID";
    /**
     * Assigned inside the runnable posted from onStart, so it stays null until that runnable has
     * run after layout.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private View contentView;
    private String targetId;

    private LinearLayout audioMenu;
    private LinearLayout videoMenu;

    private LinearLayout cancelMenu;
    public VelrorixVideoAudioBottomSheetFragment() {
    }

    /**
     * The id travels through setArguments rather than a field, so the framework can restore it
     * when it recreates the fragment; onViewCreated reads it back from the arguments.
     */
    public static VelrorixVideoAudioBottomSheetFragment newInstance(String targetId) {
        VelrorixVideoAudioBottomSheetFragment velrorixVideoAudioBottomSheetFragment = new VelrorixVideoAudioBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TARGET_ID, targetId);
        velrorixVideoAudioBottomSheetFragment.setArguments(bundle);
        return velrorixVideoAudioBottomSheetFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        /**这里是设置全屏*/
        /**mBottomSheetBehavior.setPeekHeight面板折叠高度*/
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the container the support bottom sheet dialog wraps the
            // content in; forcing its height to MATCH_PARENT lets the sheet cover the whole
            // screen.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        // Posted so it runs after layout, when the content view sits inside the sheet container
        // whose CoordinatorLayout params carry the BottomSheetBehavior that the casts below rely
        // on.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                int screenHeight = DensityUtils.getScreenHeight(getActivity());
                // A peek height equal to the screen height makes the collapsed state already show
                // the whole sheet, so it appears fully open rather than part way.
                mBottomSheetBehavior.setPeekHeight(screenHeight);
                /**背景透明*/
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment implementation returns null, so the menu layout is normally inflated
        // below; a view supplied by the superclass is kept if there is one.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.velrorix_layout_video_audio_menu, container, false);
        }

        // The rows must be looked up here, before onViewCreated calls bindData, which dereferences
        // all three.
        initViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the arguments Bundle exists, which holds when the fragment was built through
        // newInstance.
        targetId = getArguments().getString(KEY_TARGET_ID);
        bindData();
    }

    private void initViews() {
        audioMenu = contentView.findViewById(R.id.audio_menu_btn);
        videoMenu = contentView.findViewById(R.id.video_menu_btn);
        cancelMenu = contentView.findViewById(R.id.audio_video_cancel_menu);

    }

    private void bindData() {

        audioMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //检查麦克风权限
                boolean granted =
                        PermissionManager.checkPermissions(getActivity(), Manifest.permission.RECORD_AUDIO);
                if (granted) {
                    RongCallKit.startSingleCall(getActivity(), targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                    // Dismissing with state loss allowed avoids the IllegalStateException a plain
                    // dismiss throws if the tap lands after the state has been saved.
                    dismissAllowingStateLoss();
                } else {
                    // Requests the same single microphone permission that was just checked; the
                    // outcome arrives later through the callback, not in this click.
                    PermissionManager.requestPermissions(getActivity(), new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantedPermissions) {

                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ToastUtils.makeText(getActivity(), "需要授权录音权限才可使用").show();
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }
            }
        });

        videoMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查麦克风和相机权限
                boolean granted =
                        PermissionManager.checkPermissions(getActivity(), Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                // Video needs both microphone and camera, and the request below names the same
                // pair so the check and the request stay in step.
                if (granted) {
                    RongCallKit.startSingleCall(getActivity(), targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    dismissAllowingStateLoss();
                } else {
                    PermissionManager.requestPermissions(getActivity(), new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantedPermissions) {

                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ToastUtils.makeText(getActivity(), "需要授权相机和麦克风权限才可使用").show();
                        }
                    }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                }
            }
        });

        cancelMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the sheet and never starts a call.
                dismissAllowingStateLoss();
            }
        });

    }

}
