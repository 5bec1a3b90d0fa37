/*
 * Builds a capture control that switches between a normal mode and a circle-video mode, and turns
 * touches on the capture button into photo or video commands for an
 * OnViewCaptureModeChangeListener. A tap on the switch icon flips currentMode, swaps icons and
 * hint texts, and notifies the listener. Pressing the capture button starts a one-second Timer. If
 * the finger is still down when it fires, the button grows and a video start is requested, and the
 * release then stops it; a quicker release in normal mode takes a photo instead. The enable flag
 * gates both paths, and the progress ring is driven from outside through updateProgress,
 * startAnim, stopAnim and addAnimListener.
 */
package xyz.velrorix.android.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 内容：录制的模式切换--普通与圈圈 1、点击切换录制模式的按钮切换按钮图标
 */
public class CaptureModeSwitch extends LinearLayout {

    /**
     * Outer capture button; it gets the touch listener and is the view resized by the grow and
     * shrink steps.
     */
    private RelativeLayout captureBtnContainer;
    private OnViewCaptureModeChangeListener captureModeChangeListener;
    /**
     * Image shown only in circle-video mode; its drawable swaps between the pressed and released
     * looks.
     */
    private ImageView captureInnerImg;
    /**
     * Card inside the capture button whose margins, corner radius and color show the pressed state
     * in normal mode.
     */
    private CardView captureInnerViewContainer;
    private ImageView captureModeSwitchBtn;
    private TextView captureHint;
    /**
     * Ring around the capture button; in circle mode its line color is set transparent.
     */
    private RoundProgressView captureProgress;
    /**
     * Shows the name of the mode a tap on the switch would change to, not the current one.
     */
    private TextView nextModeTv;

    /**
     * Mode codes are plain instance fields; currentMode only ever holds one of these two values
     * and starts in normal mode.
     */
    private int MODE_CAPTURE_NORMAL = 1;
    private int MODE_CAPTURE_SIGHT_VIDEO = 2;
    private int currentMode = MODE_CAPTURE_NORMAL;
    /**
     * Recording limit in milliseconds (6000), handed to the progress ring as its duration.
     */
    private int MAX_TIME = 6 * 1000;
    /**
     * When false, both switch taps and capture touches are ignored; changed from outside through
     * setEnable.
     */
    private boolean enable = true;

    public CaptureModeSwitch(Context context) {
        this(context, null);
    }

