package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * A document type of /cpgremit/getFileType: the code sent back (fileType) and its name.
 */
class CommTypeBean : Serializable {
    var fileType: String? = null
    var fileName: String? = null
}
