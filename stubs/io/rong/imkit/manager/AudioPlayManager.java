// Stand-in for RongCloud IMKit's io.rong.imkit.manager.AudioPlayManager (SDK not served here): plays one voice
// message at a time over android.media.MediaPlayer and reports start/stop/complete to its listener.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import io.rong.common.RLog;

public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    private MediaPlayer player;
    private Uri playingUri;
    private IAudioPlayListener listener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void startPlay(Context context, final Uri audioUri, IAudioPlayListener playListener) {
        stopPlay();
        listener = playListener;
        playingUri = audioUri;
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    IAudioPlayListener l = listener;
                    Uri uri = playingUri;
                    release();
                    if (l != null) {
                        l.onComplete(uri);
                    }
                }
            });
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, audioUri);
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onStart(audioUri);
            }
        } catch (Exception e) {
            RLog.e("AudioPlayManager", "startPlay", e);
            IAudioPlayListener l = listener;
            release();
            if (l != null) {
                l.onStop(audioUri);
            }
        }
    }

    public void stopPlay() {
        if (player == null) {
            return;
        }
        IAudioPlayListener l = listener;
        Uri uri = playingUri;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (l != null) {
            l.onStop(uri);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        playingUri = null;
        listener = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public Uri getPlayingUri() {
        return playingUri;
    }

    /** True while the phone is in a call (audio mode in-call or in-communication). */
    public boolean isInVOIPMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == AudioManager.MODE_IN_COMMUNICATION || am.getMode() == AudioManager.MODE_IN_CALL);
    }
}
