/*
 * A SurfaceView that paints a circular progress ring for recording: a background full circle with
 * a coloured arc over it that sweeps clockwise from the top. startRecord runs CircleBarAnim over
 * maxTime ms with linear interpolation. Each frame sets sweepAngle to the elapsed fraction times
 * 360 and posts a redraw, and onDraw reads sweepAngle. onMeasure sizes the view from the screen
 * dimensions, scaled so that the shorter screen side shrinks to the ring's diameter.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import xyz.velrorix.android.util2.DensityUtils;

public class MyRoundSurfaceView extends SurfaceView {

    private Paint paint;
    // 默认圆的半径
    private int radius = DensityUtils.dp2px(getContext(), 50);
    // 圆圈的宽
    private int roundLineWidth = 12;
    /**
     * Read from the width measure spec only for the log line in onMeasure.
     */
    private int widthSize;
    // 录制的最大录制时间，毫秒
    private int maxTime = 60 * 1000;
    // 动态条的颜色
    private int lineColor;
    // 动态条背景颜色
    private int roundLineBgColor;
    // 扫过的弧度
    private float sweepAngle;
    /**
     * A single CircleBarAnim reused by every startRecord call.
     */
    private Animation anim;

    public MyRoundSurfaceView(Context context) {
        super(context);
        initView();
    }

    public MyRoundSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyRoundSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is raw pixels, not converted from dp as radius is.
        paint.setStrokeWidth(roundLineWidth);
        paint.setAntiAlias(true);
        anim = new CircleBarAnim();
        anim.setInterpolator(new LinearInterpolator());
        // SurfaceView 默认不调用 onDraw，圆环和进度要自己画
        setWillNotDraw(false);
        //设置可获得焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        lineColor = Color.parseColor("#0D9BFF");
        roundLineBgColor = Color.parseColor("#CFCFCF");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int realWidthSize = DensityUtils.getScreenWidth(getContext());
        int realHeightSize = DensityUtils.getScreenHeight(getContext());
        int shortSide = realHeightSize > realWidthSize ? realWidthSize : realHeightSize;
        // Example: a 50 dp radius at 3x density is 150 px, so the diameter is 300. On a 1080x1920
        // screen, shortSide is 1080 and rate is about 0.278, giving a measured size of 300x533.
        // The parent's specs do not limit the result.
        double rate = (radius * 2) * 1.0 / shortSide;

        Log.e("onMeasure", "widthSize=" + widthSize);
        Log.e("onMeasure", "draw: widthMeasureSpec = " + realWidthSize + "  heightMeasureSpec = " + realHeightSize);
        setMeasuredDimension((int)(realWidthSize * rate), (int)(realHeightSize * rate));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("onDraw", "onDraw");

        // The ring's bounding box runs from the view origin to one diameter across, whatever the
        // measured size.
        int width = radius * 2;
        int height = radius * 2;

        RectF oval = new RectF(
                0,
                0,
                width,
                height);
        paint.setColor(roundLineBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(lineColor);
        // -90 degrees is the top of the circle; a positive sweep runs clockwise on an Android
        // canvas.
        canvas.drawArc(oval, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int realWidthSize = DensityUtils.getScreenWidth(getContext());
        int realHeightSize = DensityUtils.getScreenHeight(getContext());
        Log.d("screenWidth", Integer.toString(realWidthSize));
        Log.d("screenHeight", Integer.toString(realHeightSize));
        // The superclass receives the screen size rather than the new w and h.
        super.onSizeChanged(realWidthSize, realHeightSize, oldw, oldh);
    }


    public synchronized void startRecord() {
        // Over maxTime ms (60 s) sweepAngle reaches 360; startAnimation restarts from the
        // beginning each call.
        anim.setDuration(maxTime);
        startAnimation(anim);
    }

    public synchronized void stopRecord() {
        // sweepAngle is not reset here.
        anim.cancel();
    }

    public class CircleBarAnim extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: 15 s into a 60 s run, interpolatedTime is 0.25, so the sweep is 90 degrees
            // and the arc ends at the right side.
            sweepAngle = interpolatedTime * 360;
            postInvalidate();
        }

    }

}
