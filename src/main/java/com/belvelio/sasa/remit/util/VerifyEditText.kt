/*
 * A code-entry widget. An EditText with a hidden cursor takes the typed characters, and a text
 * watcher copies each one into a row of boxes and tells a listener whether the code is complete.
 * Four boxes are used by default. setNumLength shows two more boxes and their dividers, adds them
 * to the list and caps the input, and it relies on views found by initView.
 */
package com.belvelio.sasa.remit.util

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvelio.sasa.remit.R
import java.util.ArrayList

class VerifyEditText : RelativeLayout {
    /**
     * Count of characters that makes the code complete; it also bounds the box loop, so it must
     * not exceed textViews.size.
     */
    private var numLength = 4
    private var inputField: EditText? = null
    private var textViews = ArrayList<TextView>(numLength)

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context, attrs)
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        val view = View.inflate(context, R.layout.activity_verify_code_number, this)
        // Indexes 0 to 3 match the default length of 4; boxes 4 and 5 are held separately until
        // setNumLength.
        textViews.add(0, view.findViewById(R.id.tv_0))
        textViews.add(1, view.findViewById(R.id.tv_1))
        textViews.add(2, view.findViewById(R.id.tv_2))
        textViews.add(3, view.findViewById(R.id.tv_3))
        tvBox4 = view.findViewById(R.id.tv_4)
        tvBox5 = view.findViewById(R.id.tv_5)
        divider4 = view.findViewById(R.id.view_04)
        divider5 = view.findViewById(R.id.view_05)
        inputField = view.findViewById(R.id.edit_text_view)
        inputField?.setCursorVisible(false)
        addTextWatcher()
    }

    private var completeListener: VerifyCompleteListener? = null

    fun setInputCompleteListener(listener: VerifyCompleteListener?) {
        completeListener = listener
    }

    /**
     * Full text of the input, updated on every change; it is null until the first edit.
     */
    var content: String? = null
        private set

    private fun addTextWatcher() {
        inputField?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                content = inputField?.text.toString()
                completeListener?.run {
                    // Runs on every edit, so the listener gets onInputIncomplete again after a
                    // character is deleted from a full code.
                    if (content!!.length >= numLength) onInputComplete()
                    else onInputIncomplete()
                }
                // Example with length 4 and text "12": boxes 0 and 1 show 1 and 2, and boxes 2 and
                // 3 are cleared.
                for (i in 0 until numLength) {
                    if (i < content!!.length) {
                        textViews[i].text = content?.substring(i, i + 1)
                    } else {
                        textViews[i].text = ""
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    interface VerifyCompleteListener {
        fun onInputComplete()
        fun onInputIncomplete()
    }

    private var tvBox4: TextView? = null
    private var tvBox5: TextView? = null
    private var divider4: View? = null
    private var divider5: View? = null
    fun setNumLength(numLength: Int) {
        this.numLength = numLength
        tvBox4!!.visibility = View.VISIBLE
        tvBox5!!.visibility = View.VISIBLE
        // Adds boxes 4 and 5 after the first four so the watcher's loop can reach them.
        textViews.add(4, tvBox4!!)
        textViews.add(5, tvBox5!!)
        divider4!!.visibility = View.VISIBLE
        divider5!!.visibility = View.VISIBLE
        val filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(this.numLength))
        inputField!!.filters = filters
    }
}