    public CaptureModeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so child views and listeners are ready before the view is
        // used.
        init(context);
    }

    private void init(Context context) {
        // Inflates with attachToRoot true so the layout's children become children of this
        // LinearLayout, which lets the findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.velrorix_capture_switch_btns, this, true);
        captureBtnContainer =  findViewById(R.id.capture_view_container);
        captureInnerViewContainer = findViewById(R.id.capture_inner_container);
        captureInnerImg =  findViewById(R.id.capture_common_view);
        captureModeSwitchBtn =  findViewById(R.id.mode_switch);
        captureHint =  findViewById(R.id.capture_hint);
        captureProgress =  findViewById(R.id.capture_progress);
        captureProgress.setRoundLineBgColor(getResources().getColor(R.color.tv_424242));
        captureProgress.setLineColor(getResources().getColor(R.color.velrorix_color_highlight));
        // Ring stroke is 5dp, converted to pixels for the device density.
        captureProgress.setLineWidth(DensityUtils.dp2px(getContext(), 5));
        nextModeTv =  findViewById(R.id.capture_mode_title);
        captureProgress.setDuration(MAX_TIME);

        // Each tap flips the mode and updates the icon, inner image, hint and title, then notifies
        // the listener. Going to circle mode makes the ring line transparent; going back restores
        // the highlight color.
        captureModeSwitchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!enable) {
                    return;
                }
                if (currentMode == MODE_CAPTURE_NORMAL) {
                    currentMode = MODE_CAPTURE_SIGHT_VIDEO;
                    captureModeSwitchBtn.setImageResource(R.mipmap.switch_to_common);
                    captureInnerImg.setVisibility(View.VISIBLE);
                    captureHint.setText("长按录制");
                    nextModeTv.setText("1:1");
                    captureProgress.setLineColor(getResources().getColor(R.color.velrorix_transparent));
                    // The listener is optional; the UI still switches when none is set.
                    if (captureModeChangeListener != null) {
                        captureModeChangeListener.changeToSightMode();
                    }
                } else {
                    currentMode = MODE_CAPTURE_NORMAL;
                    captureModeSwitchBtn.setImageResource(R.mipmap.switch_to_sight);
                    captureInnerImg.setVisibility(View.GONE);
                    captureHint.setText("单击拍照，长按录制");
                    nextModeTv.setText("圈圈视频");
                    captureProgress.setLineColor(getResources().getColor(R.color.velrorix_color_highlight));
                    if (captureModeChangeListener != null) {
                        captureModeChangeListener.changeToCommonMode();
                    }
                }
            }
        });

        // Touch handling is wired only after the views are found, since it attaches to
        // captureBtnContainer.
        initCapureTouchListener();
    }

    public void setCaptureModeChangeListener(OnViewCaptureModeChangeListener captureModeChangeListener) {
        this.captureModeChangeListener = captureModeChangeListener;
    }

    /**
     * 显示普通视频录制的样式
     * */
    private void showCommonRecordingMenuSelected() {
        // Pressed look for normal mode: the margin shrinks from the released 12dp to 10dp and the
        // radius grows from 30dp to 32dp, so the inner card looks larger, and it turns yellow. The
        // existing LayoutParams are changed and set back so the layout is redone.
        RelativeLayout.LayoutParams paramsContSight = (RelativeLayout.LayoutParams) captureInnerViewContainer
                .getLayoutParams();
        int sightInnerMargin = DensityUtils.dp2px(getContext(), 10);
        paramsContSight.setMargins(sightInnerMargin, sightInnerMargin, sightInnerMargin, sightInnerMargin);
        captureInnerViewContainer.setLayoutParams(paramsContSight);
        captureInnerViewContainer.setRadius(DensityUtils.dp2px(getContext(), 32));
        captureInnerViewContainer.setCardBackgroundColor(Color.parseColor("#FFF700"));
    }

    /**
     * 显示开始触摸录制圈圈
     * */
    private void showCircleRecordingMenuSelected() {
        // Circle mode shows the press only by swapping the inner image.
        captureInnerImg.setImageResource(R.mipmap.velrorix_circle_capture_inner_btn);
    }

    /**
     * 显示松开触摸圈圈录制
     * */
    private void showCirleRecordingMenuUnSeleted() {
        captureInnerImg.setImageResource(R.mipmap.velrorix_capture_inner_btn);
    }

    /**
     * 显示松开触摸普通视频录制
     * */
    private void showCommonRecordingMenuUnSeleted() {
        // Undoes showCommonRecordingMenuSelected: 12dp margin, 30dp radius and white background.
        RelativeLayout.LayoutParams paramsContSight = (RelativeLayout.LayoutParams) captureInnerViewContainer
                .getLayoutParams();
        int sightInnerMargin = DensityUtils.dp2px(getContext(), 12);
        paramsContSight.setMargins(sightInnerMargin, sightInnerMargin, sightInnerMargin, sightInnerMargin);
        captureInnerViewContainer.setLayoutParams(paramsContSight);
        captureInnerViewContainer.setRadius(DensityUtils.dp2px(getContext(), 30));
        captureInnerViewContainer.setCardBackgroundColor(getResources().getColor(R.color.color_white));
    }

    // 将view放大
    private void scaleUpRecordMenu() {
        // This is called from the Timer's background thread, so the work is posted to the main
        // looper, because views and ValueAnimator must be used on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Hides the hint, switch and title while recording, so only the grown button
                // remains.
                captureHint.setVisibility(GONE);
                captureModeSwitchBtn.setVisibility(GONE);
                nextModeTv.setVisibility(GONE);
                // Scales the 84dp button to 1.2 times its size over 100 ms, so the final size is
                // 84 × 1.2 = 100.8dp.
                ValueAnimator scaleAnimator01 = ValueAnimator.ofFloat(1f, 1.2f);
                scaleAnimator01.setInterpolator(new LinearInterpolator());
                scaleAnimator01.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captureBtnContainer
                                .getLayoutParams();
                        lp.width = DensityUtils.dp2px(getContext(),
                                84 * (float) animation.getAnimatedValue());
                        lp.height = lp.width;
                        captureBtnContainer.setLayoutParams(lp);
                        // Keeps the inner card round. The radius is half of (width − 20dp), for
                        // example (84 − 20) / 2 = 32dp at the start and (100.8 − 20) / 2 = 40.4dp
                        // at the end, all in pixels.
                        int radius = (lp.width - DensityUtils.dp2px(getContext(), 20)) / 2;
                        captureInnerViewContainer.setRadius(radius);
                    }
                });
                scaleAnimator01.setDuration(100);
                scaleAnimator01.start();
            }
        });
    }

    // 还原
    private void scaleDownRecordMenu() {
        // Resets to the resting 84dp size and 30dp radius and shows the hidden views again. It
        // runs on each press, on release after a hold, and when the ring animation ends.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captureBtnContainer.getLayoutParams();
        lp.width = DensityUtils.dp2px(getContext(), 84);
        lp.height = lp.width;
        captureBtnContainer.setLayoutParams(lp);
        int radius = DensityUtils.dp2px(getContext(), 30);
        captureInnerViewContainer.setRadius(radius);
        captureHint.setVisibility(VISIBLE);
        captureModeSwitchBtn.setVisibility(VISIBLE);
        nextModeTv.setVisibility(VISIBLE);
    }

    /**
     * 录制按键的监听事件
     */
    private void initCapureTouchListener() {
        // Fields of this anonymous listener keep their state between the DOWN and UP events of one
        // press.
        OnTouchListener onTouchListener = new OnTouchListener() {
            private int firstTouchY;
            int lastX, lastY;
            int instance = 0; //记录距离
            double distance = 0; // 向上滑动距离
            Timer timer = null;
            // Set by the timer task once the one-second hold has passed; on release it decides
            // between stopping a recording and taking a photo.
            private boolean isLongClickModule = false; // 是否是长按录制模式

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed when disabled, so the press is not
                // tracked here.
                if (v.getId() != R.id.capture_view_container || !enable) {
                    return false;
                }
                switch (event.getAction()) {

                    // 获取手指第一次接触屏幕
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        firstTouchY = lastY;
                        isLongClickModule = false;
                        // Each press begins from the resting size.
                        scaleDownRecordMenu();
                        if (currentMode == MODE_CAPTURE_NORMAL) {
                            showCommonRecordingMenuSelected(); // 长按 和click 事件
                            // A new Timer is made for each press, and its task runs after 1000 ms
                            // on the Timer's own thread. For example, a release at 400 ms cancels
                            // it first, while a release at 1500 ms finds isLongClickModule already
                            // true.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() { // 长按录制模式
                                    isLongClickModule = true;
                                    scaleUpRecordMenu();
                                    if (captureModeChangeListener != null) {
                                        captureModeChangeListener.doStartCaptureCommonVideo();
                                    }
                                }
                            }, 1000);
                        } else {
                            showCircleRecordingMenuSelected();
                            // Same 1000 ms hold rule, but a held press starts circle video.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() { // 长按录制模式
                                    isLongClickModule = true;
                                    scaleUpRecordMenu();
                                    if (captureModeChangeListener != null) {
                                        captureModeChangeListener.doStartCaptureCircleVideo();
                                    }
                                }
                            }, 1000);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        float eventRawY = event.getRawY();
                        instance = (int) (eventRawY - lastY);
                        distance = eventRawY - firstTouchY;
                        // In normal mode, a hold has already started video, so the release stops
                        // it. Otherwise the pending timer is cancelled and a photo is taken.
                        if (currentMode == MODE_CAPTURE_NORMAL) {
                            showCommonRecordingMenuUnSeleted();
                            if (isLongClickModule) { // 长按录制模式
                                scaleDownRecordMenu();
                                if (captureModeChangeListener != null) {
                                    captureModeChangeListener.doStopCaptureCommonVideo();
                                }
                            } else { // 拍照
                                // Cancelling before doCapturePic keeps the hold task from also
                                // starting a video after the photo.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (captureModeChangeListener != null) {
                                    captureModeChangeListener.doCapturePic();
                                }
                            }

                        } else {
                            // In circle mode the stop callback is sent on every release, whether
                            // or not the hold task ran, and any pending timer is cancelled.
                            showCirleRecordingMenuUnSeleted();
                            scaleDownRecordMenu();
                            if (captureModeChangeListener != null) {
                                captureModeChangeListener.doStopCaptureCircleVideo();
                            }

                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        break;
                }
                // Consuming the DOWN keeps MOVE and UP events coming to this listener for the rest
                // of the gesture.
                return true;
            }
        };
        captureBtnContainer.setOnTouchListener(onTouchListener);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * True only in circle-video mode.
     */
    public boolean isCircleVideoMode() {
        return currentMode == MODE_CAPTURE_SIGHT_VIDEO;
    }

    /**
     * Passes the time straight to the progress ring.
     */
    public void updateProgress(long time) {
        captureProgress.updateTime(time);
    }

    /**
     * The ring animation is started and stopped from outside; this view only forwards the calls.
     */
    public void startAnim() {
        captureProgress.startAnim();
    }

    public void stopAnim() {
        captureProgress.stopAnim();
    }

    /**
     * Wraps the caller's listener so the button shrinks back when the ring animation ends, before
     * the caller is told. A null listener is allowed, and then only the shrink happens.
     */
    public void addAnimListener(final RoundProgressView.TransformTimeChangeListener listener) {
        captureProgress.setTransformTimeChangeListener(new RoundProgressView.TransformTimeChangeListener() {
            @Override
            public void onTimeChanged(int currentMillis) {
                if (listener != null) {
                    listener.onTimeChanged(currentMillis);
                }
            }

            @Override
            public void onAnimEnd() {
                scaleDownRecordMenu();
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
    }

    /**
     * 内容：录制时点击左边的按钮切换成普通模式或者圈圈视频模式的点击事件接口
     */
    public interface OnViewCaptureModeChangeListener {

        // 切换到普通模式
        void changeToCommonMode();

        // 切换到圈圈视频模式
        void changeToSightMode();

        // 拍照
        void doCapturePic();

        // 开始录制普通视频
        void doStartCaptureCommonVideo();

        // 结束录制普通视频
        void doStopCaptureCommonVideo();

        // 开始录制小视频
        void doStartCaptureCircleVideo();

        // 结束录制小视频
        void doStopCaptureCircleVideo();
    }
}
