/*
 * Draws a pill-shaped voice recording indicator: a filled rounded background, a row of bars sized
 * from microphone amplitude, optional text, and an outline that grows clockwise around the pill as
 * recording time passes. startRecord sets isStart, starts a CircleBarAnim lasting maxTime ms, and
 * runs a worker loop on a shared executor that samples amplitude every 100 ms into a bounded list
 * and requests a redraw. The animation stores elapsed milliseconds in currentT, which onDraw turns
 * into how much outline to stroke, and it notifies the listener when the full duration is reached.
 * onDraw and refreshElement both lock the view, so the bar list is never changed mid-draw.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DensityUtils;
import xyz.velrorix.android.util2.ExecutorHolder;
import xyz.velrorix.android.ui.tools.VelroRixAudioRecordManager;

public class VoiceWaveView extends FrameLayout{

    private static final String TAG = "VoiceWaveView";
    private Animation anim;

    private boolean isStart = false;

    private Paint paint;
    private VoiceRecordStatusListener listener;

    private boolean isFaking = false;

    private Runnable mRunable;
    private int lineColor;
    private int roundLineBgColor;
    /**
     * Stroke width of the progress outline drawn around the pill.
     */
    private int roundLineWidth = DensityUtils.dp2px(AppContextHolder.getContext(),3);
    private float lineWidth;

    private static final int UPDATE_INTERVAL_TIME = 100;
    /**
     * Length of one full lap of the outline in ms; it is both the animation duration and the scale
     * for currentT, so set it before startRecord.
     */
    private int maxTime = 30000;

    /**
     * Elapsed ms of the current lap, written by CircleBarAnim; zero hides the outline.
     */
    private double currentT = 0;

    private View cancelMaskView;
    private boolean stateCancel = false;

    private boolean isPlayMode = false;
    private int LINE_W = DensityUtils.dp2px(AppContextHolder.getContext(),3);
    private int MIN_WAVE_H = DensityUtils.dp2px(AppContextHolder.getContext(),3);
    /**
     * Starts at ten times the minimum and is replaced from the view height in onSizeChanged and
     * onDraw.
     */
    private int MAX_WAVE_H = MIN_WAVE_H * 10;
    /**
     * Number of bars kept in the list; recomputed from the width once the view is laid out.
     */
    private int waveSize = 13;

    private float straightLength = 0;
    private float roundDiameter = 0;

    /**
     * Outline geometry: ROUND_H is the pill height inset by circleLinePadding, and ROUND_L is the
     * straight part between the two end arcs.
     */
    private float ROUND_L = 0;
    private float ROUND_H = 0;
    /**
     * Outline speed in px per ms and the time spent on half a straight and on one end arc; the
     * initial values come from zero lengths, and onDraw recomputes all three before drawing.
     */
    private float speed = (float) ((straightLength * 2 + roundDiameter * Math.PI)/maxTime);
    private float straightTime = (straightLength/2)/speed;
    private float arcTime  =(float)((roundDiameter * Math.PI)/(speed * 2));

    private float padding = DensityUtils.dp2px(AppContextHolder.getContext(),5);
    private String text = "";
    private float circleLinePadding = DensityUtils.dp2px(AppContextHolder.getContext(),2);

    /**
     * Preset bar heights in multiples of MIN_WAVE_H, restored by resetList; the fake preset is
     * shorter and has no zero-height ends.
     */
    private int[] DEFAULT_WAVE_HEIGHT = {0, 0, MIN_WAVE_H, MIN_WAVE_H, MIN_WAVE_H * 4, MIN_WAVE_H * 2, MIN_WAVE_H * 10, MIN_WAVE_H * 6, MIN_WAVE_H * 4, MIN_WAVE_H, MIN_WAVE_H, 0, 0};
    private int[] DEFAULT_WAVE_HEIGHT_FAKE = {MIN_WAVE_H,MIN_WAVE_H, MIN_WAVE_H * 4, MIN_WAVE_H * 2, MIN_WAVE_H * 10, MIN_WAVE_H * 6, MIN_WAVE_H * 4, MIN_WAVE_H,MIN_WAVE_H};
    private RectF rectWave = new RectF();

    public VoiceWaveView(Context context) {
        this(context,null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        paint = new Paint();

        if(fakeMode){
            resetList(list,fakeMode ?DEFAULT_WAVE_HEIGHT_FAKE:DEFAULT_WAVE_HEIGHT);
        }

        // Worker loop: while isStart is true it samples one bar, sleeps 100 ms and posts a redraw
        // from the background thread; an interrupted sleep is printed and the loop continues.
        mRunable = new Runnable() {
            @Override
            public void run() {
                while (isStart) {
                    refreshElement();
                    try {
                        Thread.sleep(UPDATE_INTERVAL_TIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postInvalidate();
                }
            }
        };
        // Styled attributes fall back to white bars, a blue outline and a bar width of LINE_W.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveVoiceView);
        lineColor = typedArray.getColor(R.styleable.WaveVoiceView_lineColor, Color.parseColor("#FFFFFF"));
        roundLineBgColor = typedArray.getColor(R.styleable.WaveVoiceView_roundLineBgColor, Color.parseColor("#0495FF"));
        lineWidth = typedArray.getDimension(R.styleable.WaveVoiceView_lineWidth,LINE_W);
        typedArray.recycle();

        paint.setAntiAlias(true);
        anim = new CircleBarAnim();
        anim.setInterpolator(new LinearInterpolator());

        // Inflated once without a parent so the same mask view can be added and removed
        // repeatedly.
        cancelMaskView = LayoutInflater.from(context).inflate(R.layout.velrorix_layout_mask_voice_cancel,null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars fit between padding plus 10dp on each side at a pitch of two bar widths, e.g. width
        // 300 px, padding 5, 10dp = 10 gives (300 - 30) / 6 = 45 bars.
        waveSize = (int) ((getWidth() - (padding + DensityUtils.dp2px(getContext(),10) )  * 2)/(LINE_W * 2));
        MAX_WAVE_H = (int) (getHeight() - padding*2 - 10);
    }

    public void setText(String text){
        this.text = text;
    }
    // 与录音线程的 refreshElement 同步，读 list 时它不会同时增删
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In play mode the background is drawn flush to the view edges.
        if(isPlayMode){
            padding = 0;
        }

        // Background geometry uses padding; the outline geometry below uses circleLinePadding
        // instead.
        roundDiameter = getHeight() - padding*2;
        straightLength = getWidth() - roundDiameter - padding*2;

        ROUND_H = getHeight() - circleLinePadding * 2;
        ROUND_L = getWidth() - ROUND_H - circleLinePadding * 2;

        MAX_WAVE_H = (int)(getHeight() - padding*2 - 10);

        // Outline path length is two straights plus one full circle, e.g. width 200, height 50,
        // inset 2 gives ROUND_H 46, ROUND_L 150, length about 444.5 px, speed about 0.0148 px/ms
        // over 30000 ms, straightTime about 5061 ms and arcTime about 4876 ms, so 4 straight
        // halves plus 2 arcs add up to maxTime.
        speed = (float) ((ROUND_L * 2 + ROUND_H * Math.PI)/maxTime);
        straightTime= (ROUND_L/2)/speed;
        arcTime  =(float)((ROUND_H * Math.PI)/(speed * 2));

        int centerY = getHeight()/2;

        // While the cancel mask is shown the background switches to a fixed translucent blue.
        if(!stateCancel) {
            paint.setColor(backgroundColor);
        }else{
            paint.setColor(Color.parseColor("#B20495FF"));
        }
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();

        // Stadium shape: top edge, right half circle from -90 sweeping 180, bottom edge back to
        // the left, left half circle from 90 sweeping 180, then closed.
        path.moveTo(padding + roundDiameter/2 - 1, padding);
        path.lineTo(straightLength + padding + roundDiameter/2, padding);
        path.arcTo(new RectF(straightLength + padding,padding,
                straightLength + roundDiameter + padding,
                roundDiameter + padding)
                ,-(90)
                ,180);

        path.lineTo(roundDiameter/2 + padding, roundDiameter + padding);
        path.arcTo(new RectF(padding,padding,
                padding + roundDiameter,
                roundDiameter + padding),
                90,180);

        path.close();
        canvas.drawPath(path,paint);
        
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // Bars start at half the background diameter and step right by two bar widths, each
        // centred on the vertical middle; the oldest sample is leftmost and newer samples push the
        // row left.
        for (int i = 0; i < list.size(); i++) {
            rectWave.left = roundDiameter/2 + i * (lineWidth * 2);
            rectWave.top = centerY - list.get(i)/2;
            rectWave.right =  rectWave.left + lineWidth;
            rectWave.bottom = centerY + list.get(i)/2;
            // 绘制每一条线
            canvas.drawRoundRect(rectWave,  LINE_W, LINE_W, paint);
        }
        if(fakeMode){
            paint.setTextSize(DensityUtils.dp2px(getContext(),12));
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            int baseline=getHeight()/2 + (metricsInt.bottom - metricsInt.top)/2 - metricsInt.bottom; //文字的基线,下移动(字rect的真实高度-默认paint的Rect高度)/2 生成真实rect高度为全文描述高度，居中
            // Text is placed 30dp plus twice the padding in from the right edge.
            canvas.drawText(text,getWidth() - DensityUtils.dp2px(getContext(),30) - padding*2, baseline,paint);
        }

        paint.setColor(roundLineBgColor);
        paint.setStrokeWidth(roundLineWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Stored back with the outline inset so setMaxTime later computes speed from the outline
        // geometry.
        roundDiameter = getHeight() - circleLinePadding * 2;
        straightLength = getWidth() - roundDiameter - circleLinePadding * 2;
        // The five segments are drawn in lap order; each one checks currentT against its own time
        // window.
        drawLine1(canvas,paint,currentT);
        drawLine2(canvas,paint,currentT);
        drawLine3(canvas,paint,currentT);
        drawLine4(canvas,paint,currentT);
        drawLine5(canvas,paint,currentT);
    }

    /**
     * First segment: from top centre to the right along half the top straight, capped at
     * straightTime.
     */
    private void drawLine1(Canvas canvas,Paint paint,double t){
        if(t == 0){
           return;
        }
        double l = (t > straightTime)?straightTime:t;
        canvas.drawLine(ROUND_H/2 + ROUND_L/2,
                circleLinePadding,
                (float)(circleLinePadding + ROUND_H/2 + ROUND_L/2 + speed * l)+1,
                circleLinePadding,
                paint);

    }

    /**
     * Right arc from the top; the sweep is the distance travelled past the first half straight as
     * a fraction of the circle circumference times 360, reaching 180 exactly at straightTime +
     * arcTime.
     */
    private void drawLine2(Canvas canvas, Paint paint, double t) {
        float sweepAngele = 0;
        if(t >= straightTime && t <= straightTime + arcTime){
            sweepAngele = (float)((speed * t - ROUND_L/2) * 360 / (ROUND_H * Math.PI));
        }
        if(t > straightTime + arcTime){
            sweepAngele = 180;
        }
        RectF rectF = new RectF(ROUND_L + circleLinePadding,
                circleLinePadding,
                ROUND_L + ROUND_H + circleLinePadding,
                ROUND_H + circleLinePadding);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF,-(90),sweepAngele,false,paint);
    }

    /**
     * Bottom straight drawn from right to left over the full ROUND_L, which takes two
     * half-straight times.
     */
    private void drawLine3(Canvas canvas, Paint paint, double t) {
        if(t < straightTime + arcTime){
           return;
        }
        double l = 0;
        if(t >= straightTime + arcTime && t <= straightTime * 3 + arcTime){
            l = t - straightTime - arcTime;
        }
        if(t > straightTime * 3 + arcTime){
            l = straightTime * 2;
        }
        canvas.drawLine(ROUND_L + ROUND_H/2 + circleLinePadding +1,
                ROUND_H + circleLinePadding,
                (float)(ROUND_L + ROUND_H/2 + circleLinePadding - speed * l)-1,
                ROUND_H + circleLinePadding,
                paint);
    }

    /**
     * Left arc from the bottom; it subtracts the three half straights and one half circle already
     * travelled, so it reaches 180 at 3 straightTime + 2 arcTime.
     */
    private void drawLine4(Canvas canvas, Paint paint, double t) {
        if(t < straightTime * 3 + arcTime){
            return;
        }
        float sweepAngele = 0;
        if(t >= straightTime * 3 + arcTime && t <= straightTime * 3 + arcTime * 2){
            sweepAngele = (float) ((float)(speed * t - ROUND_L * 3/2 - ROUND_H * Math.PI/2) * 360/(ROUND_H * Math.PI));
        }
        if(t > straightTime * 3 + arcTime * 2){
            sweepAngele = 180;
        }
        RectF rectF = new RectF(circleLinePadding,
                circleLinePadding,
                circleLinePadding + ROUND_H,
                circleLinePadding + ROUND_H);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF,90,sweepAngele,false,paint);
    }

    /**
     * Last segment closes the lap along the left half of the top straight back to the starting
     * point.
     */
    private void drawLine5(Canvas canvas, Paint paint, double t) {
        if(t < straightTime * 3 + arcTime * 2){
            return;
        }
        double l = 0;
        if(t >= straightTime * 3 + arcTime * 2 && t <= straightTime * 4 + arcTime * 2){
            l = t - straightTime * 3 - arcTime * 2;
        }
        if(t > straightTime * 4 + arcTime * 2){
            l = straightTime;
        }
        canvas.drawLine(circleLinePadding + ROUND_H/2 - 1,
                circleLinePadding,
                (float)(circleLinePadding + ROUND_H/2 + speed * l)+1,
                circleLinePadding,
                paint);

    }

    private LinkedList<Integer> list = new LinkedList<>();

    private boolean fakeMode = false;

    /**
     * Called only from the worker loop; e.g. MIN 3, MAX 30 and amplitude 0.5 give 3 + 15 = 18, and
     * any result above MAX_WAVE_H is clamped to it. The list is a sliding window that drops the
     * oldest entry beyond waveSize.
     */
    private synchronized void refreshElement(){
        int voice = 0;
        float max = VelroRixAudioRecordManager.getInstance().getMaxAmplitude();
        voice = MIN_WAVE_H + Math.round( max * MAX_WAVE_H);
        voice = (voice > MAX_WAVE_H) ? MAX_WAVE_H : voice;
        list.add(voice);
        if(list.size() > waveSize){
            list.removeFirst();
        }
    }

    /**
     * Recomputes the timing from the last geometry onDraw stored; onDraw recomputes it again on
     * every frame anyway.
     */
    public void setMaxTime(int time){
        maxTime = time;
        speed = (float) ((straightLength * 2 + roundDiameter * Math.PI)/maxTime);
        straightTime= (straightLength/2)/speed;
        arcTime  =(float)((roundDiameter * Math.PI)/(speed * 2));
    }

    /**
     * isStart must be true before the loop is queued, otherwise the worker exits at once.
     */
    public synchronized void startRecord(){
        isStart = true;
        startAnim();
        ExecutorHolder.getCommonExecutor().execute(mRunable);
    }

    public void startFake(){
        isFaking = true;
    }

    public void stopFake(){
        isFaking = false;
        resetList(list,fakeMode ?DEFAULT_WAVE_HEIGHT_FAKE:DEFAULT_WAVE_HEIGHT);
    }

    public void setPlaymode(boolean playMode){
        this.isPlayMode = playMode;
    }

    public void setStateCancel(boolean cancel){
        this.stateCancel = cancel;
    }

    /**
     * Resetting currentT makes the next draw show no outline.
     */
    public void stopAnim(){
        anim.cancel();
        currentT = 0;
        postInvalidate();
    }

    public void startAnim(){
        anim.setDuration(maxTime);
        startAnimation(anim);
    }

    /**
     * The worker loop ends after its current sleep once isStart is false; in fake mode the bars go
     * back to the preset shape.
     */
    public synchronized void stopRecord(){
        isStart = false;
        stopAnim();

        if(fakeMode){
            resetList(list,fakeMode ?DEFAULT_WAVE_HEIGHT_FAKE:DEFAULT_WAVE_HEIGHT);
        }
        postInvalidate();
    }

    /**
     * Replaces the list contents with the array values in order.
     */
    private void resetList(List list,int [] array){
        list.clear();
        for (int i = 0; i < array.length; i ++) {
            list.add(array[i]);
        }
    }

    public void setFakeMode(boolean fakeMode){
        this.fakeMode = fakeMode;
        if(fakeMode){
            resetList(list,fakeMode ?DEFAULT_WAVE_HEIGHT_FAKE:DEFAULT_WAVE_HEIGHT);
        }
    }

    private int backgroundColor = Color.parseColor("#0495FF");

    public void setColors(int backgroundColor,int lineColor){
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        postInvalidate();
    }

    public void setVoiceRecordStatusListener(VoiceRecordStatusListener l){
        this.listener = l;
    }

    /**
     * Removes every child, not only the mask, before adding the mask, and dims and shrinks the
     * whole view.
     */
    public void showCancelView(){
        setStateCancel(true);
        removeAllViews();
        addView(cancelMaskView);

        setAlpha(0.3f);
        setScaleX(0.9f);
        setScaleY(0.9f);

    }

    /**
     * Only the mask is removed, and alpha and scale are restored to normal.
     */
    public void hideCancelView(){
        setStateCancel(false);
        removeView(cancelMaskView);
        setAlpha(1);
        setScaleX(1);
        setScaleY(1);
    }

    public class CircleBarAnim extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With the linear interpolator this is elapsed ms; the listener fires only on the
            // frame where interpolatedTime is exactly 1, so currentT equals maxTime.
            currentT = interpolatedTime * maxTime * 1.0d;
            if(currentT == maxTime){
                if(listener!= null){
                    listener.onVoiceRecordComplete();
                }
            }
            postInvalidate();
        }
    }

    public interface VoiceRecordStatusListener{
        void onVoiceRecordComplete();
    }

}
