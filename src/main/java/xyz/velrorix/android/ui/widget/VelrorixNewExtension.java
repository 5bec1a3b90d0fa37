/*
 * Drives a chat input bar. It offers a text box with an emoji panel, press-and-hold voice and
 * video recording buttons, an image picker button and a call button, and hands finished messages
 * to an OnExtentionEventCallBack. Callers chain bind for the bar's views, bindPreviewView for the
 * recording overlay, bindContext for the weakly held activity, setUserInfo for the typing-status
 * target and bindKeyboard. Most handlers call weakactivity.get() and use the overlay views, so
 * those calls must come before the first touch. Holding a record button for 700 ms starts
 * recording, sliding more than 40 px upward cancels it, and releasing otherwise stops and delivers
 * the file, while selectMenu keeps the toolbar highlight in step with the active panel or
 * recorder.
 */
package xyz.velrorix.android.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.velrorix.lib.toast.ToastUtils;
import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import xyz.velrorix.android.R;
import xyz.velrorix.android.camera.CameraRecordCallback;
import xyz.velrorix.android.camera.CameraRecorder;
import xyz.velrorix.android.camera.CameraRecorderBuilder;
import xyz.velrorix.android.camera.CameraFacing;
import xyz.velrorix.android.engine.GlideImageEngine;
import xyz.velrorix.android.util2.StringUtils;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.StorageUtils;
import xyz.velrorix.android.util2.LogUtils;
import xyz.velrorix.android.ui.emoji.EmojiTab;
import xyz.velrorix.android.ui.emoji.IEmojiItemClickListener;
import xyz.velrorix.android.ui.tools.VelroRixAudioRecordManager;

/**
 * Implements the wave view's status listener so VoiceWaveView can end a voice recording itself
 * through onVoiceRecordComplete.
 */
public class VelrorixNewExtension implements VoiceWaveView.VoiceRecordStatusListener {

    /**
     * Toolbar positions passed to selectMenu; MENU_NULL equals none of the five button positions,
     * so passing it clears every highlight.
     */
    public static final int MENU_NULL = -1;
    public static final int MENU_IMG = 0;
    public static final int MENU_VOICE = 1;
    public static final int MENU_VIDEO = 2;
    public static final int MENU_LIVE = 3;
    public static final int MENU_EMOJI = 4;
    /**
     * Request code given to Matisse.forResult; the picked items come back to the activity's
     * onActivityResult under this code.
     */
    public static final int REQUEST_CODE_CHOOSE_PIC = 1;

    private static final String TAG = VelrorixNewExtension.class.getName();
    /**
     * Path returned by the audio manager when a voice recording starts; it is set back to null
     * after every stop or cancel, so a second stop finds nothing to send.
     */
    private String voiceFilePath;
    /**
     * Built fresh for each clip in showVideoViewAndRecordVideo and read again in onRecordComplete
     * when the clip is delivered.
     */
    private String videoFilePath;
    /**
     * Set by stopRecordVideo before the camera is released so that onRecordComplete can drop a
     * cancelled clip; reset to false when a new clip starts.
     */
    private boolean isCancelRecordVideo = false;
    /**
     * Status string passed to sendTypingStatus on every text change and at the start of each voice
     * or video recording.
     */
    public static final String TYPE_STATUS_TYPING_CONTENT = "typing";

    private View rootView;
    private View previewView;
    /**
     * Set by bindContext and held weakly so this object does not keep the activity alive; nearly
     * every handler calls get() on it.
     */
    WeakReference<Activity> weakactivity;

    /** 实时语音录制预览容器 **/
    private RelativeLayout rlRealTimeVoiceContainer;
    /** 实时视频录制预览容器 **/
    private RelativeLayout rlRealTimeVideoContainer;

    /** 语音删除提示 */
    private TextView tvVoiceDelHint;

    /**
     * Hint under the video preview whose colour and text switch between the send and cancel
     * states, mirroring tvVoiceDelHint.
     */
    private TextView tvVideoDelHint;

