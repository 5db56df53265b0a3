/*
 * Draws a circular progress ring: a light grey disc, a green pie wedge whose sweep is count
 * divided by maxCount, and a smaller white disc on top, so only an outer band shows the wedge.
 * onMeasure must run before onDraw, because it computes the centre, both radii and arcRect from
 * the measured size. The setters only store values, so callers call refresh() afterwards to
 * redraw.
 */
package com.belvelio.sasa.pay.business.paysdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class AnnulusView : View {

    private var centerX = 0
    private var centerY = 0
    private var radius: Int = 0
    private var innerRadius: Int=0
    /**
     * Kept as floats so that count / maxCount in onDraw divides as floats; the default scale runs
     * from 0 to 100.
     */
    private var maxCount = 100f
    private var count = 0f

    //文字大小
    private var textSize = 47
    private lateinit var arcRect: RectF

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Stores the value without invalidating; the ring changes only after refresh().
     */
    fun setCount(c: Long) {
        count = c.toFloat()
    }

    fun getCount(): Int {
        return count.toInt()
    }

    fun setMaxCount(c: Int) {
        maxCount = c.toFloat()
    }

    fun getMaxCount(): Int {
        return maxCount.toInt()
    }

    fun setTextSize(c: Int) {
        textSize = c
    }

    /**
     * 刷新View
     */
    fun refresh() {
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // resolveSize falls back to 80 px when the parent sets no limit; the smaller side becomes
        // the ring's diameter, so 300 by 200 gives size 200, centre (150, 100) and radius 100.
        var width = Integer.valueOf(View.resolveSize(80, widthMeasureSpec))
        var height = Integer.valueOf(View.resolveSize(80, heightMeasureSpec))
        val size = if ((width>height)) height else width
        centerX = width / 2
        centerY = height / 2
        radius = size / 2
        // The band is one fifth of the radius by integer division: radius 100 gives innerRadius
        // 80, a 20 px ring.
        innerRadius = radius - radius / 5

        // 设置View自身的边界
        left = centerX - radius
        right = centerX + radius
        top = centerY - radius
        bottom = centerY + radius

        // arcRect is the square around the outer circle, for example (50, 0, 250, 200) for a 300
        // by 200 view; it is lateinit, so it must be set here before the first draw.
        this.arcRect = RectF()
        this.arcRect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        setMeasuredDimension(width, height)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 画外圆环
        val circlePaint = Paint()
        circlePaint.color = Color.parseColor("#F1F3F7")
        circlePaint.isAntiAlias = true
        circlePaint.strokeWidth = 15f
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), circlePaint)

        // 画进度扇形
        val arcPaint = Paint()
        arcPaint.color = Color.parseColor("#16AF9F")
        arcPaint.isAntiAlias = true
        arcPaint.strokeWidth = 25f
        // The sweep starts at 270 degrees, the top, and runs clockwise; count 25 of 100 gives 90
        // degrees, a quarter wedge drawn through the centre.
        canvas.drawArc(this.arcRect, 270f, 360 * (count / maxCount), true, arcPaint)

        // 画内圆环
        val bgPaint = Paint()
        bgPaint.color = Color.WHITE
        bgPaint.isAntiAlias = true
        bgPaint.strokeWidth = 15f
        // The white disc covers the wedge's middle, so progress shows only in the outer band.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), innerRadius.toFloat(), bgPaint)

    }

}
