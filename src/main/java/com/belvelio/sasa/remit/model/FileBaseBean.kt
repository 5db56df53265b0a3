/*
 * Groups four nullable CommTypeBean lists, each null until set, into one Serializable container.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class FileBaseBean : Serializable {
    var addressTypeList: List<CommTypeBean>? = null
    var ukIdTypeList: List<CommTypeBean>? = null
    var saIdTypeList: List<CommTypeBean>? = null
    var selfieTypeList: List<CommTypeBean>? = null
}
