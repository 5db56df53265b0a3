/*
 * Wraps one optional text value, declared read-only and initialised null.
 */
package com.belvelio.sasa.pay.bean

class PayTextHolder {

    val text: String? = null
}
