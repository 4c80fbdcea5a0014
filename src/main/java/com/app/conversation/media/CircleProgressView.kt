/*
 * Draws a ring-shaped progress indicator: a full background circle, a clockwise arc of
 * currentProgress degrees starting at 12 o'clock, and a centred label. The ring is driven in one
 * of two ways. start() runs a linear animator from 0 to 360 degrees over duration and labels each
 * frame with elapsed seconds. setProgress() sets the arc and a percentage label directly.
 * onMeasure must run before drawing so the arc bounds match the view size, and progressListener
 * learns when the animator ends.
 */
package com.app.conversation.media

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.app.conversation.R
import com.app.conversation.utils.PixelUtil

class CircleProgressView : View {

    /**
     * Shared by the background circle and the arc; onDraw switches its colour between the two
     * calls.
     */
    private lateinit var mPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var mProgressAni: ValueAnimator

    private var progressListener: ProgressListener? = null
    fun setProgressListener(listener: ProgressListener?) { progressListener = listener }

    /** 画笔宽度 */
    private var strokeWidth = 0f
    /** 文本大小 */
    private var textSize = 0f
    /** 进度条默认颜色 */
    private var progressBgColor = Color.WHITE
    /** 包围text的外框颜色 */
    private var progressColor = Color.BLUE
    /** 文字颜色 */
    private var textColor = Color.WHITE
    /** 时长 */
    private var duration: Long = 15000
    /** 当前进度（角度） */
    private var currentProgress = 0f
    private val rectF = RectF()
    var text = ""
    private val textRect = Rect()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor ends here, so styled attributes, paints and the animator are always ready
     * before the first measure or draw.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Reads the view's custom XML attributes; the TypedArray is recycled once the values are
        // copied out.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        progressBgColor = attributes.getColor(R.styleable.CircleProgressView_progressBgColor, Color.WHITE)
        progressColor = attributes.getColor(R.styleable.CircleProgressView_progressColor, ContextCompat.getColor(context, R.color.colorAccent))
        textColor = attributes.getColor(R.styleable.CircleProgressView_textColor, Color.WHITE)
        strokeWidth = attributes.getDimension(R.styleable.CircleProgressView_strokeWidth,
            PixelUtil.dp2px(
                context,
                3
            ).toFloat()
        )
        textSize = attributes.getDimension(R.styleable.CircleProgressView_textSize,
            PixelUtil.dp2px(
                context,
                11
            ).toFloat()
        )
        attributes.recycle()

        // Colours and sizes are copied into the paints once, so changing the fields later has no
        // effect on drawing.
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = strokeWidth
        mPaint.style = Paint.Style.STROKE

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.textSize = textSize

        // The animator is built once with the duration present at construction and is reused by
        // every start() and cancel().
        mProgressAni = ValueAnimator.ofFloat(0f, 360f)
        mProgressAni.duration = duration
        mProgressAni.interpolator = LinearInterpolator()
        mProgressAni.addUpdateListener { animation ->
            currentProgress = animation.animatedValue as Float
            // Turns degrees into a 1-based second count, using 360000 / duration degrees per
            // second (24 for 15000 ms). For example, 0° gives "1s" and 48° gives "3s".
            text = ((currentProgress / (360000f / duration)).toInt() + 1).toString() + "s"
            invalidate()
        }
        mProgressAni.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            // ValueAnimator.cancel() on a running animation also dispatches onAnimationEnd, so
            // onProgressEnd fires after cancel() as well as after natural completion.
            override fun onAnimationEnd(animation: Animator?) {
                progressListener?.onProgressEnd()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Insets the arc bounds by the stroke width on every side so the stroke is not clipped at
        // the view edges.
        rectF.left = strokeWidth
        rectF.right = measuredWidth - strokeWidth
        rectF.top = strokeWidth
        rectF.bottom = measuredHeight - strokeWidth
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint.color = progressBgColor
        // The radius is taken from the width only, so the circle fits the arc bounds only when the
        // view is square.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f - strokeWidth, mPaint)
        mPaint.color = progressColor
        // -90 starts the sweep at the top; the sweep is currentProgress degrees, so 90 fills a
        // quarter clockwise.
        canvas?.drawArc(rectF, -90f, currentProgress, false, mPaint)
        if (text.isNotEmpty()) {
            textPaint.getTextBounds(text, 0, text.length, textRect)
            // Integer math centres the text box. The baseline y is offset by -top because top is
            // negative above the baseline. For example, height 100, top -8 and bottom 2 give y =
            // 50 - 5 + 8 = 53, so the box spans 45 to 55.
            val x = width / 2 - textRect.right / 2
            val y = height / 2 - (-textRect.top + textRect.bottom) / 2 - textRect.top
            canvas?.drawText(text, x.toFloat(), y.toFloat(), textPaint)
        }
    }

    /**
     * Calling this again restarts the sweep from 0 degrees.
     */
    fun start() {
        visibility = VISIBLE
        mProgressAni.start()
    }

    /**
     * percent is a fraction, so 0.25 gives a 90° arc and "25%". A running animator overwrites both
     * values on its next frame.
     */
    fun setProgress(percent: Float) {
        currentProgress = 360 * percent
        text = (percent * 100).toInt().toString() + "%"
        invalidate()
    }

    fun cancel() {
        visibility = GONE
        mProgressAni.cancel()
    }

    interface ProgressListener {
        fun onProgressEnd()
    }
}
