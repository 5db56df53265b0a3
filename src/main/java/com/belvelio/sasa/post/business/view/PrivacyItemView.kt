/*
 * Builds a settings row by inflating view_privacy_item into this RelativeLayout and filling it
 * from the PrivacyItemView XML attributes. Each constructor calls applyAttributes, so the layout
 * is inflated once per instance whichever constructor Android uses. The row shows a title, an
 * optional image, description and allow mark, and a value text that callers replace through
 * setValue.
 */
package com.belvelio.sasa.post.business.view

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.belvelio.sasa.post.R
import kotlinx.android.synthetic.main.view_privacy_item.view.*

class PrivacyItemView : RelativeLayout {

    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        View.inflate(context, R.layout.view_privacy_item, this)
        // The code-only constructor passes null attrs here.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyItemView)
        val privacyImage = typedArray.getDrawable(R.styleable.PrivacyItemView_privacyImage)
        val privacyTitle = typedArray.getString(R.styleable.PrivacyItemView_privacyTitle)
        val privacyDesc = typedArray.getString(R.styleable.PrivacyItemView_privacyDesc)
        val privacyValue = typedArray.getString(R.styleable.PrivacyItemView_privacyValue)
        val privacyAllow = typedArray.getBoolean(R.styleable.PrivacyItemView_privacyAllow, false)
        // Every value is read out before recycle, since the TypedArray must not be used after it
        // is recycled.
        typedArray.recycle()

        this.tv_title.text = privacyTitle
        if (privacyImage != null) {
            this.iv_img.setImageDrawable(privacyImage)
            this.iv_img.visibility = View.VISIBLE
        } else this.iv_img.visibility = View.GONE

        if (TextUtils.isEmpty(privacyDesc)) {
            this.tv_desc.visibility = View.GONE
        } else {
            this.tv_desc.text = privacyDesc
            this.tv_desc.visibility = View.VISIBLE
        }
        this.iv_allow.visibility = if (privacyAllow) View.VISIBLE else View.GONE

        // An empty attribute leaves the layout's own tv_value text in place, and this step does
        // not change the value's visibility.
        if (!TextUtils.isEmpty(privacyValue)) {
            this.tv_value.text = privacyValue
        }
    }

    fun setTitle(titleStr: CharSequence) {
        this.tv_title.text = titleStr
    }

    fun setDesc(titleStr: CharSequence) {
        this.tv_desc.text = titleStr
    }

    // Makes tv_value visible even when given an empty string, so a cleared row keeps a visible but
    // blank value.
    fun setValue(charSequence: CharSequence) {
        this.tv_value.visibility = View.VISIBLE
        this.tv_value.text = charSequence
    }
}
