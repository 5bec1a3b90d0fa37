// Stand-in for RongCloud IMKit's io.rong.imkit.manager.AudioRecordManager (SDK not served here). The app records voice
// with its own recorder, so nothing records through this one and destroyRecord has no recording to drop.
package io.rong.imkit.manager;

public class AudioRecordManager {
    private static final AudioRecordManager INSTANCE = new AudioRecordManager();

    public static AudioRecordManager getInstance() {
        return INSTANCE;
    }

    public void destroyRecord() {
    }
}
