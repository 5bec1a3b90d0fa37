// Stand-in for RongCloud IMKit's io.rong.imkit.manager.AudioRecordManager (SDK not served here): records one voice
// clip at a time over android.media.MediaRecorder (AMR-NB); destroyRecord drops a recording in progress.
package io.rong.imkit.manager;

import android.media.MediaRecorder;

import java.io.File;

import io.rong.common.RLog;

public class AudioRecordManager {
    private static final AudioRecordManager INSTANCE = new AudioRecordManager();
    private MediaRecorder recorder;
    private File output;
    private long startTime;

    public static AudioRecordManager getInstance() {
        return INSTANCE;
    }

    /** Starts recording into {@code file}; false when the recorder can't start. */
    public boolean startRecord(File file) {
        destroyRecord();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            output = file;
            startTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            RLog.e("AudioRecordManager", "startRecord", e);
            destroyRecord();
            return false;
        }
    }

    /** Stops and keeps the recording; returns its length in seconds, or -1 when nothing was recorded. */
    public int stopRecord() {
        if (recorder == null) {
            return -1;
        }
        int secs = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            secs = -1;
        }
        recorder.release();
        recorder = null;
        output = null;
        return secs;
    }

    /** Stops a recording in progress and deletes its file. */
    public void destroyRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            output.delete();
            output = null;
        }
    }
}
