package xyz.velrorix.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import xyz.velrorix.android.util2.DensityUtils;

/**
 * 录制进度圆环: 底环 + 按已录制时间扫过的进度弧.
 * startAnim() 按 duration 计时, 每次刷新回调已录制的毫秒数, 计满时回调 onAnimEnd().
 */
public class RoundProgressView extends View {

    private static final int DEFAULT_DURATION = 10 * 1000;

    private Paint paint;
    private RectF oval = new RectF();
    private int lineColor = Color.parseColor("#0495FF");
    private int roundLineBgColor = Color.parseColor("#CFCFCF");
    private float lineWidth;
    private int duration = DEFAULT_DURATION;
    private long currentTime = 0;
    private ValueAnimator animator;
    private TransformTimeChangeListener transformTimeChangeListener;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        lineWidth = DensityUtils.dp2px(context, 3);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setRoundLineBgColor(int roundLineBgColor) {
        this.roundLineBgColor = roundLineBgColor;
        invalidate();
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTransformTimeChangeListener(TransformTimeChangeListener listener) {
        this.transformTimeChangeListener = listener;
    }

    /**
     * 直接设置已录制时间(毫秒), 不触发回调
     */
    public void updateTime(long time) {
        currentTime = Math.max(0, Math.min(time, duration));
        postInvalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofInt(0, duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int time = (int) animation.getAnimatedValue();
                currentTime = time;
                invalidate();
                if (transformTimeChangeListener != null) {
                    transformTimeChangeListener.onTimeChanged(time);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && transformTimeChangeListener != null) {
                    transformTimeChangeListener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        currentTime = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = lineWidth / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - lineWidth, top + size - lineWidth);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(roundLineBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (duration > 0 && currentTime > 0) {
            paint.setColor(lineColor);
            canvas.drawArc(oval, -90, 360f * currentTime / duration, false, paint);
        }
    }

    public interface TransformTimeChangeListener {
        void onTimeChanged(int time);

        void onAnimEnd();
    }
}
