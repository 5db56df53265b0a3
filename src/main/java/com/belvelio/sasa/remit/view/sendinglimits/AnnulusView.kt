/*
 * Draws a ring-shaped progress gauge in three layers: a grey disc, a filled wedge that starts at
 * twelve o'clock and sweeps count out of maxCount of a full turn, and a white inner disc that
 * covers the wedge's centre, so only a band one fifth of the radius wide shows. onMeasure computes
 * the sizes that onDraw uses, so the view must be measured before it is drawn. The setters only
 * store values, and callers call refresh to redraw.
 */
package com.belvelio.sasa.remit.view.sendinglimits

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class AnnulusView : View {

    private var centerX: Int = 0
    private var centerY: Int = 0
    private var radius: Int = 0//外圆半径
    private var innerRadius: Int = 0//内圆半径
    private var textSize: Int = 47//字体大小

    private var count: Float = 0f//当前总数
    private var maxCount: Float = 100f//最大数

    /**
     * Created in onMeasure. Drawing before the first measure throws, because the property is still
     * uninitialised.
     */
    private lateinit var rect: RectF

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 设置数值
     */
    fun setCount(c: Float) {
        this.count = c
    }

    /**
     * 获取数值
     */
    fun getCount(): Int {
        return this.count.toInt()
    }

    /**
     * 设置最大数值
     */
    fun setMaxCount(c: Int) {
        this.maxCount = c.toFloat()
    }

    /**
     * 获取最大数值
     */
    fun getMaxCount(): Int {
        return this.maxCount.toInt()
    }

    /**
     * 设置字体大小
     */
    fun setTextSize(c: Int) {
        this.textSize = c
    }

    /**
     * 刷新视图
     */
    fun refresh() {
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Asks for 80 px by default. An exact spec uses its own size, and an at-most spec caps the
        // 80 at its limit.
        val widthSize = View.resolveSize(80, widthMeasureSpec)
        val heightSize = View.resolveSize(80, heightMeasureSpec)
        val mDiameter = if (widthSize > heightSize) {
            heightSize
        } else {
            widthSize//直径
        }
        centerX = widthSize / 2
        centerY = heightSize / 2
        radius = mDiameter / 2//外半径
        // Example: a 400 by 300 view gives diameter 300, centre (200, 150), radius 150 and inner
        // radius 120, so the visible band is 30 px wide and rect spans 50,0 to 350,300.
        innerRadius = radius - radius / 5//内半径
        this.left = centerX - radius//左上x
        this.right = centerX + radius//右下x
        this.top = centerY - radius//左上y
        this.bottom = centerY + radius//右下y


        this.rect = RectF()
        rect.set(this.left.toFloat(), this.top.toFloat(), this.right.toFloat(),
            this.bottom.toFloat())

        setMeasuredDimension(widthSize, heightSize)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val mPaint = Paint()

        mPaint.color = Color.parseColor("#F1F3F7")
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 15f
        canvas!!.drawCircle(
            centerX.toFloat(),
            centerY.toFloat(),
            radius.toFloat(), mPaint)
        mPaint.color =Color.parseColor("#16AF9F")
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 25f
        // Angles run clockwise from three o'clock, so 270 is the top. With maxCount 100, a count
        // of 25 sweeps 90 degrees to three o'clock, and a sweep of 360 or more draws the whole
        // circle.
        canvas.drawArc(rect, 270f, 360 * (count / maxCount), true, mPaint)

        mPaint.color = Color.WHITE
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 15f
        canvas.drawCircle(
            centerX.toFloat(),
            centerY.toFloat(),
            innerRadius.toFloat(), mPaint)//画内圆


    }
}
