/*
 * Card-number style input that shows the typed text split into groups of partNum characters. An
 * EditText takes the input. On each change, a regex inserts a space after every full group except
 * one that ends the text, and the spaced copy goes into tv_text. The EditText's left padding also
 * grows by one step per inserted space. partNum, textSize and the hint come from XML attributes,
 * so only the attribute-taking constructors exist.
 */
package com.belvelio.sasa.pay.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.pay.R

class SpaceEditText : FrameLayout {

    // 每段N个字符，默认4个
    private var partNum = 4

    // 文字大小,单位sp
    private var textSize = 16f

    // hint
    private var hint: String? = ""



    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(attrs, defStyleAttr)
    }

    private fun loadAttributes(attrs: AttributeSet, defStyleAttr: Int) {

        LayoutInflater.from(context).inflate(R.layout.view_space_edittext, this)

        // Falls back to 4 characters per group and a size of 16 when the attributes are missing.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SpaceEditText, defStyleAttr, 0)
        partNum = array.getInteger(R.styleable.SpaceEditText_set_partNum, 4)
        textSize = array.getFloat(R.styleable.SpaceEditText_set_textSize, 16f)
        hint = array.getString(R.styleable.SpaceEditText_set_hint)
        array.recycle()

        //设置文字大小
        findViewById<EditText>(R.id.et_text).setTextSize(textSize)
        findViewById<TextView>(R.id.tv_text).setTextSize(textSize)
        // The hint is placed on the display copy, not on the EditText.
        findViewById<TextView>(R.id.tv_text).hint = hint
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val sequence = s.toString()
                // Matches each run of partNum characters not at the end; with 4, 12345678 becomes
                // 1234 5678 and 123456789 becomes 1234 5678 9.
                val regex = ".{${partNum}}(?!\$)".toRegex()
                val content = regex.replace(sequence,"\$0 ")

                findViewById<TextView>(R.id.tv_text).text = content

                // 设置padding
                findViewById<EditText>(R.id.et_text).setPadding(
                    (content.length - s.toString().length) * ScreenUtil.dpToPx(textSize / 3f),
                    0, 0, 0
                )

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<EditText>(R.id.et_text).addTextChangedListener(watcher)
    }

    /**
     * Returns the spaced display text, so callers get the group separators too.
     */
    fun getText(): String = findViewById<TextView>(R.id.tv_text).text.toString()
}
