/*
 * Runs a small state machine on one camera thread: prepare opens the camera and waits for the
 * preview texture, the texture event starts preview, and recording or a picture proceeds only once
 * previewing is true. Every mutable field is read and written only inside runnables on that
 * thread, so no locking is used, and each outcome is reported by posting to the main handler. A
 * recording asked for before preview is parked and started by startPreview. release is the last
 * call; once the thread quits, later posts are dropped.
 */
package xyz.velrorix.android.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import xyz.velrorix.android.ui.widget.SampleGLView;

/**
 * 摄像头录像: 在自己的摄像头线程里打开摄像头, 预览输出到 SampleGLView 的纹理,
 * 录像用 MediaRecorder 直接从摄像头取画面、从麦克风取声音, 写成 MP4.
 * 所有操作按调用顺序在摄像头线程执行; 回调都在主线程.
 */
public class CameraRecorder {

    /**
     * Supplies the activity, glView, facing, requested sizes and an optional callback; every
     * callback use checks it for null.
     */
    private final CameraRecorderBuilder params;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor and quit in release; after that the Handler rejects posts, so
     * calls made after release do nothing.
     */
    private final HandlerThread cameraThread;
    private final Handler cameraHandler;

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int displayOrientation;
    /**
     * True only after startPreview succeeds; while it is false, startRecording parks its path and
     * takePicture gives up.
     */
    private boolean previewing = false;
    /**
     * Non-null exactly while a recording runs; it holds the unlocked camera, so a second
     * startRecording or a takePicture is ignored.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Remembered so stopRecord can delete a file the recorder failed to finish.
     */
    private String recordingPath;
    /** 预览还没开始时要求的录像, 预览开始后再录 */
    private String pendingPath;
    /**
     * Makes release run only once and stops openCamera and startPreview from reopening anything
     * afterwards.
     */
    private boolean released = false;

