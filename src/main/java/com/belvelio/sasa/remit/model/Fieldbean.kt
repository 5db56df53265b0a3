package com.belvelio.sasa.remit.model

import com.google.gson.internal.LinkedTreeMap
import java.io.Serializable
import java.util.ArrayList

/**
 * The KDoc lists keys with no property here, such as type, maxLength and min. Those are not
 * stored.
 */
class Fieldbean : Serializable {
    /**
     * label : Address string 1
     * help_text : Street name and number
     * required : true
     * type : string
     * maxLength : 35
     * pattern : [A-Za-z0-9-\s]
     * text : hahahahahhahaa
     * key: addressString1
     * dataList : list<ComSheetBean>
     * allow_null : true
     * allow_blank : true
     * regex : 123
     * min : 1
     * max : 7
     * prepopulate : {"albanian":{},"english":{"file":"123"}}
     * years : {"start_date":2010,"end_date":2020}
     */
    var label: String? = null
    var help_text: String? = null
    var required: Boolean? = false
    var text: String? = null
    /**
     * This is not listed in the KDoc above.
     */
    var toSeverKey: String? = null //自己定义的用来传值的键
    var allow_null: Boolean? = false
    var allow_blank: Boolean? = false
    /**
     * The outer key is a language, e.g. "english", mapping to an inner map such as "file" to
     * "123".
     */
    var prepopulate: LinkedTreeMap<String, LinkedTreeMap<String, String?>>? = null
    /**
     * Holds start_date and end_date, e.g. 2010 and 2020.
     */
    var years: LinkedTreeMap<String, Int>? = null
    var dataList: ArrayList<ComSheetBean>? = null

    /**
     * This is a Gson LinkedTreeMap, which keeps insertion order.
     */
    var options: LinkedTreeMap<String, String>? = null
    var toSelect:Boolean?=false
}
