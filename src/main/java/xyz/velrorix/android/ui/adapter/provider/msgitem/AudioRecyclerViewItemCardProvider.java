/*
 * Binds one voice-message row and keeps it in step with the shared VoicePlayManager. Binding
 * checks whether this message is the one playing: it starts playback itself when the message is
 * flagged to continue, and it wires a tap on the wave view to stop or start audio. Playback
 * callbacks come back through VoiceMessagePlayListener. That listener marks the message listened,
 * saves the status, switches the row's playing layout through setLayout and starts or stops the
 * pulse animator held in the anim field. setLayout and updateVoiceWaveViewColor then pick the
 * wave's fake animation, the visibility of the playing icon and hint, and the colour pair.
 */
package xyz.velrorix.android.ui.adapter.provider.msgitem;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velrorix.lib.toast.ToastUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.manager.IAudioPlayListener;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.VoicePlayManager;
import xyz.velrorix.android.ui.adapter.provider.AbsRecyclerViewItemCardProvider;
import xyz.velrorix.android.ui.adapter.provider.Generator;
import xyz.velrorix.android.ui.widget.VoiceWaveView;

public class AudioRecyclerViewItemCardProvider extends AbsRecyclerViewItemCardProvider<MsgCardDataItem> {

    public static final Generator GENERATOR = new Generator<AudioRecyclerViewItemCardProvider>(
            AudioRecyclerViewItemCardProvider.class, R.layout.velrorix_rc_item_voice_message) {
        @Override
        public AudioRecyclerViewItemCardProvider createProvider(Context context) {
            return new AudioRecyclerViewItemCardProvider(context);
        }
    };
    private ObjectAnimator anim;

    public AudioRecyclerViewItemCardProvider(Context context) {
        super(context);
    }

    @Override
    public void bindData(final BaseViewHolder helper, MsgCardDataItem item) {
        final UIMessage message = item.getMsg();
        final VoiceMessage content = (VoiceMessage) message.getContent();
        // The provider holds one animator field that each bind replaces, so any pulse still
        // running from an earlier bind is cancelled before a new one is built below.
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }

        // continuePlayAudio marks a message queued for automatic playback. Playback starts only
        // when the manager is not already on this URI, so rebinding the same row does not restart
        // its audio.
        if (message.continuePlayAudio) {
            Uri uri = VoicePlayManager.getInstance().getAudioUri();
            if (uri == null || !uri.equals(content.getUri())) {
                final boolean listened = message.getMessage().getReceivedStatus().isListened();
                VoicePlayManager.getInstance().startPlay(mContext, content.getUri(), new VoiceMessagePlayListener(mContext, message, helper, listened));
            }
        } else {
            // Without auto-play, a row whose URI matches the manager's current audio is drawn as
            // playing and registers a fresh listener, so callbacks update this holder.
            Uri uri = VoicePlayManager.getInstance().getAudioUri();
            if (uri != null && uri.equals(content.getUri())) {
                setLayout(mContext, helper, message, true);
                final boolean listened = message.getMessage().getReceivedStatus().isListened();
                VoicePlayManager.getInstance().setPlayListener(new VoiceMessagePlayListener(mContext, message, helper, listened));
            } else {
                setLayout(mContext, helper, message, false);
            }
        }

        helper.addOnLongClickListener(R.id.voice);


        final int duration = content.getDuration();
        VoiceWaveView voice = helper.getView(R.id.voice);
        voice.setPlaymode(true);
        // Pulses the wave between full and half opacity over one second, reversing without end. It
        // starts only in the listener's onStart.
        anim = ObjectAnimator.ofFloat(voice, "alpha", 1f, 0.5f);
        anim.setDuration(1000L);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        // Duration is in seconds and is shown with two apostrophes; for example, 7 gives "7''".
        helper.setText(R.id.time_second, duration + "''");

        voice.setFakeMode(true);
        // setMaxTime takes milliseconds, so a 7-second message becomes 7000.
        voice.setMaxTime(duration * 1000);

