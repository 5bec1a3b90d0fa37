/*
 * Plays one local audio file at a time through one shared instance, with the audio mode set to
 * in-communication and the speakerphone off. startPlay stops and notifies any earlier playback,
 * takes transient audio focus and prepares a MediaPlayer synchronously. Completion, permanent
 * focus loss, a player error or an exception all end in reset, which releases the player, returns
 * the mode to normal, abandons focus and drops the listener and Uri. The listener gets onStart
 * once playback begins, onComplete when it finishes or focus is lost, and onStop when playback is
 * replaced, stopped or fails to start.
 */
package xyz.velrorix.android.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import io.rong.common.RLog;
import io.rong.imkit.manager.IAudioPlayListener;

import java.io.FileInputStream;

public class VoicePlayManager {

    private AudioManager audioManager;

    private PowerManager powerManager;

    private PowerManager.WakeLock wakeLock;

    /**
     * Created anew on each startPlay and cleared whenever focus is abandoned.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Cleared after a final onComplete or onStop so that later events do not reach it.
     */
    private IAudioPlayListener playListener;

    /**
     * Uri of the current playback; getAudioUri reports Uri.EMPTY while it is null.
     */
    private Uri audioUri;

    private MediaPlayer player;

    private boolean pendingFlag = false;

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which the JVM
     * does once.
     */
    public static VoicePlayManager getInstance() {
        return SingletonHolder.instance;
    }

    public void startPlay(Context context, final Uri urlAudio, IAudioPlayListener listener) {
        if (context == null || urlAudio == null) {
            RLog.e("AudioPlayManager", "startPlay context or audioUri is null.");
            return;
        }

        // The previous playback's listener hears onStop before its state is replaced.
        if (playListener != null && audioUri != null)
            playListener.onStop(audioUri);
        // Releasing the old player and abandoning the old focus first keeps the old focus listener
        // from acting on the new playback.
        resetMediaPlayer();
        if (audioManager != null)
            requestOrAbandonFocus(audioManager, false);

        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                RLog.d("AudioPlayManager", "OnAudioFocusChangeListener " + focusChange);

                // 如果失去焦点，停止播放
                if (audioManager != null) {
                    // Only permanent loss stops playback; transient losses are logged and ignored.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        audioManager.abandonAudioFocus(focusListener);
                        focusListener = null;

                        if (playListener != null) {
                            playListener.onComplete(audioUri);
                            playListener = null;
                        }

                        reset();
                    }
                }
            }
        };

        try {
            // Services come from the application context, so the shared instance holds no caller
            // context.
            powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

            audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // These settings stay on the system AudioManager until clearState puts the mode back
            // to MODE_NORMAL.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            requestOrAbandonFocus(audioManager, true);

            // Stored before prepare so that the callbacks and the catch block can report them.
            playListener = listener;
            audioUri = urlAudio;

            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playListener != null) {
                        playListener.onComplete(audioUri);
                        playListener = null;
                    }
                    reset();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {


                    reset();
                    return true;
                }
            });

            // The Uri's path is opened directly as a local file.
            FileInputStream fis = new FileInputStream(urlAudio.getPath());
            player.setDataSource(fis.getFD());
            // The player keeps what it needs from the descriptor, so the stream can be closed as
            // soon as setDataSource returns.
            fis.close();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the file is ready to play.
            player.prepare();
            player.start();


            if (playListener != null)
                playListener.onStart(audioUri);
        } catch (Exception e) {
            // Any failure from setup to start gives onStop with the requested Uri and clears all
            // state.
            RLog.e("AudioPlayManager", "startPlay", e);
            if (playListener != null) {
                playListener.onStop(urlAudio);
                playListener = null;
            }
            reset();
        }
    }

    public void setPlayListener(IAudioPlayListener listener) {
        playListener = listener;
    }

    public void stopPlay() {
        // Notifies only if a playback was set up, then clears state even when nothing was playing.
        if (playListener != null && audioUri != null) {
            playListener.onStop(audioUri);
        }
        reset();
    }

    /**
     * Player first, then shared state; every path that ends playback goes through here.
     */
    private void reset() {
        resetMediaPlayer();
        clearState();
    }

    private void clearState() {
        // The mode is reset and focus abandoned before the manager reference is dropped, since
        // both need the manager.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            requestOrAbandonFocus(audioManager, false);
        }
        powerManager = null;
        audioManager = null;
        wakeLock = null;
        audioUri = null;
        playListener = null;
    }

    private void resetMediaPlayer() {
        if (player != null) {
            // An IllegalStateException from stop, reset or release is logged and skips the null
            // assignment, leaving player set.
            try {
                player.stop();
                player.reset();
                player.release();
                player = null;
            } catch (IllegalStateException e) {
                RLog.e("AudioPlayManager", "resetMediaPlayer", e);
            }
        }
    }

    public Uri getAudioUri() {
        return audioUri != null ? audioUri : Uri.EMPTY;
    }

    /**
     * Requests focus when hasFocus is true; otherwise abandons it and clears focusListener.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void requestOrAbandonFocus(AudioManager audioManager, boolean hasFocus) {
        if (hasFocus) {
            // GAIN_TRANSIENT asks other audio to yield for a short clip; the result of the request
            // is not checked, so playback goes on either way.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    public boolean isNormalAudioMode(Context context) {
        // Fetches and keeps an AudioManager when none is held; a later clearState sets the field
        // back to null.
        if (audioManager == null)
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        return audioManager != null && audioManager.getMode() == AudioManager.MODE_NORMAL;
    }

    public boolean isPending(Context context) {
        return pendingFlag;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    static class SingletonHolder {
        static VoicePlayManager instance = new VoicePlayManager();
    }
}
