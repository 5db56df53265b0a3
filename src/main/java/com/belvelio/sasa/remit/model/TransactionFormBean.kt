/*
 * Wraps a TransactionFormTextBean item, or a header flag and string, as a SectionEntity for
 * sectioned lists.
 */
package com.belvelio.sasa.remit.model

import com.chad.library.adapter.base.entity.SectionEntity

import java.io.Serializable

class TransactionFormBean : SectionEntity<TransactionFormTextBean>, Serializable {
    constructor(bean: TransactionFormTextBean) : super(bean)
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
