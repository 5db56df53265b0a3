/*
 * A FrameLayout that inflates the empty-list placeholder layout into itself and exposes setters
 * for its image, text and button. Each setter looks its child up by id on every call, so the
 * layout must contain img_placeholder, tv_placeholder and tv_btn.
 */
package com.belvelio.sasa.watch.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.belvelio.sasa.watch.R

/**
 * Description: 空列表占位图
 */
class CommonListPlaceholderView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.watch_common_ly_list_placeholder, this)
    }

    /**
     * 设置图标
     */
    fun setPlaceholderImg(@DrawableRes resId: Int) {
        // The image is replaced directly; no check is made on resId.
        findViewById<AppCompatImageView>(R.id.img_placeholder).setImageResource(resId)
    }

    /**
     * 设置文字
     */
    fun setPlaceholderText(text: String) {
        val tvPlaceholder: AppCompatTextView = findViewById(R.id.tv_placeholder)
        tvPlaceholder.text = text
    }

    /**
     * 获取按钮文字内容
     */
    fun getPlaceholderBtnText(): String {
        val tvPlaceholderBtn: AppCompatTextView = findViewById(R.id.tv_btn)
        return tvPlaceholderBtn.text.toString()
    }

    /**
     * 设置按钮文字
     */
    fun setPlaceholderBtnText(text: String) {
        val tvPlaceholderBtn: AppCompatTextView = findViewById(R.id.tv_btn)
        tvPlaceholderBtn.text = text
    }

    /**
     * 设置按钮显示状态
     */
    fun setPlaceholderBtnVisibility(visibility: Int) {
        val tvPlaceholderBtn: AppCompatTextView = findViewById(R.id.tv_btn)
        tvPlaceholderBtn.visibility = visibility
    }

    /**
     * 设置按钮样式
     */
    fun setPlaceholderBtnBackground(@DrawableRes backgroundResId: Int) {
        // A zero or negative id is ignored, leaving the current background.
        if (backgroundResId > 0) {
            val tvPlaceholderBtn: AppCompatTextView = findViewById(R.id.tv_btn)
            tvPlaceholderBtn.setBackgroundResource(backgroundResId)
        }
    }

    /**
     * 设置按钮点击事件
     */
    fun setPlaceholderBtnListener(l: View.OnClickListener?) {
        // A null listener leaves any listener already on the button in place.
        l?.let {
            val tvPlaceholderBtn: AppCompatTextView = findViewById(R.id.tv_btn)
            tvPlaceholderBtn.setOnClickListener(it)
        }
    }
}
