/*
 * Draws a spinning ring and can end it with an animated check mark or an animated cross. A
 * repeating animator turns the start angle while onDraw renders a 270-degree arc. setSuccess or
 * setFailed starts a short chase animation that widens the arc to a full circle and stops the
 * spinner. Alongside it, either mCorrectProgress drives the two check strokes, or two sequential
 * PathMeasure animators trace the cross. The isRunningSuccess/isRunningError flags choose what
 * onDraw adds, and the end of the check or cross animation reports to OnAnimEndListener. reset()
 * returns to the plain ring state.
 */
package com.app.conversation.view.loadingdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.app.conversation.R;

public class LoadingView extends View {
    private static final String TAG = "LoadingView";
    /**
     * Milliseconds: one full turn of the spinner, a quarter of this for the chase and for each
     * cross stroke, and half for the check.
     */
    private static final int DURATION = 1000;
    /**
     * Fixed 9 px used to inset the arc bounds and to size the cross, independent of the paint's
     * stroke width.
     */
    private static final float STROKE_WIDTH = 9;
    private Paint mPaint;
    private Paint mCorrectPaint;

    private float mStartAngle;  //初始的偏移角度
    private float mSweepAngle;  //扫过的角度（loading结束用来实现追赶动画）

    /**
     * Four (x, y) pairs: start and end of the first check stroke, then start and end of the
     * second.
     */
    private float[] points = new float[8]; // 根据控件的大小缩放后的坐标点
    private float mCenterX, mCenterY, mCrossHalfSize;
    private static final float FACTOR = 0.8f; //缩放比例  为了使错误标志比圆形小一些写的缩放比例
    private float mCorrectProgress;  //绘制“钩”动画的进度记录

    /**
     * Measures along the two cross strokes; mLeftPos and mRightPos receive the current tip of each
     * stroke.
     */
    private PathMeasure mLeftPathMeasure;
    private PathMeasure mRightPAthMeasure;
    private float[] mLeftPos = new float[2];
    private float[] mRightPos = new float[2];

