/*
 * A ViewPager whose height follows its tallest attached child: each child is measured at the given
 * width with unbounded height, and the largest result becomes an exact height for the normal
 * ViewPager measurement.
 */
package com.belvelio.sasa.pay.business.biller.adapter

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

open class WrapContentHeightViewPager : ViewPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        val l = childCount

        for (i in 0 until l) {
            val child = getChildAt(i)
            // UNSPECIFIED lets each child report its natural height; with no children the pager
            // gets height 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > height)
                height = h
        }
        val heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

}
