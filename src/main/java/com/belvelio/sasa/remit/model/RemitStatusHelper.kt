/*
 * Maps the short codes used for transfer status, fund source and user status to string, color and
 * drawable resource ids, and builds two small pieces of UI: an anchored drop-down list and a label
 * with a red asterisk. Each mapper is a plain lookup with a fallback branch, so an unexpected code
 * still gets a resource id rather than an error.
 */
package com.belvelio.sasa.remit.model

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.widget.EditText
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.remit.R

object RemitStatusHelper {
    /**
     * Unknown codes, including an empty string, fall back to the authorised text, the same as "A".
     */
    val statusTextMapper = { statusName: String ->
        when (statusName) {
            "S" -> {
                R.string.text_status_quoted
            }
            "P" -> {
                R.string.text_status_pending
            }
            "A" -> {
                R.string.text_status_authorised
            }
            "C" -> {
                R.string.text_status_completed
            }
            "E" -> {
                R.string.text_status_expired
            }
            "X" -> {
                R.string.text_status_cancelled
            }
            "R" -> {
                R.string.text_status_reversed
            }
            else -> {
                R.string.text_status_authorised
            }
        }
    }

    /**
     * Any code outside the four listed, e.g. "XYZ", shows the salary text.
     */
    val sourceTextMapper: (String) -> Int = { status: String ->
        when (status) {
            "PN" -> R.string.text_source_pension
            "SAL" -> R.string.text_source_salary
            "SV" -> R.string.text_source_savings
            "GF" -> R.string.text_source_gift
            else -> R.string.text_source_salary
        }
    }

    /**
     * There is no branch for "A" or "R", so those codes get the same purple as "S", as any
     * unlisted code does.
     */
    fun getStatusColor(status: String): Int {
        return when (status) {
            "S" -> {
                R.color.text_color_purple_deep2
            }
            "P" -> {
                R.color.text_color_yellow3
            }
            "C" -> {
                R.color.watch_color_green
            }
            "E" -> {
                R.color.text_color_gray26
            }
            "X" -> {
                R.color.text_color_red3
            }
            else -> R.color.text_color_purple_deep2
        }
    }

    fun getStatusIcon(status: String): Int {
        // Only "A" gets the completed icon; every other code gets the audit icon.
        return if (status == "A") R.drawable.icon_completed_state else R.drawable.icon_audit_state
    }


    /**
     * Shows typeList as a drop-down list under anchor, position being the list's height. A pick
     * goes to the listener set on the returned builder.
     */
    fun showPullDownWindow(
        anchor: EditText,
        mContext: Context,
        typeList: List<Any>,
        position: Int
    ): BottomDialogBuilder {
        return BottomDialogBuilder(mContext)
            .setItems(typeList)
            .setHeight(position)
            .setAnchorView(anchor)
            .showListPopup()
    }

    /**
     * User account status codes are a separate set from the transfer codes above; an unknown code
     * shows the same paused text as "H".
     */
    fun getStatusText(status: String): Int {

        return when (status) {
            "A" -> {
                R.string.text_user_sta_approved
            }
            "B" -> {
                R.string.text_user_sta_blacklisted
            }
            "H" -> {
                R.string.text_user_sta_paused
            }
            "X" -> {
                R.string.text_user_sta_channeled
            }
            "D" -> {
                R.string.text_user_sta_duplicate
            }
            else -> {
                R.string.text_user_sta_paused
            }
        }
    }

    fun getRequiredLabel(strRes: Int): Spanned {
        // The resolved string is parsed as HTML together with the appended red font tag, so any
        // markup characters in the string are interpreted as well.
        return Html.fromHtml(StringUtil.getString(strRes) + "<font color=red>*</font>")
    }

}