    private Animator mLoadingAnim;
    private Animator mChaseAnim;
    private RectF mRectF;
    private Context mContext;
    /**
     * setSuccess and setFailed set these two flags so only one is true; startLoading and reset
     * clear both.
     */
    private boolean isRunningSuccess = false;
    private boolean isRunningError = false;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        obtainStyledAttr(attrs, defStyleAttr);
        // When setFailed runs before layout, the cross setup returns early on zero size. This
        // one-shot listener retries it just before the first draw, once the size is known.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (isRunningError) {
                    //初始化动画需要的参数
                    prepareErrorAnim();
                    //开始执行动画
                    startErrorAnim();
                }
                return true;
            }
        });
    }

    private void obtainStyledAttr(AttributeSet attrs, int defStyleAttr) {
        // Defaults are a 3dp stroke and white.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, 0);
        // getDimensionPixelOffset truncates to whole pixels.
        setStrokeWidth(typedArray.getDimensionPixelOffset(R.styleable.LoadingView_strokeWidth, (int) dp2px(mContext, 3)));
        setCycleColor(typedArray.getColor(R.styleable.LoadingView_cycleColor, Color.WHITE));
        setCorrectColor(typedArray.getColor(R.styleable.LoadingView_correctColor, Color.WHITE));// “钩”与“叉”的颜色
        typedArray.recycle();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mCorrectPaint = new Paint();
        mCorrectPaint.setAntiAlias(true);
        mCorrectPaint.setStyle(Paint.Style.STROKE);

        mRectF = new RectF();
    }

    /**
     * 设置圆环的线宽
     */
    public void setStrokeWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
        mCorrectPaint.setStrokeWidth(strokeWidth);//设置“钩”的粗细线宽
        invalidate();
    }

    /**
     * 设置圆环的颜色
     */
    public void setCycleColor(int cycleColor) {
        mPaint.setColor(cycleColor);
        invalidate();
    }

    /**
     * 设置“钩”与“叉”的颜色
     */
    public void setCorrectColor(int correctColor) {
        mCorrectPaint.setColor(correctColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The check is scaled from the larger side. For 300x300 the first stroke runs from (80.16,
        // 150) to (129.36, 199.21).
        final float size = Math.max(w, h);
        points[0] = size * 0.26719576f;//x1
        points[1] = size * 0.5f;//y1
        points[2] = size * 0.43121693f;//x2
        points[3] = size * 0.66402113f;//y2
        points[4] = size * 0.39417988f;//x3
        points[5] = size * 0.66137564f;//y3
        points[6] = size * 0.73544973f;//x4
        points[7] = size * 0.3227513f;//y4
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 300 px plus padding on each axis; resolveSize lets an exact or smaller parent
        // limit override that.
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + 300, widthMeasureSpec);
        int height = resolveSize(getPaddingBottom() + getPaddingTop() + 300, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Insets the arc 9 px on every side so the stroke is not clipped; at 300x300 the oval
        // spans 9 to 291.
        mRectF.set(STROKE_WIDTH, STROKE_WIDTH, width - STROKE_WIDTH, height - STROKE_WIDTH);
        //留出线宽之后的画布
    }

    /**
     * The arc starts 90 degrees past mStartAngle and sweeps 270 plus mSweepAngle. This gives a
     * three-quarter ring while spinning that closes to a full 360-degree circle as the chase
     * reaches 90.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //画圆弧
        canvas.drawArc(mRectF, mStartAngle + 90, mSweepAngle + 270, false, mPaint);
        if (isRunningSuccess) {
            if (mCorrectProgress > 0) {
                // Below one third, the first stroke grows by the fraction progress. From one third
                // on, the first stroke is drawn whole and the second grows with progress. At
                // progress 0.5 and size 300, it ends at about (169.44, 147.62).
                if (mCorrectProgress < 0.33333334f) {
                    //画第一条线
                    float x = points[0] + (points[2] - points[0]) * mCorrectProgress;
                    float y = points[1] + (points[3] - points[1]) * mCorrectProgress;
                    canvas.drawLine(points[0], points[1], x, y, mCorrectPaint);
                } else {
                    //计算第二条线
                    float x = points[4] + (points[6] - points[4]) * mCorrectProgress;
                    float y = points[5] + (points[7] - points[5]) * mCorrectProgress;
                    //首先画完第一条线
                    canvas.drawLine(points[0], points[1], points[2], points[3], mCorrectPaint);
                    //开始画第二条
                    canvas.drawLine(points[4], points[5], x, y, mCorrectPaint);
                }
            }
        }

        if (isRunningError) {
            //首先画完第一条线
            canvas.drawLine(mCenterX - mCrossHalfSize, mCenterY - mCrossHalfSize, mLeftPos[0], mLeftPos[1], mCorrectPaint);
            // The second cross stroke appears only after its animator has reported a position.
            if (isDrawLeftEnd()) {
                //画第二条线
                canvas.drawLine(mCenterX + mCrossHalfSize, mCenterY - mCrossHalfSize, mRightPos[0], mRightPos[1], mCorrectPaint);
            }
        }
    }

    private boolean isDrawLeftEnd() {
        // prepareErrorAnim zeroes mRightPos, so this stays false until the second stroke animator
        // runs.
        return mRightPos[0] != 0 && mRightPos[1] != 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite spinner when the view leaves the window.
        stopLoading();
    }

    /**
     * 开始执行加载动画
     */
    public void startLoading() {
        // Clearing both result flags leaves onDraw with just the arc.
        isRunningSuccess = false;
        isRunningError = false;
        if (mLoadingAnim == null) {
            mLoadingAnim = animLoading();
        }
        // Skips start() if the animator is already started, so repeated calls do not restart the
        // turn.
        if (!mLoadingAnim.isStarted()) {
            mLoadingAnim.start();
        }
    }

    /**
     * 停止加载动画
     */
    public void stopLoading() {
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            // Dropping the animator makes the next startLoading build a new one.
            mLoadingAnim.end();
            mLoadingAnim.cancel();
            mLoadingAnim = null;
        }
    }

    /**
     * 停止转圈动画，执行追赶结束动画
     */
    public void setSuccess(OnAnimEndListener listener) {
        setOnAnimEndListener(listener);
        setSuccess();
    }

    public void setSuccess() {
        isRunningSuccess = true;
        isRunningError = false;
        // The chase (250 ms) and the check (500 ms) run at the same time, so the ring closes while
        // the check is still being drawn.
        startChaseAnim();
        startCorrectAnim();
    }

    /**
     * 停止转圈动画，执行追赶结束画叉动画
     */
    public void setFailed(OnAnimEndListener listener) {
        setOnAnimEndListener(listener);
        setFailed();
    }

    /**
     * Computes the cross geometry first, because startErrorAnim reads the path measures it
     * creates.
     */
    public void setFailed() {
        isRunningSuccess = false;
        isRunningError = true;
        //初始化动画需要的参数
        prepareErrorAnim();
        //开始转圈结束动画
        startChaseAnim();
        startErrorAnim();
    }

    /**
     * Returns to a 270-degree arc at the base angle with no check or cross. It does not restart
     * the spinner.
     */
    public void reset() {
        // 转圈相关参数
        mStartAngle = 0;
        mSweepAngle = 0;
        mCorrectProgress = 0;
        isRunningError = false;
        isRunningSuccess = false;
        invalidate();
    }

    /**
     * 执行绘制“叉”的动画（包含两条线的动画）
     */
    private void startErrorAnim() {
        // Without a measured size the measures may not exist yet; the pre-draw listener retries.
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) return;
        //绘制第一条线的动画
        final ValueAnimator animator1 = ValueAnimator.ofFloat(0, mLeftPathMeasure.getLength());
        // Each stroke takes 250 ms at constant speed, so the whole cross takes 500 ms.
        animator1.setDuration(DURATION / 4).setInterpolator(new LinearInterpolator());
        animator1.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            // Writes the point lying value pixels along the stroke into mLeftPos, which onDraw
            // uses as the line's tip.
            mLeftPathMeasure.getPosTan(value, mLeftPos, null);
            postInvalidateOnAnimation();
        });

        //绘制第二条直线
        final ValueAnimator animator2 = ValueAnimator.ofFloat(0, mRightPAthMeasure.getLength()).setDuration(DURATION / 4);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            mRightPAthMeasure.getPosTan(value, mRightPos, null);
            postInvalidateOnAnimation();
        });

        // animator2 starts only after animator1 ends, so the strokes are drawn one after the
        // other.
        AnimatorSet set = new AnimatorSet();
        //当第一条直线的动画执行结束之后执行第二条直线的绘制动画
        set.play(animator2).after(animator1);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    // Fires once, after the second stroke finishes.
                    mListener.onAnimEnd();
                }
            }
        });
        set.start();
    }

    /**
     * 初始化画叉时需要的参数
     */
    private void prepareErrorAnim() {
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) return;
        //圆心位置
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // Integer division: a 301 px width gives a center of 150.
        mCenterX = width / 2;
        mCenterY = height / 2;

        // For 300x300: (300 - 4.5) / 4 = 73.875, and the half size ≈ 59.1. The cross spans the center by
        // ±59.1 px each way.
        float min = (Math.min(width, height) - STROKE_WIDTH / 2) / 4;
        //缩放之后的长度
        mCrossHalfSize = min * FACTOR;  //缩放比例  为了使错误标志比圆形小一些写的缩放比例
        Path mLeftPath = new Path();
        mLeftPath.moveTo(mCenterX - mCrossHalfSize, mCenterY - mCrossHalfSize);
        mLeftPath.lineTo(mCenterX + mCrossHalfSize, mCenterY + mCrossHalfSize);
        mLeftPathMeasure = new PathMeasure(mLeftPath, false);
        // Zeroing the tips keeps isDrawLeftEnd false until the new second stroke starts.
        mLeftPos[0] = 0;
        mLeftPos[1] = 0;
        //第二条线
        Path mRightPath = new Path();
        mRightPath.moveTo(mCenterX + mCrossHalfSize, mCenterY - mCrossHalfSize);
        mRightPath.lineTo(mCenterX - mCrossHalfSize, mCenterY + mCrossHalfSize);
        //第二个测量工具
        mRightPAthMeasure = new PathMeasure(mRightPath, false);
        mRightPos[0] = 0;
        mRightPos[1] = 0;
    }

    /**
     * 转圈加载动画
     */
    private Animator animLoading() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            // Maps 0..1 to a full 0..360-degree rotation each second.
            mStartAngle = 360 * value;
            postInvalidateOnAnimation();
        });
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Repeats without end until stopLoading ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    //追赶绘制的动画
    private Animator chaseAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            // Adds 0..90 degrees to the base 270-degree sweep, closing the ring in 250 ms.
            mSweepAngle = 90 * value;
            postInvalidateOnAnimation();
            Log.i(TAG, "chaseAnim anim" );
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the ring is complete, the spinner stops, leaving a still full circle.
                stopLoading();
            }
        });
        animator.setDuration(DURATION /4);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private void startChaseAnim() {
        if (mChaseAnim == null) {
            mChaseAnim = chaseAnim();
        }
        // The chase animator is kept and reused; it is not restarted while it is running.
        if (!mChaseAnim.isStarted() && !mChaseAnim.isRunning()) {
            mChaseAnim.start();
        }
    }

    private void stopChaseAnim() {
        if (mChaseAnim != null && mChaseAnim.isRunning()) {
            mChaseAnim.end();
            mChaseAnim.cancel();
        }
    }

    /**
     * 执行绘制“钩”的动画
     */
    private void startCorrectAnim() {
        // mCorrectProgress goes from 0 to 1 over 500 ms; when it ends, mListener is notified once.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION / 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimEnd();
                }
            }
        });
        animator.addUpdateListener(animation -> {
            mCorrectProgress = (Float) animation.getAnimatedValue();
            postInvalidateOnAnimation();
        });
    }

    public static float dp2px(Context context, float dpVal) {
        // Converts dp to pixels with the display density; at density 3, 3 dp becomes 9 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding stops both the spinner and the chase. Any other value restarts the spinner and
        // clears the result flags.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopLoading();
            stopChaseAnim();
        } else {
            startLoading();
        }
        super.setVisibility(visibility);
    }

    private OnAnimEndListener mListener;

    /**
     * Replaces the previous listener; null means the end of the check or cross is not reported.
     */
    public void setOnAnimEndListener(OnAnimEndListener listener) {
        mListener = listener;
    }

    public interface OnAnimEndListener {
        void onAnimEnd();
    }
}
