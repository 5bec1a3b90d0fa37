/*
 * Front or back camera, each holding the CameraInfo facing constant that CameraRecorder matches
 * when it picks a camera id.
 */
package xyz.velrorix.android.camera;

import android.hardware.Camera;

/**
 * 录制用的摄像头朝向
 */
public enum CameraFacing {
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT),
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

    final int facing;

    CameraFacing(int facing) {
        this.facing = facing;
    }
}
