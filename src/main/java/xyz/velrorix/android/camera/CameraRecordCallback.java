package xyz.velrorix.android.camera;

/**
 * CameraRecorder 的回调, 都在主线程回调
 */
public interface CameraRecordCallback {

    /** 摄像头已打开, 是否支持闪光灯 */
    void onGetFlashSupport(boolean support);

    /** 开始写入视频文件 */
    void onRecordStart();

    /** 视频文件已写完 */
    void onRecordComplete();

    /** 摄像头已释放, 摄像头线程结束 */
    void onCameraThreadFinish();

    void onError(Exception e);
}
