/*
 * Row type for a sectioned list adapter: a header built from a flag and a title, or an item
 * wrapping a HelpTextBean.
 */
package com.belvelio.sasa.remit.model

import com.chad.library.adapter.base.entity.SectionEntity
import java.io.Serializable

class HelpBean : SectionEntity<HelpTextBean>, Serializable {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(bean: HelpTextBean) : super(bean)
}
