package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

/**
 * 聊天里录制圈圈视频时的预览: 圆形摄像头画面, 外圈是录制进度环.
 * 进度环计满 MAX_TIME 即回调 onAnimEnd(); 上滑取消时整体变淡缩小.
 */
public class RoundVideoPreviewView extends FrameLayout {

    private static final int MAX_TIME = 10 * 1000;

    private FrameLayout cameraContainer;
    private RoundProgressView progressView;

    public RoundVideoPreviewView(Context context) {
        this(context, null);
    }

    public RoundVideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int ringWidth = DensityUtils.dp2px(context, 4);

        cameraContainer = new FrameLayout(context);
        LayoutParams cameraParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cameraParams.setMargins(ringWidth, ringWidth, ringWidth, ringWidth);
        addView(cameraContainer, cameraParams);

        progressView = new RoundProgressView(context);
        progressView.setLineWidth(ringWidth);
        progressView.setRoundLineBgColor(Color.TRANSPARENT);
        progressView.setLineColor(getResources().getColor(R.color.velrorix_color_highlight));
        progressView.setDuration(MAX_TIME);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCameraView(View cameraView) {
        cameraContainer.removeAllViews();
        cameraContainer.addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addAnimListener(RoundProgressView.TransformTimeChangeListener listener) {
        progressView.setTransformTimeChangeListener(listener);
    }

    public void startAnim() {
        progressView.startAnim();
    }

    /**
     * 设置已录制的毫秒数
     */
    public void updateProgress(int time) {
        progressView.updateTime(time);
    }

    public void showCancelView() {
        setAlpha(0.3f);
        setScaleX(0.9f);
        setScaleY(0.9f);
    }

    public void hideCancelView() {
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }

    public void reset() {
        progressView.setTransformTimeChangeListener(null);
        progressView.stopAnim();
        cameraContainer.removeAllViews();
        hideCancelView();
    }
}