    /**
     * Created and prepared in setUpCamera for each held press and set to null in releaseCamera, so
     * at most one recorder is held at a time.
     */
    private CameraRecorder cameraRecorder;
    /**
     * GL surface rebuilt for each recording and added into videoPreviewView; nulled again in
     * releaseCamera.
     */
    private SampleGLView sampleGLView;
    private RoundVideoPreviewView videoPreviewView;
    private VoiceWaveView voiceWaveView;

    /**
     * Camera capture size 1280x720, which the builder records into a 640x640 output clip; the
     * values are passed in setUpCamera.
     */
    protected int cameraWidth = 1280;
    protected int cameraHeight = 720;
    protected int videoWidth = 640;
    protected int videoHeight = 640;

    /**
     * Target and conversation type for every sendTypingStatus call here; set only by setUserInfo.
     */
    private String targetId;
    private Conversation.ConversationType conversationType;

    /**
     * Panel that KeyboardUtil and KPSwitchConflictUtil resize and switch against the soft
     * keyboard.
     */
    KPSwitchPanelLinearLayout panelLinearLayout;
    LinearLayout emojiContainer;
    private LinearLayout emojiMenuContainer;
    EditText editText;
    EmojiTab emojiTab;

    /**
     * Source-only marker on selectMenu's parameter; it lists no allowed values, so the compiler
     * does not restrict what callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ENUM_MENU_POS {
    }

    /**
     * Receiver of every outgoing message and UI request; each use checks for null, so events are
     * silently dropped while it is unset.
     */
    private OnExtentionEventCallBack callBack;

    /**
     * Stores the root and wires all bar listeners at once; returns this so the other bind calls
     * can be chained.
     */
    public VelrorixNewExtension bind(View rootView) {
        this.rootView = rootView;
        initMenus();
        return this;
    }

    /**
     * Starts the overlay at its 20 px size, then looks up the preview children. It registers the
     * voice and video touch listeners again, replacing the ones set in bind with fresh instances
     * whose gesture fields start at zero. It needs bind to have run first, because those listeners
     * are attached to views under rootView.
     */
    public void bindPreviewView(View previewView) {
        this.previewView = previewView;
        showSamllLayout();
        rlRealTimeVoiceContainer =
                previewView.findViewById(R.id.real_time_layout_voice);
        rlRealTimeVideoContainer =
                previewView.findViewById(R.id.real_time_layout_video);
        tvVoiceDelHint = previewView.findViewById(R.id.voice_del_hint);
        tvVideoDelHint = previewView.findViewById(R.id.video_del_hint);
        videoPreviewView = previewView.findViewById(R.id.preview_surface_view);
        voiceWaveView = previewView.findViewById(R.id.voice_record_preview);
        initVideoRecordMenu();
        initVoiceRecordMenu();
    }

    /**
     * Wrapped in a WeakReference; once the activity is collected, get() returns null.
     */
    public void bindContext(Activity activity) {
        this.weakactivity = new WeakReference<Activity>(activity);
    }

