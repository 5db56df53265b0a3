/*
 * An empty-state view for lists. When constructed, it inflates a layout holding an image, a
 * message and a button into itself. Each setter looks up its child view by id on every call, so
 * the view holds no state of its own, and callers configure it after construction.
 */
package com.belvelio.sasa.remit.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.belvelio.sasa.remit.R

class RemitListPlaceholderView : FrameLayout {

    /**
     * The shorter constructors chain to the three-argument one, so the layout is inflated exactly
     * once whichever constructor is used.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.remit_list_placeholder, this)
    }

    fun setPlaceholderImg(@DrawableRes resource: Int) {
        findViewById<AppCompatImageView>(R.id.img_placeholder)
            .setImageResource(resource)
    }

    fun setPlaceholderText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_placeholder)
            .text = text
    }

    fun getPlaceholderBtnText(): String {
        return findViewById<AppCompatTextView>(R.id.tv_btn)
            .text.toString()
    }

    fun setPlaceholderBtnText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_btn)
            .text = text
    }

    fun setPlaceholderBtnVisibility(visibility: Int) {
        findViewById<AppCompatTextView>(R.id.tv_btn)
            .visibility = visibility
    }

    fun setPlaceholderBtnBackground(@DrawableRes background: Int) {
        // Zero or negative ids are ignored, so passing 0 keeps the current background.
        if (background > 0) {
            findViewById<AppCompatTextView>(R.id.tv_btn).setBackgroundResource(background)
        }
    }

    fun setPlaceholderBtnListener(l: View.OnClickListener?) {
        // A null listener is ignored rather than clearing one that is already set.
        l?.let {
            findViewById<AppCompatTextView>(R.id.tv_btn).setOnClickListener(it)
        }
    }
}
