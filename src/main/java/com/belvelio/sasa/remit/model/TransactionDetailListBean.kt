/*
 * Serializable title and value pair; as a data class it gets value-based equals and copy.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class TransactionDetailListBean(
    var textTitle: String?,
    var textValue: String?
) : Serializable
