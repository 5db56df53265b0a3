package com.belvelio.sasa.pay.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.belvelio.sasa.common.util.ScreenUtil
import kotlin.math.max

/**
 * Draws a circular progress indicator: a full light grey ring with a colored arc over it, starting
 * at 12 o'clock and growing clockwise in proportion to rate. Paints are built in each constructor,
 * onMeasure stores the arc size, and onDraw draws background, then progress, on each invalidate
 * triggered by setRate.
 */
class ProgressCircleView : View {

    /**
     * 4dp stroke in pixels, shared by both rings.
     */
    private var ringStrokeWidth = 0f

    /**
     * 绘制背景圆弧的画笔
     */
    private lateinit var bgRingPaint: Paint

    /**
     * 绘制圆弧进度的画笔
     */
    private lateinit var topRingPaint: Paint

    private var radius = 0.toFloat()

    private var rate = 0.toFloat()

    /**
     * Half the stroke, so the stroke stays inside the view bounds.
     */
    private var inset = 0f

    /**
     * Measured width; the arc rect is size by size, so a non-square view draws a circle sized to
     * its width.
     */
    private var size = 0f

    constructor(context: Context?) : super(context) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    private fun initPaints() {
        ringStrokeWidth = ScreenUtil.dpToPx(4f).toFloat()
        inset = ringStrokeWidth / 2

        bgRingPaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#F0F2F5")
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND//设置画笔为圆角
            strokeWidth = ringStrokeWidth
        }

        topRingPaint = Paint().apply {
            isAntiAlias = true
            // 设置绘制颜色
            color = Color.parseColor("#15af9f")
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND//设置画笔为圆角头
            strokeWidth = ringStrokeWidth
        }
    }

    /**
     * Unlike a clamped setter, the value goes straight into the sweep, so values outside 0 to 1
     * are not limited here.
     */
    fun setRate(rate: Float) {
        this.rate = rate
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        // 获取大小
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        radius = max(width, height).toFloat() / 2f
        size = width * 1f
    }

    override fun onDraw(canvas: Canvas?) {
        drawBackground(canvas)
        drawProgress(canvas)
    }

    /**
     * 绘制背景
     */
    private fun drawBackground(canvas: Canvas?) {
        //drawArc，第一个参数代表圆弧所在矩形区域的四个边
        val rectF = RectF(inset, inset, size - inset, size - inset)
        // Full 360 degree ring, drawn first so the progress arc covers it.
        canvas?.drawArc(
            //圆弧所在的矩形区域
            rectF,
            //圆弧起始的角度 X
            0f,
            //圆弧的角度
            360f,
            //useCenter：是否有弧线两边的线
            false,
            bgRingPaint
        )
    }

    /**
     * 绘制进度
     */
    private fun drawProgress(canvas: Canvas?) {
        //drawArc，第一个参数代表圆弧所在矩形区域的四个边
        val rectF = RectF(inset, inset, size - inset, size - inset)
        // 270 is 12 o'clock in canvas angles; e.g. rate 0.25 sweeps 90 degrees clockwise and ends
        // at 3 o'clock.
        canvas?.drawArc(
            //圆弧所在的矩形区域
            rectF,
            //圆弧起始的角度 X
            270f,
            //圆弧的角度
            360f * rate,
            //useCenter：是否有弧线两边的线
            false,
            topRingPaint
        )
    }
}
