/*
 * Draws a gauge as three layers on one circle: a translucent background arc, a gradient arc
 * covering a fraction of it, and a row of short tick lines just inside the ring. initPaints runs
 * from init during every constructor, onMeasure then stores the center and arc size, and onDraw
 * reads those fields on each frame. setRate clamps the fraction and redraws. setRateAnim first
 * winds any current value down to 0 and then animates up to the new one.
 */
package com.belvelio.sasa.pay.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

import com.belvelio.sasa.common.util.ScreenUtil
import kotlin.math.max

class DashBoardView : View {

    //绘制背景圆弧的画笔
    private lateinit var bgRingPaint: Paint

    //绘制圆弧进度的画笔
    private lateinit var topRingPaint: Paint

    //绘制内圆弧的画笔
    private lateinit var innerRingPaint: Paint
    
    /**
     * Stroke width of both outer arcs, 12dp in pixels; tick length, inset and tick position all
     * scale from it.
     */
    private var ringStrokeWidth = 0f

    private var innerStrokeWidth = 0f

    private var tickLength = 0f

    /**
     * Half the larger measured side; used as both center x and center y.
     */
    private var radius = 0.toFloat()

    /**
     * Filled fraction of the sweep, kept within 0 to 1 by setRate.
     */
    private var rate = 0.toFloat()

    /**
     * Half the stroke, so the arc's stroke stays inside the view edge instead of being clipped.
     */
    private var inset = 0f

    /**
     * Measured width; the arc rect is size by size, so the drawing assumes a square view, since
     * the center uses the larger side but the rect uses the width.
     */
    private var size = 0f

    /**
     * Degrees between adjacent ticks.
     */
    private var tickStep = 9F

    /**
     * Canvas angles count clockwise from 3 o'clock, so 150 puts the start at lower left; with the
     * 240 sweep the arc ends at 390, i.e. 30, at lower right, leaving a 120 degree gap at the
     * bottom.
     */
    private var startAngle = 150F

