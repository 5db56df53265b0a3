/*
 * A RelativeLayout form row that inflates view_linear_edittext_item and fills it from
 * LinearEditTextItem attributes: a title, initial edit text, hint, an optional iv_allow icon and
 * an optional value label. Besides construction, setValue is the only way to change the view
 * afterwards, and it always makes the value label visible.
 */
package com.belvelio.sasa.watch.business.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvelio.sasa.watch.R

class LinearEditTextItemView : RelativeLayout {

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        inflate(context, R.layout.view_linear_edittext_item, this)
        // With the one-argument constructor attrs is null, so every string reads as null and allow
        // as false.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearEditTextItem)
        val title = typedArray.getString(R.styleable.LinearEditTextItem_linearEditTitle)
        val edit = typedArray.getString(R.styleable.LinearEditTextItem_linearEditText)
        val value = typedArray.getString(R.styleable.LinearEditTextItem_linearEditValue)
        val allow = typedArray.getBoolean(R.styleable.LinearEditTextItem_linearEditAllow, false)
        val hint = typedArray.getString(R.styleable.LinearEditTextItem_linearEditHint)
        // Values are copied out before recycling, since the TypedArray cannot be read after this.
        typedArray.recycle()

        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.setText(title)
        // An empty attribute leaves whatever text or hint the layout itself defines.
        if (!TextUtils.isEmpty(edit)) {
            val tvDesc: EditText = findViewById(R.id.et_desc)
            tvDesc.setText(edit)
        }
        if (!TextUtils.isEmpty(hint)) {
            val tvDesc: EditText = findViewById(R.id.et_desc)
            tvDesc.hint=hint
        }
        val ivAllow: ImageView = findViewById(R.id.iv_allow)
        ivAllow.visibility = if (allow) View.VISIBLE else View.GONE
        // The value label is shown only when the attribute has text; otherwise it is hidden.
        if (!TextUtils.isEmpty(value)) {
            val tvValue: TextView = findViewById(R.id.tv_value)
            tvValue.visibility = View.VISIBLE
            tvValue.setText(value)
        } else {
            val tvValue: TextView = findViewById(R.id.tv_value)
            tvValue.visibility = View.GONE
        }
    }

    /**
     * Shows the label even for an empty sequence.
     */
    fun setValue(charSequence: CharSequence) {
        val tvValue: TextView = findViewById(R.id.tv_value)
        tvValue.visibility = View.VISIBLE
        tvValue.setText(charSequence)
    }

}
