/*
 * Compound row that inflates item_pay_function_layout into itself and fills its icon and label
 * from the PayItemLayout styleable attributes. Every constructor runs the same setup.
 */
package com.belvelio.sasa.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.belvelio.sasa.pay.R
import kotlinx.android.synthetic.main.item_pay_function_layout.view.*

//通用的支付按钮（布局和左icon右 布局中文）
class PayFunctionView : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    // Constructed from code with null attrs, the TypedArray holds no values, so the icon stays as
    // the layout defines it and the label is set to null.
    private fun initView(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.item_pay_function_layout,this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.PayItemLayout)
        val iconRes = array.getDrawable(R.styleable.PayItemLayout_payItemIcon)
        val iconName = array.getString(R.styleable.PayItemLayout_payItemLabelName)

        // The layout's image is replaced only when the attribute supplies a drawable.
        if (iconRes!=null){
            img_icon.setImageDrawable(iconRes)
        }

        tv_function_name.text= iconName

        // The TypedArray is returned to the pool and must not be read after this.
        array.recycle()
    }
}
