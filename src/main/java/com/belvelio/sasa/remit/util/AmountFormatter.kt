package com.belvelio.sasa.remit.util

import android.annotation.SuppressLint
import java.math.BigDecimal
import java.text.DecimalFormat

class AmountFormatter {
    companion object {
        @SuppressLint("NewApi")
        fun formatAmount(data: String?): String {
            // Always two decimals. "1234.5" gives "1,234.50", and "0.5" gives "0.50".
            val df =  DecimalFormat("#,##0.00")
            return df.format(BigDecimal(data))
        }

        // 去掉逗号
        fun removeCommas(s: String?): String {
            if (s!!.contains(","))
                return s.replace(",",  "")
            else
                return s
        }

        // 四舍五入
        fun roundToTwoDecimals(s: String?): String {
            // Rounds half up and keeps two decimals in plain notation, so "2.499" becomes "2.50" and
            // trailing zeros are kept.
            return BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + ""
        }
    }
}
