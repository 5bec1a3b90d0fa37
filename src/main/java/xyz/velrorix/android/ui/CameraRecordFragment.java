/*
 * Fragment that shows a full-screen camera preview and one capture button, and turns taps and long
 * presses into photos or videos. onResume opens the camera once permissions are granted and
 * onPause releases it, so each return to the screen builds a new GL view and recorder. Button
 * callbacks arrive off the main thread and are re-posted to it. The recording and recordingCircle
 * flags carry state from the start of a capture to its completion. A finished capture is routed by
 * mode: 2 goes to the moment screens, and any other value goes to the chat preview, whose
 * RESULT_OK closes this screen.
 */
package xyz.velrorix.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.velrorix.lib.toast.ToastUtils;

import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.camera.CameraFacing;
import xyz.velrorix.android.camera.CameraRecordCallback;
import xyz.velrorix.android.camera.CameraRecorder;
import xyz.velrorix.android.camera.CameraRecorderBuilder;
import xyz.velrorix.android.ui.widget.CaptureModeSwitch;
import xyz.velrorix.android.ui.widget.RoundProgressView;
import xyz.velrorix.android.ui.widget.SampleGLView;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.StorageUtils;

/**
 * 拍摄界面: 全屏摄像头预览 + 底部拍摄按钮(CaptureModeSwitch).
 * 单击拍照, 长按录普通视频; 切到圈圈模式后长按录圈圈视频(预览变成圆形). 录制最长到按钮的进度环走完.
 * 拍完进入预览: 聊天(mode 1)进 VelrorixMediaPreviewActivity, 发送成功后关闭本界面;
 * HeyNow(mode 2)视频进 VelrorixMomentMediaPreviewActivity, 照片直接进 VelrorixSendMomentEditActivity.
 */
public class CameraRecordFragment extends Fragment {

    private static final String TAG = "CameraRecordFragment";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_MODE = "key_mode";
    /**
     * Only this value takes the moment route. Every other mode, including the default 1, takes the
     * chat route.
     */
    private static final int MODE_HEY_NOW = 2;
    /**
     * Matched in onActivityResult to recognise the chat preview's answer.
     */
    private static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Forwarded only to the chat preview intent, never used on the moment route.
     */
    private String userId;
    private int mode;

    private FrameLayout cameraContainer;
    private CaptureModeSwitch captureModeSwitch;
    private SampleGLView sampleGLView;
    /**
     * Non-null exactly while the camera is open: set in openCamera and cleared in closeCamera.
     */
    private CameraRecorder cameraRecorder;

    /**
     * Guards startRecord and stopRecord, so overlapping gestures and the ring's end cannot start
     * or stop twice.
     */
    private boolean recording = false;
    /**
     * Recorded at start and read in onRecordComplete to choose the circle or common preview.
     */
    private boolean recordingCircle = false;
    /**
     * A new file path for each recording, passed to the preview when recording completes.
     */
    private String videoFilePath;

