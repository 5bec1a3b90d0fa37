/*
 * Draws a three-dot typing indicator whose dot opacity is worked out from progress. A timer adds
 * 10 ms to progress on each tick and wraps it at loopTime. In the first half of the loop the dots
 * fade in left to right, one per interval; in the second half they fade out from the right.
 * startAnim and stopAnim are synchronized and guard the single subscription in inputingLoop, so
 * repeated start calls do not stack timers.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.DensityUtils;

public class InputingStatusWidget extends RelativeLayout {

    TextView txt;
    private Paint paint;

    /**
     * Milliseconds into the current loop, in [0, loopTime); the timer thread writes it and onDraw
     * reads it.
     */
    long  progress = 0;
    /**
     * Fade time of one dot; loopTime is six intervals, a fade-in half and a fade-out half.
     */
    int interval = 100;
    int loopTime = 600;
    private Disposable inputingLoop;

    public InputingStatusWidget(Context context) {
        this(context, null);
    }

    public InputingStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        txt = findViewById(R.id.input_txt);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#242424"));
        setBackgroundResource(R.mipmap.velrorix_inputing_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int centerX = w / 2;
        int centerY = h / 2;
        // Dots are 1.5 dp in radius and centred 4 radii apart, so the three sit at centerX - 4r,
        // centerX and centerX + 4r.
        int radius = (int) (DensityUtils.dp2px(getContext(), 1) * 1.5);
        int startCenterX = centerX - radius * 4;

        // 每移动一点，下移的位数
        int step = (int)(progress / interval);
        // Example: progress 150 gives step 1, so dot 0 is fully opaque, dot 1 gets alpha
        // (50/100)*255 = 127 and dot 2 is not drawn.
        boolean isUp = progress < 3 * interval;
        for (int i = 0; i < 3; i++) {
            if (isUp) {
                if (i < step) {

                    paint.setAlpha(255);

                    canvas.drawCircle(startCenterX, centerY, radius, paint);
                } else if (i == step) {
                    int alpha = (int) ((progress % interval) * 1.0 / interval * 255);
                    paint.setAlpha(alpha);
                    canvas.drawCircle(startCenterX, centerY, radius, paint);
                }
            } else {
                // Example: progress 450 gives step 4, 4 % 3 = 1, fadingDot 1. Dot 0 is opaque, dot
                // 1 gets alpha 255 - 127 = 128 and dot 2 is skipped. At 300, fadingDot is 2, so
                // the rightmost dot fades first.
                int fadingDot = step % 3;
                fadingDot = 2 - fadingDot;
                if (i < fadingDot) {

                    paint.setAlpha(255);

                    canvas.drawCircle(startCenterX, centerY, radius, paint);
                } else if (i == fadingDot) {
                    int alpha = 255 - (int) ((progress % interval) * 1.0 / interval * 255);
                    paint.setAlpha(alpha);
                    canvas.drawCircle(startCenterX, centerY, radius, paint);
                }
            }
            startCenterX +=radius * 4;

        }
    }

    public synchronized void startAnim() {
        if (inputingLoop != null) return;
        // Observable.interval emits on RxJava's computation scheduler by default, not the UI
        // thread, so the tick requests a redraw with postInvalidate.
        inputingLoop = Observable.interval(0L, 10L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Example: 590 + 10 wraps to 0 and restarts the fade-in.
                progress = (progress + 10) % loopTime;
                postInvalidate();
            }
        });

    }

    public synchronized void stopAnim() {
        // Clearing the reference lets a later startAnim subscribe again.
        if (inputingLoop != null && !inputingLoop.isDisposed()) {
            inputingLoop.dispose();
            inputingLoop = null;
        }
    }
}
