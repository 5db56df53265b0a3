package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * The JSON held in an option key, e.g. {"id":"12","type":"banks"}.
 */
class CommKeyBean : Serializable {
    var id: String? = null
    var type: String? = null
}