    CameraRecorder(CameraRecorderBuilder params) {
        this.params = params;
        cameraThread = new HandlerThread("CameraRecorder");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * 打开摄像头, 纹理就绪后开始预览
     */
    public void prepare() {
        // Calling prepare again is harmless, because openCamera returns early while a camera is
        // open.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    public void startRecording(final String path) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored silently when the camera failed to open or a recording already runs; no
                // callback fires.
                if (camera == null || mediaRecorder != null) {
                    return;
                }
                if (!previewing) {
                    // A second request before preview replaces the first path.
                    pendingPath = path;
                    return;
                }
                startRecord(path);
            }
        });
    }

    public void stopRecording() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing this first cancels a recording that was parked before preview.
                pendingPath = null;
                if (mediaRecorder == null) {
                    return;
                }
                boolean complete = stopRecord();
                if (complete) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (params.callback != null) {
                                params.callback.onRecordComplete();
                            }
                        }
                    });
                } else {
                    // stopRecord returns false when MediaRecorder.stop throws, as it does when
                    // stopped right after start; the partial file has already been deleted.
                    notifyError(new IOException("recording too short, nothing written"));
                }
            }
        });
    }

    /**
     * 拍一张照片写到 path, 写完在主线程回调
     */
    public void takePicture(final String path, final PictureCallback pictureCallback) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped with no callback at all before preview or during a recording.
                if (camera == null || !previewing || mediaRecorder != null) {
                    return;
                }
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    // Tags the JPEG with the same rotation used for videos.
                    parameters.setRotation(getOrientationHint());
                    camera.setParameters(parameters);
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera c) {
                            try {
                                writeFile(data, path);
                                c.startPreview();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pictureCallback.onPictureTaken(path);
                                    }
                                });
                            } catch (Exception e) {
                                notifyError(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    notifyError(e);
                }
            }
        });
    }

    /**
     * 停止录像(未完成的文件丢弃), 释放摄像头, 结束摄像头线程
     */
    public void release() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                released = true;
                pendingPath = null;
                // The recorder holds the unlocked camera, so it is stopped and the camera relocked
                // before the camera is released; stopRecord deletes an unfinished file.
                if (mediaRecorder != null) {
                    stopRecord();
                }
                // Detaching the listener keeps a late texture-ready event from posting
                // startPreview.
                params.glView.setSurfaceTextureListener(null);
                if (camera != null) {
                    try {
                        camera.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.release();
                    camera = null;
                }
                previewing = false;
                // quitSafely lets already queued messages run; each one that touches the camera
                // returns early through released, a null camera or a null recorder.
                cameraThread.quitSafely();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (params.callback != null) {
                            params.callback.onCameraThreadFinish();
                        }
                    }
                });
            }
        });
    }

    private void openCamera() {
        if (released || camera != null) {
            return;
        }
        try {
            int cameraId = findCameraId(params.facing.facing);
            Camera.getCameraInfo(cameraId, cameraInfo);
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            final Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes(),
                    params.cameraWidth, params.cameraHeight);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is set only where it is supported; otherwise the camera keeps
            // its default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            displayOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);

            List<String> flashModes = parameters.getSupportedFlashModes();
            // Flash counts as supported only when torch mode is listed, the mode that stays lit
            // while recording.
            final boolean flashSupport = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (params.callback != null) {
                        params.callback.onGetFlashSupport(flashSupport);
                    }
                }
            });

            if (previewSize != null) {
                // The view is given the chosen size and rotation before the listener is attached.
                params.glView.setPreviewSize(previewSize.width, previewSize.height, displayOrientation);
            }
            params.glView.setSurfaceTextureListener(new SampleGLView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureReady(final SurfaceTexture surfaceTexture) {
                    // The texture event is handed back to the camera thread, where every camera
                    // call runs.
                    cameraHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPreview(surfaceTexture);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // On failure the camera is released and set to null, so later calls do nothing and
            // prepare may try again.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            notifyError(e);
        }
    }

    private void startPreview(SurfaceTexture surfaceTexture) {
        if (camera == null || released) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            previewing = true;
            // A recording parked by startRecording starts as soon as preview runs.
            if (pendingPath != null) {
                String path = pendingPath;
                pendingPath = null;
                startRecord(path);
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    private void startRecord(String path) {
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            // getSupportedVideoSizes returns null when video uses the preview sizes, so those are
            // used instead.
            if (videoSizes == null) {
                videoSizes = parameters.getSupportedPreviewSizes();
            }
            Camera.Size videoSize = closestSize(videoSizes, params.videoWidth, params.videoHeight);

            // unlock hands the camera over to MediaRecorder; releaseMediaRecorder locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then the output file, prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (videoSize != null) {
                mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
                // Four bits per pixel per second, e.g. 1280x720 gives 3,686,400 bits per second.
                mediaRecorder.setVideoEncodingBitRate(videoSize.width * videoSize.height * 4);
            }
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setOrientationHint(getOrientationHint());
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordingPath = path;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (params.callback != null) {
                        params.callback.onRecordStart();
                    }
                }
            });
        } catch (Exception e) {
            // On any failure the recorder is dropped and the camera relocked, so mediaRecorder is
            // null again and a new startRecording can run.
            releaseMediaRecorder();
            notifyError(e);
        }
    }

    /**
     * @return 文件是否完整写好
     */
    private boolean stopRecord() {
        // If stop throws a RuntimeException the unfinished file is deleted; either way the
        // recorder is released and recordingPath cleared.
        boolean complete = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据
            complete = false;
            if (recordingPath != null) {
                new File(recordingPath).delete();
            }
        }
        releaseMediaRecorder();
        recordingPath = null;
        return complete;
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset comes before release; camera.lock then reclaims the camera for preview and
            // pictures, and a lock failure is only printed.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private int findCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // No camera has the requested facing, so camera 0 is used.
        return 0;
    }

    private int getDeviceRotationDegrees() {
        // Reads the activity's display rotation on each call, so an orientation change affects
        // later recordings and pictures.
        int rotation = params.activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 预览画面的旋转角度(前置摄像头要抵消镜像) */
    private int computeDisplayOrientation() {
        int degrees = getDeviceRotationDegrees();
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor 270 and rotation 0 give result 270, then (360 - 270) % 360 =
            // 90; back example: sensor 90 and rotation 90 give (90 - 90 + 360) % 360 = 0.
            int result = (cameraInfo.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /** 录像/照片文件要标记的旋转角度 */
    private int getOrientationHint() {
        int degrees = getDeviceRotationDegrees();
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Unlike the preview, the file hint is not mirrored: front sensor 270 with rotation 90
            // gives 360 % 360 = 0, and back sensor 90 with rotation 0 gives 90.
            return (cameraInfo.orientation + degrees) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * 长边、短边都最接近目标的尺寸(不分横竖)
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Comparing long side with long side and short with short ignores orientation; for target
        // 1280x720, 1920x1080 scores 640 + 360 = 1000, while 1280x960 scores 0 + 240 = 240 and
        // wins. On a tie the first size listed is kept.
        int targetLong = Math.max(width, height);
        int targetShort = Math.min(width, height);
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            // Summed in long so the total cannot overflow an int.
            long diff = Math.abs((long) sizeLong - targetLong) + Math.abs((long) sizeShort - targetShort);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private static void writeFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file at path is overwritten, and close runs even if write fails.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Errors are always posted to the main thread and are dropped there when no callback is set.
     */
    private void notifyError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (params.callback != null) {
                    params.callback.onError(e);
                }
            }
        });
    }

    /**
     * Called on the main thread with the path the picture was written to.
     */
    public interface PictureCallback {
        void onPictureTaken(String path);
    }
}
