/*
 * Title bar that inflates view_pay_title_bar into itself. Every constructor calls initView, which
 * inflates the layout and caches the close area and right-hand text view in public fields. Callers
 * then set the title text and, optionally, a right icon.
 */
package com.belvelio.sasa.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import kotlinx.android.synthetic.main.view_pay_title_bar.view.*

class PayTitleBar : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // Assigned in initView during construction; reading either field before that throws.
    lateinit var rl_close:RelativeLayout
    lateinit var tv_right:TextView


    fun setTitle(title:String){
        tv_title.text = title
    }

    // Resolves the string through StringUtils2, then reuses the String overload.
    fun setTitle(@StringRes resId:Int){
        setTitle(StringUtils2.getString(resId))
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_pay_title_bar,this)
        rl_close = findViewById(R.id.rl_close)
        tv_right = findViewById(R.id.tv_right)
    }


    /**
     * 设置右侧按钮icon
     */
    fun setRightIcon(@DrawableRes iconId:Int): View{
        // An iconId of 0 clears the left drawable. The view is shown either way and returned, so a
        // caller can attach a click listener to it directly.
        tv_right.setCompoundDrawablesWithIntrinsicBounds(if (iconId==0) null else resources.getDrawable(iconId), null, null, null)
        tv_right.visibility = View.VISIBLE
        return tv_right
    }
}
