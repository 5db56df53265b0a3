/*
 * Serializable key and value pair; as a data class it gets value-based equals, hashCode and copy.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class TransactionFormTextBean(
    var itemKey: String?,
    var itemValue: String?
) : Serializable