        updateVoiceWaveViewColor(mContext, helper, content, message);


        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null) {
                    // Tapping the message that is playing stops it and returns. Tapping any other
                    // message stops the current audio and then falls through to start this one.
                    if (VoicePlayManager.getInstance().isPlaying()) {
                        if (VoicePlayManager.getInstance().getAudioUri().equals(content.getUri())) {
                            VoicePlayManager.getInstance().stopPlay();
                            return;// if click playing, stop and finish!
                        } else {
                            VoicePlayManager.getInstance().stopPlay();
                        }
                    }
                    // Start is refused with a short toast (audio channel busy, try later) only
                    // when the manager reports both a non-normal audio mode and a pending state.
                    if (!VoicePlayManager.getInstance().isNormalAudioMode(mContext) && VoicePlayManager.getInstance().isPending(mContext)) {
                        ToastUtils.makeText(mContext, "声音通道被占用，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final boolean listened = message.getMessage().getReceivedStatus().isListened();
                    VoicePlayManager.getInstance().startPlay(mContext, content.getUri(), new VoiceMessagePlayListener(mContext, message, helper, listened));

                }
            }
        });
    }

    /**
     * Picks the colours by direction first, then by whether listening is in progress, then by the
     * listened flag. Because listening is checked first, a playing message always gets the
     * listening background with a white line, even if it was heard before.
     */
    private void updateVoiceWaveViewColor(Context context, BaseViewHolder helper, VoiceMessage content, UIMessage message) {
        VoiceWaveView voice = helper.getView(R.id.voice);
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            if (message.isListening()) {
                voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_send_listening_bg), context.getResources().getColor(R.color.color_white));
            } else {
                if (message.getReceivedStatus().isListened()) {
                    voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_send_listened_bg), context.getResources().getColor(R.color.velrorix_voice_wave_view_send_listend_line));
                } else {
                    voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_send_unlistened_bg), context.getResources().getColor(R.color.color_white));
                }

            }

        } else {
            if (message.isListening()) {
                voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_received_listening_bg), context.getResources().getColor(R.color.color_white));
            } else {
                if (message.getReceivedStatus().isListened()) {
                    voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_received_listened_bg), context.getResources().getColor(R.color.velrorix_voice_wave_view_recive_listend_line));
                } else {
                    voice.setColors(context.getResources().getColor(R.color.velrorix_voice_wave_view_received_unlistened_bg), context.getResources().getColor(R.color.color_white));
                }
            }
        }
    }


    /**
     * Receives playback callbacks for one message and its holder. It calls the outer setLayout and
     * uses the outer anim, so it acts on whichever animator the latest bind created.
     */
    private class VoiceMessagePlayListener implements IAudioPlayListener {

        private UIMessage message;
        private BaseViewHolder holder;
        private boolean listened;
        private Context context;

        public VoiceMessagePlayListener(Context context, UIMessage message, BaseViewHolder holder, boolean listened) {
            this.context = context;
            this.message = message;
            this.holder = holder;
            this.listened = listened;
        }

        @Override
        public void onStart(Uri audioUri) {
            // Clears the auto-play flag so a later rebind does not start this message again, then
            // marks it as listening and as listened.
            message.continuePlayAudio = false;
            message.setListening(true);
            message.getReceivedStatus().setListened();
            // Saves the listened status through the IM client with no callback, then posts an
            // AudioListenedEvent carrying the underlying message.
            RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), null);
            setLayout(context, holder, message, true);
            EventBus.getDefault().post(new Event.AudioListenedEvent(message.getMessage()));

            if (anim != null) {
                anim.start();
            }
        }

        @Override
        public void onStop(Uri audioUri) {
            // The layout is reset only while the content is still a voice message.
            if (message.getContent() instanceof VoiceMessage) {
                message.setListening(false);
                setLayout(context, holder, message, false);
            }
        }

        @Override
        public void onComplete(Uri audioUri) {
            // The event's continuously flag is read from the rc_play_audio_continuous boolean
            // resource only for a received message still marked listening. The event is posted
            // only when that flag is true, so a subscriber can move on to the next voice message.
            // A missing resource is logged and leaves the flag as obtain() returned it.
            Event.PlayAudioEvent event = Event.PlayAudioEvent.obtain();
            event.messageId = message.getMessageId();
            if (message.isListening() && message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                try {
                    event.continuously = context.getResources().getBoolean(R.bool.rc_play_audio_continuous);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (event.continuously) {
                EventBus.getDefault().post(event);
            }
            // Listening is cleared before setLayout so the colours switch back to the listened or
            // unlistened pair.
            message.setListening(false);
            if (anim != null) {
                anim.cancel();
            }
            setLayout(context, holder, message, false);


        }
    }

    /**
     * With BaseViewHolder.setGone, true makes a view visible and false hides it. So while playing,
     * the icon and hint show and the wave runs its fake animation; otherwise they are hidden and
     * the fake animation stops.
     */
    private void setLayout(Context context, BaseViewHolder helper, UIMessage message, boolean playing) {
        VoiceMessage content = (VoiceMessage) message.getContent();
        VoiceWaveView voiceWaveView = helper.getView(R.id.voice);
        if (playing) {
            voiceWaveView.startFake();
            helper.setGone(R.id.playing_icon, true);
            helper.setGone(R.id.playing_hint, true);

        } else {
            voiceWaveView.stopFake();
            helper.setGone(R.id.playing_icon, false);
            helper.setGone(R.id.playing_hint, false);
            // Alpha is reset because cancelling the pulse animator can leave the wave partly
            // transparent at whatever value it had reached.
            voiceWaveView.setAlpha(1.0f);
        }

        // Colours are refreshed last because callers change the listening flag just before calling
        // setLayout.
        updateVoiceWaveViewColor(context,helper,content,message);
    }
}
