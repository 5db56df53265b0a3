/*
 * Callback that receives a pushed data object of any type.
 */
package com.belvelio.sasa.remit.view.sendinglimits

interface SendingLimitsObserver {
    fun onDataChanged(data: Any)
}
