/*
 * Collects the settings for a CameraRecorder through chained setters, each of which returns the
 * same builder. build() then passes the builder itself to the recorder's constructor.
 */
package xyz.velrorix.android.camera;

import android.app.Activity;

import xyz.velrorix.android.ui.widget.SampleGLView;

/**
 * CameraRecorder 的参数: 预览视图、回调、输出视频尺寸、摄像头预览尺寸和朝向
 */
public class CameraRecorderBuilder {

    final Activity activity;
    final SampleGLView glView;
    CameraRecordCallback callback;
    /**
     * The output defaults to 720 wide by 1280 high. The camera preview size defaults to the
     * swapped 1280 by 720.
     */
    int videoWidth = 720;
    int videoHeight = 1280;
    int cameraWidth = 1280;
    int cameraHeight = 720;
    CameraFacing facing = CameraFacing.BACK;

    public CameraRecorderBuilder(Activity activity, SampleGLView glView) {
        this.activity = activity;
        this.glView = glView;
    }

    public CameraRecorderBuilder setCallback(CameraRecordCallback callback) {
        this.callback = callback;
        return this;
    }

    public CameraRecorderBuilder setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        return this;
    }

    public CameraRecorderBuilder setCameraSize(int width, int height) {
        this.cameraWidth = width;
        this.cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    /**
     * CameraRecorder receives this builder and reads its package-private fields. Any setter that
     * was skipped leaves its default, and callback stays null unless setCallback was called.
     */
    public CameraRecorder build() {
        return new CameraRecorder(this);
    }
}