    public static CameraRecordFragment newInstance(String userId, int mode) {
        CameraRecordFragment fragment = new CameraRecordFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, userId);
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(KEY_USER_ID);
            // The mode falls back to 1 when the key is missing. Without any arguments, mode stays
            // 0, which also takes the chat route.
            mode = getArguments().getInt(KEY_MODE, 1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The layout is built in code: a black root, a container for the GL preview, a close
        // button at the top left and the capture switch at the bottom.
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        // Kept separate from root so closeCamera can remove only the preview view.
        cameraContainer = new FrameLayout(context);
        root.addView(cameraContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.mipmap.velrorix_camera_record_close_1);
        int margin = DensityUtils.dp2px(context, 16);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // 16dp on the sides and bottom and 32dp at the top.
        closeParams.setMargins(margin, margin * 2, margin, margin);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        root.addView(closeBtn, closeParams);

        captureModeSwitch = new CaptureModeSwitch(context);
        FrameLayout.LayoutParams switchParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        switchParams.bottomMargin = DensityUtils.dp2px(context, 40);
        root.addView(captureModeSwitch, switchParams);
        captureModeSwitch.setCaptureModeChangeListener(captureModeChangeListener);
        // onTimeChanged is ignored. Only the end of the progress animation matters here.
        captureModeSwitch.addAnimListener(new RoundProgressView.TransformTimeChangeListener() {
            @Override
            public void onTimeChanged(int time) {
            }

            @Override
            public void onAnimEnd() {
                // 录满最长时间
                stopRecord();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The check covers camera and microphone, while the request below also asks for external
        // storage write.
        if (PermissionManager.checkPermissions(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            openCamera();
        } else {
            PermissionManager.requestPermissions(context, new PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    // The grant can arrive after the fragment has paused. Opening the camera then
                    // would leave it open, because onPause has already run.
                    if (isResumed()) {
                        openCamera();
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {
                    // Without the permissions the screen is useless, so a denial shows a toast and
                    // closes the activity.
                    Activity activity = getActivity();
                    if (activity != null) {
                        ToastUtils.makeText(activity, "需要授权摄像头和麦克风权限才可使用").show();
                        activity.finish();
                    }
                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here means any recording in progress is lost when the screen leaves the
        // foreground.
        closeCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the chat preview closes the screen. A cancel keeps the camera
        // screen for another shot.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK && getActivity() != null) {
            // 已发送给好友
            getActivity().finish();
        }
    }

    private void openCamera() {
        // Repeated calls do nothing, such as onResume followed by a late permission grant.
        if (cameraRecorder != null || getActivity() == null) {
            return;
        }
        sampleGLView = new SampleGLView(getActivity());
        // The new view starts in the switch's current shape, so the circle mode survives a pause.
        sampleGLView.setCircleMask(captureModeSwitch.isCircleVideoMode());
        cameraContainer.addView(sampleGLView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The video size is given as width 720 by height 1280, and the camera size in the swapped
        // order.
        cameraRecorder = new CameraRecorderBuilder(getActivity(), sampleGLView)
                .setCallback(recordCallback)
                .setVideoSize(720, 1280)
                .setCameraSize(1280, 720)
                .setFacing(CameraFacing.BACK)
                .build();
        cameraRecorder.prepare();
        // The button is enabled only after prepare, so gestures cannot reach a recorder that does
        // not exist.
        captureModeSwitch.setEnable(true);
    }

    private void closeCamera() {
        // Stops the ring and clears recording before the release, so a later stopRecord is a no-op
        // and never calls into a released recorder.
        captureModeSwitch.stopAnim();
        recording = false;
        if (sampleGLView != null) {
            sampleGLView.onPause();
        }
        if (cameraRecorder != null) {
            // 正在录的视频在这里丢弃
            cameraRecorder.release();
            cameraRecorder = null;
        }
        // Drops the GL view. Clearing sampleGLView makes updatePreviewShape skip until the next
        // open.
        cameraContainer.removeAllViews();
        sampleGLView = null;
    }

    private void startRecord(boolean circle) {
        // Ignored without an open recorder, during a recording, or once detached from a context.
        if (cameraRecorder == null || recording || getContext() == null) {
            return;
        }
        recording = true;
        recordingCircle = circle;
        // Names the file by the current time in milliseconds; for example, 1234567 gives <video
        // cache dir>/1234567.mp4.
        videoFilePath = StorageUtils.getVideoCacheDir(getContext()) + "/" + System.currentTimeMillis() + ".mp4";
        cameraRecorder.startRecording(videoFilePath);
    }

    private void stopRecord() {
        // Both the button release and the ring's end call this method, and the flag makes the
        // second call a no-op.
        if (!recording) {
            return;
        }
        recording = false;
        // Stopping the ring here keeps its end from firing another stop after a manual release.
        captureModeSwitch.stopAnim();
        if (cameraRecorder != null) {
            cameraRecorder.stopRecording();
        }
    }

    private void takePicture() {
        if (cameraRecorder == null || recording || getContext() == null) {
            return;
        }
        // Disabled while the picture is taken, so a second tap cannot start another capture. It is
        // re-enabled in onPictureTaken.
        captureModeSwitch.setEnable(false);
        String path = StorageUtils.getPicFilePath(getContext(), System.currentTimeMillis() + ".jpg");
        cameraRecorder.takePicture(path, new CameraRecorder.PictureCallback() {
            @Override
            public void onPictureTaken(String path) {
                captureModeSwitch.setEnable(true);
                openPreview(VelrorixMediaPreviewActivity.PREVIEW_MODE_PIC, path);
            }
        });
    }

    private void openPreview(int previewMode, String path) {
        Activity activity = getActivity();
        // Capture callbacks can arrive after the fragment is detached, and then nothing opens.
        if (activity == null || !isAdded()) {
            return;
        }
        if (mode == MODE_HEY_NOW) {
            if (previewMode == VelrorixMediaPreviewActivity.PREVIEW_MODE_PIC) {
                // A moment photo skips preview and goes straight to the editor, with the same path
                // passed for two arguments.
                VelrorixSendMomentEditActivity.start(activity, path, path, "image");
            } else {
                // Maps the chat preview's mode constants to the moment preview's own constants.
                VelrorixMomentMediaPreviewActivity.start(activity,
                        previewMode == VelrorixMediaPreviewActivity.PREVIEW_MODE_CIRCLE
                                ? VelrorixMomentMediaPreviewActivity.PREVIEW_MODE_CIRCLE
                                : VelrorixMomentMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO,
                        path);
            }
        } else {
            // Started for a result so onActivityResult can close this screen once the capture is
            // sent.
            startActivityForResult(VelrorixMediaPreviewActivity.buildIntent(activity, userId, mode, previewMode, path),
                    REQUEST_CODE_PREVIEW);
        }
    }

    private final CameraRecordCallback recordCallback = new CameraRecordCallback() {
        @Override
        public void onGetFlashSupport(boolean support) {
        }

        @Override
        public void onRecordStart() {
            // If the user released before the recorder reported its start, stopRecord has already
            // cleared the flag, and the ring stays stopped.
            if (recording) {
                captureModeSwitch.startAnim();
            }
        }

        @Override
        public void onRecordComplete() {
            // Uses the shape and path saved by startRecord for this recording.
            openPreview(recordingCircle ? VelrorixMediaPreviewActivity.PREVIEW_MODE_CIRCLE
                    : VelrorixMediaPreviewActivity.PREVIEW_MODE_COMMON_VIDEO, videoFilePath);
        }

        @Override
        public void onCameraThreadFinish() {
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, e.toString());
            // Resets the recording state and re-enables the button, so the user can try again
            // after the toast.
            recording = false;
            captureModeSwitch.stopAnim();
            captureModeSwitch.setEnable(true);
            if (getActivity() != null) {
                ToastUtils.makeText(getActivity(), "拍摄失败，请重试").show();
            }
        }
    };

    /**
     * CaptureModeSwitch 的长按回调来自计时器线程, 统一切回主线程处理
     */
    private final CaptureModeSwitch.OnViewCaptureModeChangeListener captureModeChangeListener =
            new CaptureModeSwitch.OnViewCaptureModeChangeListener() {
                @Override
                public void changeToCommonMode() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePreviewShape();
                        }
                    });
                }

                @Override
                public void changeToSightMode() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePreviewShape();
                        }
                    });
                }

                @Override
                public void doCapturePic() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            takePicture();
                        }
                    });
                }

                @Override
                public void doStartCaptureCommonVideo() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startRecord(false);
                        }
                    });
                }

                @Override
                public void doStopCaptureCommonVideo() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord();
                        }
                    });
                }

                @Override
                public void doStartCaptureCircleVideo() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startRecord(true);
                        }
                    });
                }

                @Override
                public void doStopCaptureCircleVideo() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord();
                        }
                    });
                }
            };

    /**
     * Reads the mode from the switch itself rather than from which callback fired.
     */
    private void updatePreviewShape() {
        if (sampleGLView != null) {
            sampleGLView.setCircleMask(captureModeSwitch.isCircleVideoMode());
        }
    }

    /**
     * If the fragment is detached, the runnable is dropped. Activity.runOnUiThread runs it
     * immediately when already on the UI thread and posts it otherwise.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