    private var sweepAngle = 240F

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        initPaints()
    }

    /**
     * Clamps before storing, e.g. 1.4 becomes 1 and -0.2 becomes 0.
     */
    fun setRate(rate: Float) {
        var rate = rate
        if (rate < 0) {
            rate = 0f
        } else if (rate > 1f) {
            rate = 1f
        }
        this.rate = rate
        invalidate()
    }

    fun setRateAnim(rate: Float) {
        var rate = rate
        if (rate < 0) {
            rate = 0f
        } else if (rate > 1f) {
            rate = 1f
        }

        // With a value already shown, a 200 ms animation runs it down to 0; its last frame reaches
        // 0 exactly, takes the else branch and restarts this method, which then takes the 300 ms
        // rise from 0.
        if (this.rate > 0f) {
            //设置进度动画，先到0，再到最新进度值
            val animator = ValueAnimator.ofFloat(this.rate, 0f)
            animator.duration = 200
            animator.addUpdateListener {
                val temp = it.animatedValue as Float
                if (temp>0) {
                    setRate(temp)
                }else{
                    // Zeroing rate first makes the recursive call take the rising branch instead
                    // of starting another descent.
                    this.rate = 0f
                    setRateAnim(rate)
                }
            }
            animator.start()
        }else{
            this.rate = rate
            val animator = ValueAnimator.ofFloat(0f, rate)
            animator.duration = 300
            animator.addUpdateListener {
                val temp = it.animatedValue as Float
                setRate(temp)
            }
            animator.start()
        }

        
    }

    private fun initPaints() {
        ringStrokeWidth = ScreenUtil.dpToPx(12f).toFloat()
        // Ticks are three fifths of the ring stroke, 7.2dp for the 12dp stroke.
        tickLength = ringStrokeWidth.times(3)/5
        innerStrokeWidth = ScreenUtil.dpToPx(2f).toFloat()
        inset = ringStrokeWidth / 2

        bgRingPaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#3315AF9F")
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND//设置画笔为圆角
            strokeWidth = ringStrokeWidth
        }

        topRingPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND//设置画笔为圆角头
            strokeWidth = ringStrokeWidth
        }

        innerRingPaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#8815AF9F")
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND//设置画笔为圆角头
            strokeWidth = innerStrokeWidth
        }
    }


    /**
     * Width and height come from the spec sizes only, whatever the measure mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        // 获取大小
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        radius = max(width, height).toFloat() / 2f
        size = width * 1f
    }

    /**
     * Order sets stacking: progress over background, ticks last; drawTicks also leaves the canvas
     * rotated, so any later drawing would be rotated too.
     */
    override fun onDraw(canvas: Canvas?) {
        drawBackground(canvas)
        drawProgress(canvas)
        drawTicks(canvas)
    }

    /**
     * 绘制进度
     */
    private fun drawProgress(canvas: Canvas?) {
        // At rate 0 nothing is drawn over the background.
        if (rate <= 0) {
            return
        }

        // Once the shader is set below, it supplies the stroke colors in place of this color.
        topRingPaint.setColor(Color.parseColor("#38FFEB"))
        //扇形：扫过的角度
        val sweepAngle = rate * sweepAngle
        //设置渐变渲染
        val sweepGradient = SweepGradient(
            //中心点 x
            radius,
            //中心点 y
            radius,
            //颜色阵列
            intArrayOf(Color.parseColor("#38FFEB"), Color.parseColor("#b75b98"), Color.parseColor("#FF0066")),
            /**
             * 位置阵列：
             * 范围[0-1]
             * 虽然是可选的，但合理的stops要么根本没有，要么以0开始，1结束
             */
            floatArrayOf(0f, 0.5f, 1f)
        )
        // A sweep gradient starts at 0 degrees; rotating it by 145 puts its first stop 5 degrees
        // before the arc start. At full rate the arc ends at 390, gradient position (390-145)/360
        // ≈ 0.68, between the purple and pink stops.
        val matrix = Matrix()
        matrix.setRotate((startAngle - 5), radius, radius)
        sweepGradient.setLocalMatrix(matrix)
        topRingPaint.setShader(sweepGradient)
        //drawArc，第一个参数代表圆弧所在矩形区域的四个边
        val rectF = RectF(inset, inset, size - inset, size - inset)
        canvas?.drawArc(
            //圆弧所在的矩形区域
            rectF,
            //圆弧起始的角度 X
            startAngle,
            //圆弧的角度
            sweepAngle,
            //useCenter：是否有弧线两边的线
            false,
            topRingPaint
        )
    }

    /**
     * 绘制背景
     */
    private fun drawBackground(canvas: Canvas?) {
        //drawArc，第一个参数代表圆弧所在矩形区域的四个边
        val rectF = RectF(inset, inset, size - inset, size - inset)
        canvas?.drawArc(
            //圆弧所在的矩形区域
            rectF,
            //圆弧起始的角度 X
            startAngle,
            //圆弧的角度
            sweepAngle,
            //useCenter：是否有弧线两边的线
            false,
            //背景圆弧paint
            bgRingPaint
        )
    }

    /**
     * 绘制刻度
     */
    private fun drawTicks(canvas: Canvas?) {
        // With the defaults, rightOffset = 240/9 = 26 and leftOffset = 30/9 truncated to 3.
        var rightOffset = (sweepAngle / tickStep).toInt()
        var leftOffset = ((180f - startAngle) / tickStep).toInt()
        // Each tick is a horizontal line left of center, from 1.8 to 2.4 stroke widths from the
        // edge, so it sits inside the ring. Rotating -9 degrees after each draw places the four
        // ticks at 180, 171, 162 and 153 degrees, toward the arc start.
        for ( index in 0..leftOffset){
            //drawLine(float startX, float startY, float stopX, float stopY,画笔）
            canvas!!.drawLine(
                ringStrokeWidth * 1.3f + inset,
                radius,
                ringStrokeWidth * 1.3f + tickLength + inset,
                radius,
                innerRingPaint
            )
            //逆时针旋转tickStep° 围绕（x, y）
            canvas!!.rotate(-tickStep, radius, radius)
        }
        //旋转刻盘的位置
        canvas?.rotate(tickStep * (leftOffset + 2), radius, radius)

        //画右侧的刻度
        for (index in 1..(rightOffset - leftOffset)) {
            //drawLine(float startX, float startY, float stopX, float stopY,画笔）
           canvas!!.drawLine(
               ringStrokeWidth * 1.3f + inset,
               radius,
               ringStrokeWidth * 1.3f + tickLength  + inset,
               radius,
               innerRingPaint
           )
            //顺时针旋转tickStep° 围绕（x, y）
            canvas!!.rotate(tickStep, radius, radius)
        }
    }
}
