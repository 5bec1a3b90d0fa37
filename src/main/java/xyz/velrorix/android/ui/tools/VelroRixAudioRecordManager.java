package xyz.velrorix.android.ui.tools;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.StorageUtils;

/**
 * 语音消息录音: MediaRecorder 从麦克风录成 AMR 文件.
 * init() 准备录音目录, startRecord() 返回录音文件路径, stopRecord() 返回录音时长(毫秒),
 * cancelRecord() 停止并删除文件, getMaxAmplitude() 返回上次取样以来的最大音量(0~1).
 */
public class VelroRixAudioRecordManager {

    private static final float MAX_AMPLITUDE = 32767f;

    private static volatile VelroRixAudioRecordManager instance;

    private MediaRecorder mediaRecorder;
    private File voiceDir;
    private String filePath;
    private long startTime;

    private VelroRixAudioRecordManager() {
    }

    public static VelroRixAudioRecordManager getInstance() {
        if (instance == null) {
            synchronized (VelroRixAudioRecordManager.class) {
                if (instance == null) {
                    instance = new VelroRixAudioRecordManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        voiceDir = new File(StorageUtils.getFilesCacheDir(AppContextHolder.getContext()), "voice");
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
    }

    /**
     * @return 录音文件路径, 开始失败时为 null
     */
    public synchronized String startRecord() {
        releaseRecorder();
        if (voiceDir == null) {
            init();
        }
        filePath = new File(voiceDir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTime = SystemClock.elapsedRealtime();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            new File(filePath).delete();
            filePath = null;
            return null;
        }
    }

    /**
     * @return 录音时长(毫秒); 没有在录音时为 0
     */
    public synchronized int stopRecord() {
        if (mediaRecorder == null) {
            return 0;
        }
        int duration = (int) (SystemClock.elapsedRealtime() - startTime);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音太短, 文件无效
            duration = 0;
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
        releaseRecorder();
        return duration;
    }

    public synchronized void cancelRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    public synchronized float getMaxAmplitude() {
        if (mediaRecorder == null) {
            return 0;
        }
        try {
            return Math.min(1f, mediaRecorder.getMaxAmplitude() / MAX_AMPLITUDE);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