    /**
     * 用户信息设置
     */
    public void setUserInfo(Conversation.ConversationType mType, String id){
        // Both values are read by every sendTypingStatus call, so typing notices sent before this
        // call use the initial null fields.
        this.targetId = id;
        this.conversationType = mType;
    }
    /**
     * 初始化菜单
     */
    private void initMenus() {

        // All four views are required under rootView; the listeners below dereference them
        // directly.
        panelLinearLayout = rootView.findViewById(R.id.panel_root);
        emojiContainer = rootView.findViewById(R.id.emoji_container);
        emojiMenuContainer = rootView.findViewById(R.id.emoji_menu_layout);
        editText = rootView.findViewById(R.id.velrorix_edit_text);

        // Returns false for every action, leaving the key unhandled; the listener registered
        // further down replaces this one, because a TextView keeps only one editor-action
        // listener.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // onTextChanged records where the latest insertion began and how many characters it added,
        // so afterTextChanged can inspect only the newly inserted text.
        editText.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }
            @Override
            public void afterTextChanged(Editable s) {

                // Example: inserting a two-char emoji at offset 5 gives start 5 and count 2, so
                // input holds chars 5 to 6; a pure deletion has count 0 and yields an empty
                // string.
                String input = s.subSequence(this.start, this.start + this.count).toString();

                if(AndroidEmoji.isEmoji(input)){
                    // The watcher detaches itself before setText, because setText would otherwise
                    // call afterTextChanged again and repeat the conversion.
                    editText.removeTextChangedListener(this);
                    String afterAndroidEmojiReplace = AndroidEmoji.replaceEmojiWithText(s.toString());

                    // The whole text is round-tripped through replaceEmojiWithText and ensure,
                    // then set as spannable so the emoji spans survive; setText also resets the
                    // cursor, which is why the selection is moved afterwards.
                    editText.setText(AndroidEmoji.ensure(afterAndroidEmojiReplace), TextView.BufferType.SPANNABLE);
                    editText.setSelection(editText.getText().length()); //设置光标显示到EditText的结尾
                    editText.addTextChangedListener(this);
                }
                // Runs after every change, including the setText("") that clears the box after a
                // send, so a typing notice is sent then as well.
                RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, TYPE_STATUS_TYPING_CONTENT);
            }
        });

        // emoji
        emojiTab = new EmojiTab();
        // The emoji grid is built once and added into emojiContainer; clicks come back through the
        // listener below.
        View emojiView = emojiTab.initView(rootView.getContext());
        emojiContainer.addView(emojiView);
        emojiTab.setOnItemClickListener(new IEmojiItemClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                // Inserts at the selection start; with a selected range the chosen text stays and
                // the emoji goes in front of it.
                int start = editText.getSelectionStart();
                editText.getText().insert(start, emoji);
            }

            @Override
            public void onDeleteClick() {
                // Sends a backspace key-down to the EditText so deletion follows the same path as
                // the keyboard's delete key; no key-up event is sent.
                KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.dispatchKeyEvent(key);
            }
        });
        // Sends on the IME send action or on any event carrying KEYCODE_ENTER; returning true
        // consumes the action so the editor does not apply its default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Empty text and whitespace-only text (after StringUtils.trim) return false,
                    // leaving the key to the editor and sending nothing.
                    if (TextUtils.isEmpty(editText.getText())) return false;
                    if (TextUtils.isEmpty(StringUtils.trim(editText.getText().toString())))
                        return false;
                    // The text is read before setText("") empties the field; the callback then
                    // receives the untrimmed string.
                    String textMsg = editText.getText().toString();
                    editText.setText("");
                    if (callBack != null) {
                        callBack.onTxtMessageSend(textMsg);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        rootView.findViewById(R.id.emoji_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button checks only for empty text, unlike the editor-action path, which
                // also rejects whitespace-only input.
                if (TextUtils.isEmpty(editText.getText())) return;
                String textMsg = editText.getText().toString();
                editText.setText("");
                if (callBack != null) {
                    callBack.onTxtMessageSend(textMsg);
                }
            }
        });

        // These initialisers only touch rootView, so they can run before the preview overlay and
        // activity are bound.
        initVoiceRecordMenu();
        initVideoRecordMenu();
        initPicPickerMenu();
        initRTCMenu();
    }

    //region  语音消息录制


    public void initVoiceRecordMenu() {
        // Gesture state lives in the anonymous listener's fields and is reset on each ACTION_DOWN,
        // so one press never carries values from the previous press.
        rootView.findViewById(R.id.voice_menu_layout).setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int firstTouchY = 0;
            int instance = 0;
            double distance = 0.00;
            // One-shot timer per press; its 700 ms task marks the press as long and starts
            // recording, and a release before then cancels it.
            Timer timer = null;
            boolean isLongClickModule = false;

            public boolean onTouch(View v, final MotionEvent event) {
                // While a call session has started, every touch shows a toast and returns false,
                // leaving the event unconsumed so no recording can begin.
                RongCallSession session = RongCallClient.getInstance().getCallSession();
                if (session != null && session.getStartTime() > 0) {
                    ToastUtils.makeText(weakactivity.get(), "正在通话中，功能暂不可用。", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (v.getId() == R.id.voice_menu_layout) {
                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                            lastY = (int) event.getRawY();
                            firstTouchY = lastY;
                            isLongClickModule = false;
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Set on the timer thread; the recording itself is posted to
                                    // the UI thread because startRecordVoice changes views.
                                    isLongClickModule = true;
                                    weakactivity.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startRecordVoice();
                                        }
                                    });
                                }
                            }, 700);
                            break;
                        case MotionEvent.ACTION_UP:
                            float y = event.getRawY();
                            instance = (int) (y - lastY);
                            // Distance is measured from the first touch, not from the previous
                            // event; example: down at Y 1000 and up at 950 gives -50, which is
                            // above 40 in size, so the clip is cancelled; up at 980 gives -20, so
                            // it is stopped and sent.
                            distance = y - firstTouchY;
                            if (isLongClickModule) {
                                if (distance < 0 && Math.abs(distance) > 40) {
                                    cancelRecorVoice();
                                } else {
                                    stopRecordVoice();
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            } else {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                ToastUtils.makeText(weakactivity.get(), "长按说话，录制语音").show();
                            }
                            LogUtils.debug(TAG, "========关闭");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // 手势被系统取消：停掉计时，已开始的录音作废
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // Only a recording whose timer already fired is discarded; a short
                            // press that is cancelled has nothing to stop.
                            if (isLongClickModule) {
                                cancelRecorVoice();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveY = event.getRawY();
                            instance = (int) (moveY - lastY);
                            distance = moveY - firstTouchY;
                            // Moving only switches the cancel or send hint using the same 40 px
                            // upward rule; the decision is taken on release.
                            if (distance < 0 && Math.abs(distance) > 40) {
                                showVoiceCancelView();
                            } else {
                                showVoiceSendView();
                            }
                            lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                            lastY = (int) event.getRawY();
                            break;
                    }
                    // Consuming every event keeps the rest of the gesture coming to this listener.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 开始录制视频
     */
    private void setUpCamera() {
        // Called from the video timer thread, so the whole setup is posted to the UI thread. It
        // builds a new GL view, then a recorder wired to it, prepares that recorder and starts the
        // clip.
        weakactivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sampleGLView = null;
                sampleGLView = new SampleGLView(weakactivity.get());
                videoPreviewView.addCameraView(sampleGLView);
                System.out.println(sampleGLView+"=1====");
                //初始化 CameraRecorder
                CameraRecorderBuilder builder = new CameraRecorderBuilder(weakactivity.get(), sampleGLView)
                        .setCallback(new CameraRecordCallback() {
                            @Override
                            public void onCameraThreadFinish() {
                            }

                            @Override
                            public void onError(Exception e) {
                                // Recorder errors are only logged; the UI is not reset here.
                                Log.e("CameraRecorder", e.toString());
                            }

                            @Override
                            public void onGetFlashSupport(boolean support) {

                            }

                            @Override
                            public void onRecordStart() {
                                // The callback may arrive off the UI thread, so the progress
                                // animation is started through runOnUiThread.
                                weakactivity.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoPreviewView.addAnimListener(new RoundProgressView.TransformTimeChangeListener() {
                                            @Override
                                            public void onTimeChanged(int time) {

                                            }

                                            @Override
                                            public void onAnimEnd() {
                                                // When the progress animation finishes, the clip is
                                                // stopped as a normal send, which caps how long a
                                                // held press can record.
                                                stopRecordVideo(false);
                                            }
                                        });

                                        videoPreviewView.startAnim();

                                    }
                                });

                            }

                            @Override
                            public void onRecordComplete() {
                                // A cancelled clip is dropped here because stopRecordVideo set the
                                // flag before releaseCamera stopped the recording.
                                if (isCancelRecordVideo) return;
                                hideAllRecordViews();
                                if (callBack != null) {
                                    // isRecord is true for clips captured through this
                                    // press-and-hold path.
                                    callBack.onSendVideoMsg(videoFilePath, true);
                                }
                            }
                        }).setVideoSize(videoWidth, videoHeight)
                                .setCameraSize(cameraWidth, cameraHeight)
                                .setFacing(CameraFacing.FRONT);

                // prepare must come before startRecordVideo, which calls startRecording on this
                // same recorder.
                cameraRecorder = builder.build();
                cameraRecorder.prepare();
                startRecordVideo();//开始录制
            }
        });

    }

    /**
     * 开始录音
     */
    private void startRecordVoice() {
        // With permission already granted, it opens the voice overlay, starts the audio manager
        // and stores the file path. Otherwise it only requests the permission: onGranted does
        // nothing, so the user has to press again, while onDenied resets the overlay and shows a
        // toast.
        if (PermissionManager.checkPermissions(weakactivity.get(), Manifest.permission.RECORD_AUDIO)) {
            showVoiceView();
            showVoiceSendView();
            // init is called before each startRecord, whose returned path is what stopRecordVoice
            // later sends.
            VelroRixAudioRecordManager.getInstance().init();
            voiceFilePath = VelroRixAudioRecordManager.getInstance().startRecord();
            RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, TYPE_STATUS_TYPING_CONTENT);
        } else {
            PermissionManager.requestPermissions(weakactivity.get(), new PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {

                }

                @Override
                public void onDenied(List<String> permissions) {
                    hideAllRecordViews();
                    ToastUtils.makeText(weakactivity.get(), "需要授权录音权限才可使用").show();
                }
            }, Manifest.permission.RECORD_AUDIO);
        }
    }


    /**
     * 显示语音取消界面
     */
    private void showVoiceCancelView() {
        // Switches the hint to its confirm-cancel colour and text and shows the wave view's cancel
        // state.
        tvVoiceDelHint.setTextColor(weakactivity.get().getResources().getColor(R.color.velrorix_cancel_hint_sure));
        tvVoiceDelHint.setText(weakactivity.get().getResources().getText(R.string.slide_cancel_hint_sure));
        if (voiceWaveView != null) {
            voiceWaveView.showCancelView();
        }
    }

    /**
     * 显示语音发送界面
     */
    private void showVoiceSendView() {
        // Restores the normal hint colour and text and hides the wave view's cancel state.
        tvVoiceDelHint.setTextColor(weakactivity.get().getResources().getColor(R.color.velrorix_cancel_hint));
        tvVoiceDelHint.setText(weakactivity.get().getResources().getText(R.string.slide_cancel_hint));
        if (voiceWaveView != null) {
            voiceWaveView.hideCancelView();
        }
    }


    /**
     * 停止语音录制
     */
    private void stopRecordVoice() {
        // The UI is hidden first, then stopRecord returns the duration. The existing note gives
        // this in milliseconds: for example, 250 discards the clip and 1200 sends it with the
        // path.
        hideVoiceView();
        int duration = VelroRixAudioRecordManager.getInstance().stopRecord();
        // A null path means recording never started or was already handled; for example, after
        // onVoiceRecordComplete has sent the clip, the later finger release lands here and sends
        // nothing twice.
        if (TextUtils.isEmpty(voiceFilePath)) return;
        File file = new File(voiceFilePath);
        // If the file is missing nothing is sent, but the path is still cleared below.
        if (file.exists()) {
            if (duration < 300) {//录制时间小于300毫秒时不发送
                voiceFilePath = null;
                return;
            }
            if (callBack != null) {//此时，可以发送了啊
                callBack.onSendVoiceMsg(duration, voiceFilePath);
            }
        }
        voiceFilePath = null;
    }

    /**
     * 隐藏语音界面
     */
    private void hideVoiceView() {
        // Shrinks the overlay, stops the wave animation and clears every toolbar highlight.
        hideAllRecordViews();
        voiceWaveView.stopRecord();
        selectMenu(MENU_NULL);
    }

    //调出语音录制面板
    private void showVoiceView() {
        // Enlarges the overlay, highlights voice, shows the voice container, registers for wave
        // completion, hides the video preview and starts the wave animation, in that order.
        showNormalLayout();
        selectMenu(MENU_VOICE);
        rlRealTimeVoiceContainer.setVisibility(View.VISIBLE);
        voiceWaveView.setVoiceRecordStatusListener(this);
        hideVideoPreviewView();
        voiceWaveView.startRecord();
        tvVoiceDelHint.setVisibility(View.VISIBLE);
    }

    /**
     * 取消当前的录制语音
     */
    private void cancelRecorVoice() {
        // The path is cleared before anything else so no later stop can send the discarded clip.
        voiceFilePath = null;
        hideVoiceView();
        VelroRixAudioRecordManager.getInstance().cancelRecord();
    }

    //endregion

    //region 视频录制

    private void stopRecordVideo(boolean isCancel) {
        // The flag is set before releaseCamera stops the recorder, so onRecordComplete can tell a
        // cancel from a send.
        hideVideoView();
        videoPreviewView.updateProgress(0);
        isCancelRecordVideo = isCancel;
        releaseCamera();
    }

    private void releaseCamera() {
        // Pauses the GL view, then stops, releases and drops the recorder, then resets the
        // preview. Each step checks for null, so calling it again after a release does nothing.
        if (sampleGLView != null) {
            sampleGLView.onPause();
        }

        if (cameraRecorder != null) {
            cameraRecorder.stopRecording();
            cameraRecorder.release();
            cameraRecorder = null;
        }

        if (sampleGLView != null) {
            videoPreviewView.reset();
            sampleGLView = null;
        }

    }

    private void hideVideoView() {
        // Clears the toolbar highlight and shrinks or hides every recording view.
        selectMenu(MENU_NULL);
        hideAllRecordViews();
    }

    /**
     * 初始化视频录制菜单
     */
    public void initVideoRecordMenu() {
        // Works like the voice listener, except that the 700 ms task calls setUpCamera directly,
        // which posts its work to the UI thread, and a short tap opens the camera activity through
        // the callback.
        rootView.findViewById(R.id.video_menu_layout).setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int firstTouchY = 0;
            int instance = 0;
            double distance = 0.00;
            Timer timer = null;
            private boolean isLongClickModule = false;

            public boolean onTouch(View v, MotionEvent event) {
                RongCallSession session = RongCallClient.getInstance().getCallSession();
                if (session != null && session.getStartTime() > 0) {
                    ToastUtils.makeText(weakactivity.get(), "正在通话中，功能暂不可用。", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (v.getId() == R.id.video_menu_layout) {
                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                            lastY = (int) event.getRawY();
                            firstTouchY = lastY;
                            isLongClickModule = false;
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    isLongClickModule = true;
                                   setUpCamera();
                                }
                            }, 700);
                            break;
                        case MotionEvent.ACTION_UP:
                            float y = event.getRawY();
                            instance = (int) (y - lastY);
                            distance = y - firstTouchY;
                            if (isLongClickModule) {
                                // A slide of more than 40 px upward stops with isCancel true so
                                // the clip is discarded; any other long-press release sends it.
                                if (distance < 0 && Math.abs(distance) > 40) {
                                    stopRecordVideo(true);
                                } else {
                                    stopRecordVideo(false);
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            } else {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                // Released before 700 ms: no camera was opened, so the tap is
                                // handed to the host as a request for the full camera screen.
                                if (callBack != null) {
                                    callBack.openCameraActivity();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // 手势被系统取消：停掉计时，已打开的相机释放，录像作废
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // A camera opened by an earlier long press is released and its clip
                            // dropped; a short press has nothing to release.
                            if (isLongClickModule) {
                                stopRecordVideo(true);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveY = event.getRawY();
                            instance = (int) (moveY - lastY);
                            distance = moveY - firstTouchY;
                            // Movement only toggles the cancel or record hint; the recording keeps
                            // running until release.
                            if (distance < 0 && Math.abs(distance) > 40) {
                                showVideoCancelView();
                            } else {
                                showVideoRecordView();
                            }
                            lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                            lastY = (int) event.getRawY();
                            break;

                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示录制视频取消界面
     */
    private void showVideoCancelView() {
        // Switches the video hint to its confirm-cancel colour and text and shows the preview's
        // cancel state.
        tvVideoDelHint.setTextColor(weakactivity.get().getResources().getColor(R.color.velrorix_cancel_hint_sure));
        tvVideoDelHint.setText(weakactivity.get().getResources().getText(R.string.slide_cancel_hint_sure));
        if (videoPreviewView != null) {
            videoPreviewView.showCancelView();
        }
    }
    //endregion


    public void initRTCMenu() {
        // Same active-call rule as the record buttons; otherwise the host is asked to show its
        // call menu.
        rootView.findViewById(R.id.rtc_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongCallSession session = RongCallClient.getInstance().getCallSession();

                if (session != null && session.getStartTime() > 0) {
                    ToastUtils.makeText(weakactivity.get(), "正在通话中，功能暂不可用。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (callBack != null) {
                    callBack.onShowRtcMenu();
                }
            }
        });
    }

    //图片选择
    private void initPicPickerMenu() {
        rootView.findViewById(R.id.pic_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for read-storage permission on every tap. When granted, it opens Matisse
                // with up to 9 numbered items of the listed image types or MP4, with capture off
                // and Glide as the image engine.
                PermissionManager.requestPermissions(rootView.getContext(), new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        // If the activity has been collected, the picker is not opened.
                        if(weakactivity.get() == null) {
                            return;
                        }
                        Matisse.from(weakactivity.get())
                                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP, MimeType.WEBP, MimeType.MP4))
                                .countable(true)
                                .capture(false)
                                .maxSelectable(9)
                                .addFilter(new Filter() {
                                    @Override
                                    protected Set<MimeType> constraintTypes() {
                                        return null;
                                    }

                                    @Override
                                    public IncapableCause filter(Context context, Item item) {
                                        return null;
                                    }
                                })
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(new GlideImageEngine())
                                .forResult(REQUEST_CODE_CHOOSE_PIC);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
    }


    public void bindKeyboard(final KeyboardUtil.OnKeyboardShowingListener listener) {
        // Requires bindContext and bind to have run. Keyboard visibility is forwarded to the
        // caller's listener, and a showing keyboard clears the toolbar highlight.
        KeyboardUtil.attach(weakactivity.get(), panelLinearLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (listener != null) {
                    listener.onKeyboardShowing(isShowing);
                }
                if (isShowing) {
                    selectMenu(MENU_NULL);
                }

            }
        });

        // Tapping the emoji toolbar item switches between the panel and the keyboard; the EditText
        // loses focus while the panel is open and regains it when switching back.
        KPSwitchConflictUtil.attach(panelLinearLayout, emojiMenuContainer, editText,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(View v, boolean switchToPanel) {
                        if (switchToPanel) {
                            selectMenu(MENU_EMOJI);
                            editText.clearFocus();
                        } else {
                            selectMenu(MENU_NULL);
                            editText.requestFocus();
                        }
                        if (callBack != null) {
                            // After either switch the host is asked to scroll its message list to
                            // the end.
                            callBack.onScrollToBottom();
                        }
                    }
                });
    }

    public View getPanelLinearLayout() {
        return panelLinearLayout;
    }

    @Override
    public void onVoiceRecordComplete() {
        // Shares the release path; because stopRecordVoice clears voiceFilePath, the finger
        // release that follows finds no path and sends nothing more.
        stopRecordVoice();
    }

    public void collapseExtension() {
        // Clears the highlight, then hides both the emoji panel and the soft keyboard.
        selectMenu(MENU_NULL);
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelLinearLayout);
    }

    public void destroyCamera() {
        // Teardown entry for the host; any exception raised while releasing is printed and
        // swallowed.
        try {
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button is selected only when its constant matches; example: MENU_VOICE (1) selects
     * voice_btn and deselects the other four.
     */
    public void selectMenu(@ENUM_MENU_POS int menuPos) {
        rootView.findViewById(R.id.img_btn).setSelected(menuPos == MENU_IMG);
        rootView.findViewById(R.id.voice_btn).setSelected(menuPos == MENU_VOICE);
        rootView.findViewById(R.id.video_btn).setSelected(menuPos == MENU_VIDEO);
        rootView.findViewById(R.id.live_btn).setSelected(menuPos == MENU_LIVE);
        rootView.findViewById(R.id.emoji_btn).setSelected(menuPos == MENU_EMOJI);
    }

    public void setCallBack(OnExtentionEventCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Events the bar raises to its host; onSendVideoMsg is called here only from the recorder
     * callback, with isRecord true.
     */
    public interface OnExtentionEventCallBack {
        void onShowRtcMenu();

        void onTxtMessageSend(String txt);

        void onSendVoiceMsg(int duration, String voiceFilePath);

        void onSendVideoMsg(String videoFilePath, boolean isRecord);

        void onScrollToBottom();

        void openCameraActivity();
    }

    /**
     * 开始录制视频
     */
    private void startRecordVideo() {
        // Runs on the UI thread right after prepare. With camera and audio granted it starts the
        // clip and sends a typing notice. Otherwise it requests camera, storage and audio:
        // onGranted does nothing, so the user has to hold again, and onDenied only resets the
        // overlay.
        if (PermissionManager.checkPermissions(weakactivity.get(), Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
            showVideoViewAndRecordVideo();
            RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, TYPE_STATUS_TYPING_CONTENT);
        } else {
            PermissionManager.requestPermissions(weakactivity.get(), new PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {

                }

                @Override
                public void onDenied(List<String> permissions) {
                    hideAllRecordViews();
                    ToastUtils.makeText(weakactivity.get(), "需要授权摄像头和麦克风权限才可使用").show();
                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
    }

    //显示视频录制面板并开始录制
    private void showVideoViewAndRecordVideo() {
        showNormalLayout();
        showVideoRecordView();
        // The flag is reset before startRecording so this clip's completion is delivered rather
        // than treated as a leftover cancel.
        isCancelRecordVideo = false;
        selectMenu(MENU_VIDEO);
        rlRealTimeVoiceContainer.setVisibility(View.GONE);
        tvVideoDelHint.setVisibility(View.VISIBLE);
        // The preview container is revealed 500 ms later by showVideoPreviewView, not immediately.
        showVideoPreviewView();
        // The name is the video cache directory, a slash, the current epoch milliseconds and
        // ".mp4", so each clip started in a different millisecond gets its own file.
        videoFilePath = StorageUtils.getVideoCacheDir(weakactivity.get()) + "/" + System.currentTimeMillis()+".mp4";
        cameraRecorder.startRecording(videoFilePath);
    }

    /**
     * 显示视频录制界面
     */
    private void showVideoRecordView() {
        // Restores the normal video hint colour and text and hides the preview's cancel state.
        tvVideoDelHint.setTextColor(weakactivity.get().getResources().getColor(R.color.velrorix_cancel_hint));
        tvVideoDelHint.setText(weakactivity.get().getResources().getText(R.string.slide_cancel_hint));
        if (videoPreviewView != null) {
            videoPreviewView.hideCancelView();
        }
    }


    private void hideAllRecordViews() {
        // Shrinks the overlay, hides the voice container when it has been bound, and makes the
        // video preview transparent.
        showSamllLayout();
        if(rlRealTimeVoiceContainer != null) {
            rlRealTimeVoiceContainer.setVisibility(View.GONE);
        }
        hideVideoPreviewView();
    }

    /**
     * 隐藏实时视频预览View
     */
    private void hideVideoPreviewView() {
        // Hidden by alpha only; the container's visibility is left unchanged.
        rlRealTimeVideoContainer.setAlpha(0f);
    }

    private void showVideoPreviewView() {
        // The Handler uses the calling thread's looper; here that is the UI thread, because the
        // caller runs inside setUpCamera's posted runnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlRealTimeVideoContainer.setAlpha(1f);
            }
        }, 500);
    }

    private void showNormalLayout() {
        // The cast requires the preview's parent to be a RelativeLayout; the overlay becomes a 200
        // dp square centred horizontally.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(previewView.getContext(), 200);
        layoutParams.height = DensityUtils.dp2px(previewView.getContext(), 200);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewView.setLayoutParams(layoutParams);
    }

    private void showSamllLayout() {
        // Sets 20 by 20 raw pixels, not dp, keeping the overlay tiny while it still stays in the
        // layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        layoutParams.width = 20;
        layoutParams.height = 20;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewView.setLayoutParams(layoutParams);
    }
}
