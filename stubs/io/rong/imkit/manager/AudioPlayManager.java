// Stand-in for RongCloud IMKit's io.rong.imkit.manager.AudioPlayManager (SDK not served here). The app plays voice
// messages with its own player, so stopPlay has nothing playing here to stop; isInVOIPMode reads the audio mode.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.AudioManager;

public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void stopPlay() {
    }

    /** True while the phone is in a call (audio mode in-call or in-communication). */
    public boolean isInVOIPMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == AudioManager.MODE_IN_COMMUNICATION || am.getMode() == AudioManager.MODE_IN_CALL);
    }
}
