package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * A relationship choice between sender and recipient.
 */
class RelationShipBean : Serializable {
    var name: String? = null
}
