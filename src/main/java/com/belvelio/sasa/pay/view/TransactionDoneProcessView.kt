/*
 * Draws a three-step transaction progress display (request, bank processing, success) from an
 * inflated layout, driven only by setProcess. setProcess stores the state and calls
 * updateProcessViews. That method writes the step labels, then sets the icons, the two connecting
 * lines and the label colors for state 1 or 2. State 1 marks step one done, step two in progress
 * and step three pending, with a dashed gray second line. State 2 marks all steps done, with both
 * lines in the main color. Any other value only rewrites the labels and leaves the icons and lines
 * as they were.
 */
package com.belvelio.sasa.pay.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.common.view.DividerView
import com.belvelio.sasa.pay.R

class TransactionDoneProcessView : LinearLayout {

    //文字是否已应用

    private var textApplied = 0

    /**
     * Last value given to setProcess; 1 and 2 are the only states with their own icons and lines.
     */
    private var processState = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_transaction_done_process, this)
    }


    /**
     * 更新文字和颜色
     */
    private fun updateProcessViews() {

        // 应用文本
        if (textApplied == 0) {
            // Labels are written while textApplied is 0. The processing description shows for
            // every state except 2, and in state 2 it is removed from the layout.
            findViewById<TextView>(R.id.tv_p1).text = context.getText(R.string.pay_tip_unload_request)
            findViewById<TextView>(R.id.tv_p2).text = context.getText(R.string.pay_tip_bank_processing)
            if (processState != 2) {
                findViewById<TextView>(R.id.tv_p2_desc).text = context.getText(R.string.pay_tip_bank_processing_desc)
                findViewById<TextView>(R.id.tv_p2_desc).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_p2_desc).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_p3).text = context.getText(R.string.pay_tip_unload_success)
        }


        // Values other than 1 and 2 leave the icons, lines and colors unchanged.
        when (processState) {
            1 -> {

                findViewById<ImageView>(R.id.iv_p1).setImageResource(R.drawable.pay_icon_process_small)
                findViewById<ImageView>(R.id.iv_p2).setImageResource(R.drawable.pay_icon_process_ing)
                findViewById<ImageView>(R.id.iv_p3).setImageResource(R.drawable.pay_icon_process_no)

                // The first line gets a gap of 0 in the main color; each line is refreshed after
                // its setters so the new style is drawn.
                findViewById<DividerView>(R.id.line1).setDashGap(0)
                findViewById<DividerView>(R.id.line1).setLineColor(context.resources.getColor(R.color.color_main))
                findViewById<DividerView>(R.id.line1).refresh()
                // The second line uses an equal 3dp dash and gap in light gray, marking the step
                // not yet reached.
                val size = ScreenUtil.dpToPx(3f)
                findViewById<DividerView>(R.id.line2).setDashGap(size)
                findViewById<DividerView>(R.id.line2).setDashLength(size)
                findViewById<DividerView>(R.id.line2).setLineColor(Color.parseColor("#DBE2E8"))
                findViewById<DividerView>(R.id.line2).refresh()

                // The current step label is in the main color and the pending step in a light
                // purple.
                findViewById<TextView>(R.id.tv_p2).setTextColor(context.resources.getColor(R.color.color_main))
                findViewById<TextView>(R.id.tv_p3).setTextColor(context.resources.getColor(R.color.text_color_purple_light))

            }
            2 -> {
                findViewById<ImageView>(R.id.iv_p1).setImageResource(R.drawable.pay_icon_process_small)
                findViewById<ImageView>(R.id.iv_p2).setImageResource(R.drawable.pay_icon_process_small)
                findViewById<ImageView>(R.id.iv_p3).setImageResource(R.drawable.pay_icon_process_done)

                findViewById<DividerView>(R.id.line1).setDashGap(0)
                findViewById<DividerView>(R.id.line1).setLineColor(context.resources.getColor(R.color.color_main))
                findViewById<DividerView>(R.id.line1).refresh()
                findViewById<DividerView>(R.id.line2).setDashGap(0)
                findViewById<DividerView>(R.id.line2).setLineColor(context.resources.getColor(R.color.color_main))
                findViewById<DividerView>(R.id.line2).refresh()

                // Once processing is done, step two turns deep purple and the final step takes the
                // main color.
                findViewById<TextView>(R.id.tv_p2).setTextColor(context.resources.getColor(R.color.text_color_purple_deep))
                findViewById<TextView>(R.id.tv_p3).setTextColor(context.resources.getColor(R.color.color_main))

            }

        }

    }

    /**
     * 更新进度
     */
    fun setProcess(process: Int) {
        // Stored before the redraw because updateProcessViews reads processState, not the
        // argument.
        processState = process

        updateProcessViews()
    }

}
