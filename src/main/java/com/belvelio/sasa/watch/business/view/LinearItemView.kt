/*
 * A RelativeLayout list row that inflates view_linear_item and fills it from LinearItemView
 * attributes: an optional leading image, title, optional description, value text and an optional
 * iv_allow icon. The setters afterwards change only text, except setValue, which also forces the
 * value label visible.
 */
package com.belvelio.sasa.watch.business.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvelio.sasa.watch.R

class LinearItemView : RelativeLayout {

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
        inflate(context, R.layout.view_linear_item, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearItemView)
        // With no itemImage attribute the image view is hidden, not left empty.
        val drawable = typedArray.getDrawable(R.styleable.LinearItemView_itemImage)
        val title = typedArray.getString(R.styleable.LinearItemView_itemTitle)
        val desc = typedArray.getString(R.styleable.LinearItemView_itemDesc)
        val value = typedArray.getString(R.styleable.LinearItemView_itemValue)
        val allow = typedArray.getBoolean(R.styleable.LinearItemView_itemAllow, false)
        typedArray.recycle()

        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.setText(title)
        val ivImg: ImageView = findViewById(R.id.iv_img)
        drawable?.let {
            ivImg.setImageDrawable(it)
            ivImg.visibility = View.VISIBLE
        } ?: run {
            ivImg.visibility = View.GONE
        }
        // An empty description hides its view; note that setDesc later changes only the text, so a
        // description hidden here stays hidden.
        if (TextUtils.isEmpty(desc)) {
            val tvDesc: TextView = findViewById(R.id.tv_desc)
            tvDesc.visibility = View.GONE
        } else {
            val tvDesc: TextView = findViewById(R.id.tv_desc)
            tvDesc.text = desc
            tvDesc.visibility = View.VISIBLE
        }

        val ivAllow: ImageView = findViewById(R.id.iv_allow)
        ivAllow.visibility = if (allow) View.VISIBLE else View.GONE
        // An empty value leaves tv_value's text and visibility as the layout defines them.
        if (!TextUtils.isEmpty(value)) {
            val tvValue: TextView = findViewById(R.id.tv_value)
            tvValue.text = value
        }
    }

    fun setTitle(titleStr: CharSequence) {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = titleStr
    }

    fun setDesc(titleStr: CharSequence) {
        val tvTitle: TextView = findViewById(R.id.tv_desc)
        tvTitle.text = titleStr
    }

    /**
     * Makes the value label visible even when it was hidden in the layout.
     */
    fun setValue(charSequence: CharSequence) {
        val tvValue: TextView = findViewById(R.id.tv_value)
        tvValue.visibility = View.VISIBLE
        tvValue.text = charSequence
    }
}
