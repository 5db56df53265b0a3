/*
 * Reformats an EditText's amount as the user types. On each edit that changes the length, it
 * strips commas, cuts the integer and decimal parts to the configured digit counts, regroups the
 * integer part in threes with commas and writes the result back. Nothing happens until attach
 * installs the watcher. After each edit the watcher moves the cursor by the change in comma count
 * and passes the text to the optional listeners.
 */
package com.belvelio.sasa.remit.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.belvelio.sasa.common.util.LogUtils
import java.util.regex.Pattern

class AmountInputFormatter(
    val editText: EditText?,
    decimalDigits: Int,
    integerDigits: Int,
) {
    // 小数位数
    private var decimalDigits = 10

    // 整数位数
    private var integerDigits = 10

    // 金额改变监听器
    var amountListener: OnAmountChangedListener? = null
    var emptyListener: OnInputEmptyListener? = null

    init {
        // The constructor arguments replace the default of 10 digits for each part.
        this.decimalDigits = decimalDigits
        this.integerDigits = integerDigits
    }

    fun attach() {
        editText!!.addTextChangedListener(watcher)
    }

    /**
     * Removes itself before setText and re-adds itself afterwards, so its own rewrite does not
     * re-enter onTextChanged.
     */
    private val watcher: TextWatcher = object : TextWatcher {
        private var lastCommaCount = 0
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Commas before reformatting, compared with the count afterwards so the cursor can
            // step past commas that were added or removed.
            lastCommaCount = countMatches(s.toString(), ",")
            var diffCommaCount = 0
            val code = s.toString()
            // Edits that keep the length, such as replacing one character with another, skip
            // reformatting and only reposition the cursor.
            if (count != before) {
                var integer = ""
                var decimal = ""
                var num: String

                // 去除所有逗号
                val code2 = code.replace(",", "")

                // 分割小数点
                if (code2.indexOf('.') != -1) {
                    decimal = code2.substring(code2.indexOf('.'))
                    num = code2.substring(0, code2.indexOf('.'))

                    // 处理超出位数的小数
                    if (decimal.length > decimalDigits + 1) {
                        decimal = decimal.substring(0, decimalDigits + 1)
                    }
                } else {
                    num = code2
                }

                // 处理超出位数的整数
                if (num.length > integerDigits) {
                    num = num.substring(0, integerDigits)
                }

                //整数部分逗号
                var group = num.length / 3
                var pos = num.length % 3
                if (num.length >= 0) {
                    if (pos == 0) {
                        group = num.length / 3 - 1
                        pos = 3
                    }
                    var i = 0
                    while (i < group) {
                        integer += num.substring(0, pos) + "," + num.substring(pos, 3)
                        num = num.substring(3, num.length)
                        i++
                    }
                    integer += num
                }
                val sb = StringBuilder()
                sb.append(integer)
                editText!!.removeTextChangedListener(this)
                if (code2.indexOf('.') != -1) {
                    sb.append(decimal)
                }
                editText!!.setText(sb.toString())
                diffCommaCount = countMatches(editText!!.text.toString(), ",") - lastCommaCount
                editText!!.addTextChangedListener(this)
                LogUtils.logWithTag(":::::::::::::::::", "$start $before $count")
            }
            // The cursor lands after the inserted text plus any comma drift, clamped to the text.
            // Typing "4" at the end of "1,234" gives start 5 and count 1; "12,344" keeps one
            // comma, so the position is 6.
            var position = start + count + diffCommaCount
            if (position > editText!!.text.length) {
                position = editText!!.text.length
            }
            if (position < 0) {
                position = 0
            }
            editText!!.setSelection(position)
            amountListener?.onAmountChanged(editText!!.text.toString())
        }

        override fun afterTextChanged(s: Editable) {
            // Reports emptiness after every change, including edits that skipped reformatting.
            if (s.isNotEmpty()) {
                emptyListener?.onInputNotEmpty()
            } else {
                emptyListener?.onInputEmpty()
            }
        }
    }

    fun countMatches(srcText: String?, findText: String?): Int {
        // findText is compiled as a regular expression, so a character like '.' would match more
        // than itself; ',' matches only itself.
        val pattern = Pattern.compile(findText)
        val matcher = pattern.matcher(srcText)
        var count = 0
        while (matcher.find()) {
            count++
        }
        return count
    }

    // 金额改变监听器
    interface OnAmountChangedListener {
        fun onAmountChanged(str: String)
    }

    interface OnInputEmptyListener {
        fun onInputEmpty()
        fun onInputNotEmpty()
    }
}
